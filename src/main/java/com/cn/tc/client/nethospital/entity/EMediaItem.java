/*
 * Electronic record entry with a remark and four tooth-quadrant strings. It has no setters or
 * constructor and is read only through getters, so its fields must keep their names for Gson to
 * fill them.
 */
package com.cn.tc.client.nethospital.entity;

/**
 * 电子病历的一条（由 Gson 按字段名填充）
 */
public class EMediaItem {

	private String remark;
	private String upperLeftTooth;
	private String upperRightTooth;
	private String lowerLeftTooth;
	private String lowerRightTooth;

	public String getRemark() {
		return remark;
	}

	public String getUpperLeftTooth() {
		return upperLeftTooth;
	}

	public String getUpperRightTooth() {
		return upperRightTooth;
	}

	public String getLowerLeftTooth() {
		return lowerLeftTooth;
	}

	public String getLowerRightTooth() {
		return lowerRightTooth;
	}
}
