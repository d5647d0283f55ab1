package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 就诊人
 */
public class ExistingPatientsItem implements Serializable {

	private String name;
	private String identity_card;
	private String sex;
	private String birthday;
	private String mobile;
	private String city_code;
	private String province_code;
	private String is_default;
	private String patient_id;

	public ExistingPatientsItem(JSONObject json) {
		this(json.optString("name"), json.optString("identity_card"), json.optString("sex"),
				json.optString("birthday"), json.optString("mobile"), json.optString("city_code"),
				json.optString("province_code"), json.optString("is_default"), json.optString("patient_id"));
	}

	public ExistingPatientsItem(String name, String identity_card, String sex, String birthday, String mobile,
			String city_code, String province_code, String is_default, String patient_id) {
		this.name = name;
		this.identity_card = identity_card;
		this.sex = sex;
		this.birthday = birthday;
		this.mobile = mobile;
		this.city_code = city_code;
		this.province_code = province_code;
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
