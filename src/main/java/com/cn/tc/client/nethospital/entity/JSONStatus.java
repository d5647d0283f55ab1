/*
 * Status block of a response: a numeric status_code and an error_msg, each with a getter and a
 * setter.
 */
package com.cn.tc.client.nethospital.entity;

/**
 * 返回中的 status：error_code 为 0 表示成功
 */
public class JSONStatus {

	private int status_code;
	private String error_msg;

	public int getStatus_code() {
		return status_code;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
