/*
 * Reads the parts of a server reply: the status block with error_code and error_msg, the page_info
 * paging block, and the bizobj payload as either an object or an array. Each reader catches
 * JSONException, prints the stack trace and returns defaults or null instead of throwing, so
 * callers must check what comes back.
 */
package com.cn.tc.client.nethospital.http;

import android.text.TextUtils;

import com.cn.tc.client.nethospital.entity.JSONPage;
import com.cn.tc.client.nethospital.entity.JSONStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = "JsonUtils---------->";

	/**
	 * When "status" or error_code is missing, the code stays -1 and the message stays "". If only
	 * error_msg is missing, the parsed code is kept. For a null argument, the JSONStatus comes
	 * back without either setter called.
	 */
	public static JSONStatus getStatus(JSONObject jsonOBJ) {
		int status_code = -1;
		String error_msg = "";
		JSONStatus stauts = new JSONStatus();
		if (jsonOBJ != null) {
			try {
				JSONObject tempOBJ = jsonOBJ.getJSONObject("status");
				if (tempOBJ != null) {
					status_code = tempOBJ.getInt("error_code");
					error_msg = tempOBJ.getString("error_msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stauts.setStatus_code(status_code);
			stauts.setError_msg(error_msg);
		}
		return stauts;
	}

	/**
	 * Each field is set only when its string is non-empty. getString also returns numeric values
	 * as text. A missing key or a value that is not an integer throws and skips every later field,
	 * while earlier ones stay set.
	 */
	public static JSONPage getPageInfo(JSONObject jsonOBJ) {
		JSONPage page = new JSONPage();
		if (jsonOBJ != null) {
			try {
				JSONObject tempOBJ = jsonOBJ.getJSONObject("page_info");
				if (tempOBJ != null) {
					if (!TextUtils.isEmpty(tempOBJ.getString("total_pages"))) {
						page.setTotal_pages(Integer.parseInt(tempOBJ.getString("total_pages")));
					}
					if (!TextUtils.isEmpty(tempOBJ.getString("total_items"))) {
						page.setTotal_items(Integer.parseInt(tempOBJ.getString("total_items")));
					}
					if (!TextUtils.isEmpty(tempOBJ.getString("page_size"))) {
						page.setPage_size(Integer.parseInt(tempOBJ.getString("page_size")));
					}
					if (!TextUtils.isEmpty(tempOBJ.getString("cur_page"))) {
						page.setCur_page(Integer.parseInt(tempOBJ.getString("cur_page")));
					}
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return page;
	}

	/**
	 * jsonOBJ must not be null, because this method has no null guard and catches only
	 * JSONException. The result is null when bizobj is missing or is not an object.
	 */
	public static JSONObject getBIZOBJ_JSONObject(JSONObject jsonOBJ) {
		JSONObject tempOBJ = null;
		try {
			tempOBJ = jsonOBJ.getJSONObject("bizobj");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempOBJ;
	}

	/**
	 * Returns null for a null argument, a missing bizobj key, or a bizobj that is not an array.
	 */
	public static JSONArray getBIZOBJ_JSONArray(JSONObject jsonOBJ) {
		JSONArray array = null;
		if (jsonOBJ == null) {
			return array;
		}
		try {
			array = jsonOBJ.getJSONArray("bizobj");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

}
