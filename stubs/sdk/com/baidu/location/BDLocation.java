// Stand-in for the Baidu Location SDK (no registry serves it): one location fix.
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;
	private float radius;
	private String city;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, float radius, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	/** The platform geocoder gives no city code. */
	public String getCityCode() {
		return null;
	}
}
