/*
 * Holds one doctor record read from a JSON object. Every field is a String copied once in the
 * constructor and exposed only through getters. The class is Serializable, so it can go into
 * Intent extras as long as its fields stay serializable.
 */
package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * hibeauty/doctors 的一行
 */
public class DoctorItem implements Serializable {

	private String avtar;
	private String name;
	private String post;
	private String team;
	private String hospital_name;
	private String department;
	private String intro;
	private String doctor_id;
	private String hospital_id;

	public DoctorItem(JSONObject json) {
		// optString gives "" for a missing key, so no getter returns null for absent data.
		avtar = json.optString("avtar");
		name = json.optString("name");
		post = json.optString("post");
		team = json.optString("team");
		hospital_name = json.optString("hospital_name");
		department = json.optString("department");
		intro = json.optString("intro");
		doctor_id = json.optString("doctor_id");
		hospital_id = json.optString("hospital_id");
	}

	public String getAvtar() {
		return avtar;
	}

	public String getName() {
		return name;
	}

	public String getPost() {
		return post;
	}

	public String getTeam() {
		return team;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getDepartment() {
		return department;
	}

	public String getIntro() {
		return intro;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getHospital_id() {
		return hospital_id;
	}
}
