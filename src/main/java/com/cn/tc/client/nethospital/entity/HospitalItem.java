/*
 * One hospital read from JSON, with id, name, logo and coordinates, all copied in the constructor.
 */
package com.cn.tc.client.nethospital.entity;

import org.json.JSONObject;

/**
 * hibeauty/hospitals 的一行，坐标为 bd09ll
 */
public class HospitalItem {

	private int id;
	private String hospital_name;
	private String logo;
	private double latitude;
	private double longitude;

	public HospitalItem(JSONObject json) {
		// A missing key gives 0 from optInt and NaN from optDouble, so absent coordinates show up
		// as NaN and not as 0.
		id = json.optInt("id");
		hospital_name = json.optString("hospital_name");
		logo = json.optString("logo");
		latitude = json.optDouble("latitude");
		longitude = json.optDouble("longitude");
	}

	public int getId() {
		return id;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getLogo() {
		return logo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
