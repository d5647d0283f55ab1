/*
 * Mapped by ORMLite to table city_data. Each row is a province, city or district, and parent_code
 * links it to its parent's code to form the hierarchy. Identity for comparisons is the code alone,
 * and toString gives the wheel label.
 */
package com.cn.tc.client.nethospital.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 省、市、区县：parent_code 指向上级的 code，省的 parent_code 为 "1"。
 */
@DatabaseTable(tableName = "city_data")
public class CityData {

	/**
	 * The database assigns the id on insert. It plays no part in equals.
	 */
	@DatabaseField(generatedId = true)
	Integer id;
	@DatabaseField(columnName = "code")
	String code;
	@DatabaseField(columnName = "name")
	String name;
	@DatabaseField(columnName = "parent_code")
	String parent_code;

	public CityData() {
	}

	public CityData(String code, String name, String parent_code) {
		this.code = code;
		this.name = name;
		this.parent_code = parent_code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent_code() {
		return parent_code;
	}

	/** 同一地区由不同查询得到的对象按 code 相等（滚轮按它找回保存的位置） */
	@Override
	public boolean equals(Object o) {
		return o instanceof CityData && TextUtils.equals(code, ((CityData) o).code);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so two rows with the same code land in the same
		// hash bucket.
		return code == null ? 0 : code.hashCode();
	}

	/** 滚轮上显示名称 */
	@Override
	public String toString() {
		return name;
	}
}
