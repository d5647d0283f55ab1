/*
 * Plain bean for one dictionary item with a numeric and a string code, a name, a default value,
 * type, status, and create and modify times. It has no annotations, constructor or interfaces, so
 * each field starts at zero or null and callers fill it through the setters.
 */
package com.cn.tc.client.nethospital.entity;

public class DhcItemDict {
	/**
	 * createTime and modifyTime are plain longs; this class neither checks nor converts them.
	 */
	private long createTime;
	private String defaultValue;
	private int itemCode;
	private int itemDictId;
	private String itemName;
	private String itemStrCode;
	private int itemType;
	private long modifyTime;
	/**
	 * Held as plain ints; nothing here checks that parentCode or rootCode refer to another item.
	 */
	private int parentCode;
	private int rootCode;
	private int status;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getRootCode() {
		return rootCode;
	}

	public void setRootCode(int rootCode) {
		this.rootCode = rootCode;
	}

	public int getItemDictId() {
		return itemDictId;
	}

	public void setItemDictId(int itemDictId) {
		this.itemDictId = itemDictId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getParentCode() {
		return parentCode;
	}

	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}

	public String getItemStrCode() {
		return itemStrCode;
	}

	public void setItemStrCode(String itemStrCode) {
		this.itemStrCode = itemStrCode;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getItemCode() {
		return itemCode;
	}

	public void setItemCode(int itemCode) {
		this.itemCode = itemCode;
	}
}
