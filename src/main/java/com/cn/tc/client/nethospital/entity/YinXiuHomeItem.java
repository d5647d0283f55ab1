/*
 * Holds one step record with brand id, step name, description, code, id and state, read from a
 * JSON object or filled through setters.
 */
package com.cn.tc.client.nethospital.entity;

import org.json.JSONObject;

public class YinXiuHomeItem {
	private String brand_id;
	private String step_name;
	private String step_descr;
	private int step_code;
	private int step_id;
	private int state;

	public YinXiuHomeItem() {
	}

	/**
	 * optString and optInt do not throw on missing keys: a missing string gives an empty string
	 * and a missing number gives 0, so {"step_id":3} yields step_id 3, state 0 and empty names. A
	 * null json still throws NullPointerException.
	 */
	public YinXiuHomeItem(JSONObject json) {
		brand_id = json.optString("brand_id");
		step_name = json.optString("step_name");
		step_descr = json.optString("step_descr");
		step_code = json.optInt("step_code");
		step_id = json.optInt("step_id");
		state = json.optInt("state");

	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getStep_name() {
		return step_name;
	}

	public void setStep_name(String step_name) {
		this.step_name = step_name;
	}

	public String getStep_descr() {
		return step_descr;
	}

	public void setStep_descr(String step_descr) {
		this.step_descr = step_descr;
	}

	public int getStep_code() {
		return step_code;
	}

	public void setStep_code(int step_code) {
		this.step_code = step_code;
	}

	public int getStep_id() {
		return step_id;
	}

	public void setStep_id(int step_id) {
		this.step_id = step_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
