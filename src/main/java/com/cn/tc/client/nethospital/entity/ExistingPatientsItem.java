/*
 * A patient entry built from JSON or from explicit values. Only name, mobile, city code, default
 * flag and patient id are kept. It is Serializable, so all fields are Strings.
 */
package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 就诊人
 */
public class ExistingPatientsItem implements Serializable {

	private String name;
	private String mobile;
	private String city_code;
	private String is_default;
	private String patient_id;

	public ExistingPatientsItem(JSONObject json) {
		// Delegates to the nine-argument constructor and passes null for the values that
		// constructor discards.
		this(json.optString("name"), null, null, null, json.optString("mobile"), json.optString("city_code"), null,
				json.optString("is_default"), json.optString("patient_id"));
	}

	/** 身份证号、性别、生日、省份无人读取，不保存 */
	public ExistingPatientsItem(String name, String identity_card, String sex, String birthday, String mobile,
			String city_code, String province_code, String is_default, String patient_id) {
		this.name = name;
		this.mobile = mobile;
		this.city_code = city_code;
		this.is_default = is_default;
		this.patient_id = patient_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity_code() {
		return city_code;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getPatient_id() {
		return patient_id;
	}
}
