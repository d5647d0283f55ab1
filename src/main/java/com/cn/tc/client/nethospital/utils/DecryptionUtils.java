/*
 * Parses a response body into a JSONObject and returns null for null or malformed input.
 */
package com.cn.tc.client.nethospital.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的内容转成 JSON 信封 {status, bizobj, page_info}。
 */
public class DecryptionUtils {

	/** 不是 JSON 对象时返回 null，调用方按网络错误处理 */
	public static JSONObject transtoObject(String responseBody) {
		if (responseBody == null) {
			return null;
		}
		try {
			return new JSONObject(responseBody);
		} catch (JSONException e) {
			return null;
		}
	}
}
