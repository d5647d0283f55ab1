/*
 * Serializable holder for one appointment with its time, sub-hospital name and content, built
 * empty or from a JSON object.
 */
package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiliaoItem implements Serializable {
	private long appointmentTime;
	private String subHospitalName;
	private String appointmentContent;

	public ZhiliaoItem() {

	}

	public ZhiliaoItem(JSONObject json) {
		// getLong and getString throw JSONException on a missing or unconvertible value, and the
		// catch stops further reads, so if appointmentTime is missing the time stays 0 and both
		// strings stay null.
		try {
			appointmentTime = json.getLong("appointmentTime");
			subHospitalName = json.getString("subHospitalName");
			appointmentContent = json.getString("appointmentContent");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public long getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(long appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getSubHospitalName() {
		return subHospitalName;
	}

	public void setSubHospitalName(String subHospitalName) {
		this.subHospitalName = subHospitalName;
	}

	public String getAppointmentContent() {
		return appointmentContent;
	}

	public void setAppointmentContent(String appointmentContent) {
		this.appointmentContent = appointmentContent;
	}
}
