/*
 * Holds one brand entry mapped by ORMLite with brand_id as primary key, built either with fixed
 * default texts or from a JSON object.
 */
package com.cn.tc.client.nethospital.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubHomeItem implements Serializable {
	@DatabaseField(id = true)
	String brand_id;
	@DatabaseField
	String title;
	@DatabaseField
	String descr;
	@DatabaseField
	String mark;
	@DatabaseField
	String logo;
	@DatabaseField
	String order_code;

	/**
	 * logo and order_code are not set here and stay null.
	 */
	public SubHomeItem() {
		brand_id="1";
		title = "隐秀";
		descr = "隐形矫正";
		mark="预约";
	}

	public SubHomeItem(JSONObject json_item) {
		// getString throws on a missing key, and the catch ends the reads, so fields are filled in
		// order up to the first missing one; for example, JSON without descr leaves descr, logo,
		// order_code and mark null while brand_id and title are set.
		try {
			brand_id = json_item.getString("brand_id");
			title = json_item.getString("title");
			descr = json_item.getString("descr");
			logo = json_item.getString("logo");
			order_code = json_item.getString("order_code");
			mark = json_item.getString("mark");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
