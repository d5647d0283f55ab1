/*
 * Builds request parameters for the server endpoints in two forms: some helpers return a HashMap
 * of key/value pairs for the caller to send, and others pass their map to getURL and return a
 * complete query URL. Most helpers first put a version entry taken from
 * Configuration.HTTP_VERSION, but getFeedBackParams, getUpdateBindMobParams, getVersionCheck,
 * getHospitallistParams, getDoctorlistParams and getUpdatePatientsParams do not. The class holds
 * no state, and each call builds a fresh map, so the helpers can be called in any order.
 */
package com.cn.tc.client.nethospital.http;

import android.text.TextUtils;

import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.RegexpUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class HttpParams {

	/**
	 * Appends "?" and then "key=value&" for each entry, in HashMap iteration order rather than
	 * insertion order, and finally drops the last character. A null URL or null map gives ""
	 * rather than an exception.
	 */
	public static String getURL(String requestURL, HashMap<String, String> params) {
		if(requestURL==null || params==null){
			return "";
		}
		StringBuffer mBuffer = new StringBuffer(requestURL);
		mBuffer.append("?");
		String value;
		for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext();) {
			String key=keys.next();
			mBuffer.append(key).append("=");
			value=params.get(key);
			// Only values that RegexpUtils.isHanZi accepts go through the single-argument
			// URLEncoder.encode, which uses the platform default charset. Keys and all other
			// values are appended exactly as given.
			if(RegexpUtils.isHanZi(value)){
				value=URLEncoder.encode(value);
			}
			mBuffer.append(value).append("&");
		}
		String url=mBuffer.toString();
		// Dropping the last character removes the trailing "&". With an empty map it removes the
		// "?" instead, so the bare URL comes back. Example: "index/index" with {version=1,
		// mobile=138} gives "index/index?version=1&mobile=138", or the same pairs in the other
		// order.
		return url.substring(0, url.length() - 1);
	}

	/**
	 * Returns the raw map without calling getURL, so no value here is URL-encoded.
	 */
	public static HashMap<String, String> getLoginParams(String mobile, String password) {
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("version", Configuration.HTTP_VERSION);
		loginParams.put("mobile", mobile);
		loginParams.put("password", password);
		return loginParams;
	}

	public static HashMap<String, String> getChangePwdParams(String user_id, String old_password, String new_password) {
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("version", Configuration.HTTP_VERSION);
		loginParams.put("user_id", user_id);
		loginParams.put("old_password", old_password);
		loginParams.put("new_password", new_password);
		return loginParams;
	}
	
	/**
	 * Skips global_user_id, name and mobile when they are null or empty, so only version is
	 * certain to be present. getQuickAppointmentParams builds the same query.
	 */
	public static String getIndexParams(String requestURL, String global_user_id, String name, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		if (!TextUtils.isEmpty(global_user_id)) {
			params.put("global_user_id", global_user_id);
		}

		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
		}

		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		return getURL(requestURL, params);
	}
	
	public static String getQuickAppointmentParams(String requestURL, String global_user_id, String name, String mobile){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		if (!TextUtils.isEmpty(global_user_id)) {
			params.put("global_user_id", global_user_id);
		}

		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
		}

		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		return getURL(requestURL, params);
	}

	/**
	 * Unlike getIndexParams, it puts all three values even when they are null or empty.
	 */
	public static String getHiBeautyIndexParams(String requestURL, String global_user_id, String name, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);
		params.put("name", name);
		params.put("mobile", mobile);
		return getURL(requestURL, params);
	}

	/**
	 * Passes the same version, mobile and name keys as getTreatmentProcess, getFuzhenParams and
	 * getTreatmentPlanParams, but in a different argument order (mobile, then name).
	 */
	public static String getHiBeautyMedical(String requestURL, String mobile, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("name", name);
		return getURL(requestURL, params);
	}

	public static String getVerfyCodeParams(String url, String mobile, String code_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("code_type", code_type);
		return getURL(url, params);
	}

	public static String getCheckVerfyCodeParams(String url, String mobile, String verify_code, String code_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("verify_code", verify_code);
		params.put("code_type", code_type);
		return getURL(url, params);
	}

	/**
	 * Puts the verification code under the key "code", while getCheckVerfyCodeParams uses
	 * "verify_code".
	 */
	public static HashMap<String, String> getResetPwdParams(String mobile, String new_password, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("new_password", new_password);
		params.put("code", code);
		return params;
	}

	public static HashMap<String, String> getEditAvatarParams(String user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("user_id", user_id);
		return params;
	}

	/**
	 * Omits sex only when it is exactly "-1". Every other optional field is omitted only when it
	 * is null, so an empty string is still sent. The method maps id to the "user_id" key and
	 * nickname to "nick_name".
	 */
	public static HashMap<String, String> getEditPersonal(String id, String nickname, String sex, String address, String user_name,
	          String birthday, String city_code, String area_code, String area_detail, String email, String other_tel, String job) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("user_id", id + "");
		if (nickname != null) {
			params.put("nick_name", nickname);
		}
		if (!"-1".equals(sex)) {
			params.put("sex", sex + "");
		}
		if (address != null) {
			params.put("address", address);
		}
		if (user_name != null) {
			params.put("user_name", user_name);
		}
		if (birthday != null) {
			params.put("birthday", birthday);
		}
		if (city_code != null) {
			params.put("city_code", city_code);
		}
		if (area_code != null) {
			params.put("area_code", area_code);
		}
		if (area_detail != null) {
			params.put("area_detail", area_detail);
		}
		if (email != null) {
			params.put("email", email);
		}
		if (other_tel != null) {
			params.put("other_tel", other_tel);
		}
		if (job != null) {
			params.put("job", job);
		}
		return params;
	}

	/**
	 * Sends the password under the key "pwd", whereas login, change and reset use "password" or
	 * "new_password".
	 */
	public static HashMap<String, String> getUserReg(String mobile, String password, String code, String user_name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("pwd", password);
		params.put("code", code);
		params.put("user_name", user_name);
		return params;
	}

	/**
	 * Leaves out area_code, area and area_detail only when they are null. All the other fields are
	 * always put, null or not.
	 */
	public static HashMap<String, String> getYuyueResult(String mobile, String user_name, String patient_id, String city_code,
	          String area_code, String area, String area_detail, String appointment_time, String hospital_id, String doctor_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("user_name", user_name);
		params.put("patient_id", patient_id);
		params.put("city_code", city_code);
		if (area_code != null) {
			params.put("area_code", area_code);
		}
		if (area != null) {
			params.put("area", area);
		}
		if (area_detail != null) {
			params.put("area_detail", area_detail);
		}
		params.put("appointment_time", appointment_time);
		params.put("hospital_id", hospital_id);
		params.put("doctor_id", doctor_id);
		return params;
	}

	/**
	 * Builds the same version-plus-mobile query as getAppointmentWarningParams, and only the url
	 * passed in differs.
	 */
	public static String getReportDetailParams(String url, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		return getURL(url, params);
	}

	public static String getAppointmentWarningParams(String url, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		return getURL(url, params);
	}

	/**
	 * Builds a query URL, unlike the push and feedback helpers below, which return maps.
	 */
	public static String getCustomerService(String url, String global_user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);
		return getURL(url, params);
	}

	/**
	 * getFuzhenParams and getTreatmentPlanParams build the same three-key query, so the endpoint
	 * chosen depends only on url.
	 */
	public static String getTreatmentProcess(String url, String mobile, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("name", name);
		return getURL(url, params);
	}

	public static String getFuzhenParams(String url, String mobile, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("name", name);
		return getURL(url, params);
	}

	public static String getTreatmentPlanParams(String url, String mobile, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("mobile", mobile);
		params.put("name", name);
		return getURL(url, params);
	}
	
	/**
	 * Puts all four push identifiers unconditionally. getUnBindPushParams sends only the channel
	 * id next to global_user_id.
	 */
	public static HashMap<String, String> getBindPushParams(String global_user_id, String baidu_user_id, String baidu_app_id, String baidu_channel_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);
        params.put("baidu_user_id", baidu_user_id);
        params.put("baidu_app_id", baidu_app_id);
        params.put("baidu_channel_id", baidu_channel_id);
		return params;
	}
	
	public static HashMap<String, String> getUnBindPushParams(String global_user_id, String baidu_channel_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);
        params.put("baidu_channel_id", baidu_channel_id);
		return params;
	}
	
	/**
	 * Has no version entry, unlike most helpers in this class.
	 */
	public static HashMap<String, String> getFeedBackParams(String user_id, String content, String mobile, String device_num) {
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("content", content);
        params.put("mobile", mobile);
        params.put("device_num", device_num);
		return params;

	}
	
	public static HashMap<String, String> getUpdateBindMobParams(String user_id, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("mobile", mobile);
		return params;
		
	}

	/**
	 * Sends only os and curr_version, with no version entry.
	 */
	public static String getVersionCheck(String requestURL, String os, String curr_version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", os);
		params.put("curr_version", curr_version);
		return getURL(requestURL, params);
	}
	public static String getHospitallistParams(String url, String city_code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_code", city_code);
		return getURL(url, params);
	}
	/**
	 * Adds hospital_id and city_code only when they are non-empty, and page and pagesize only when
	 * they are above 0. Example: hospital_id null, city_code "", page 2, pagesize 10 gives url
	 * plus "?page=2&pagesize=10", the pairs in HashMap order. With all four unset, the bare url
	 * comes back.
	 */
	public static String getDoctorlistParams(String url, String hospital_id,String city_code,int page,int pagesize) {
		HashMap<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(hospital_id)) {
			params.put("hospital_id", hospital_id);
		}
		
		if(!TextUtils.isEmpty(city_code)) {
			params.put("city_code", city_code);
		}
		
		if(page>0) {
			params.put("page", page+"");
		}

		if(pagesize>0) {
			params.put("pagesize", pagesize+"");
		}

		return getURL(url, params);
	}

	public static String getHibeautyPatients(String url, String global_user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);
		return getURL(url, params);
	}
	
	/**
	 * Puts all nine fields even when they are null, and has no version entry.
	 */
	public static HashMap<String, String> getUpdatePatientsParams(String global_user_id, String name, String identity_card, String sex, String birthday, String mobile, String city_code, String province_code, String is_default) {
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("global_user_id", global_user_id);
        params.put("name", name);
        params.put("identity_card", identity_card);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("mobile", mobile);
        params.put("city_code", city_code);
        params.put("province_code", province_code);
        params.put("is_default", is_default);
		return params;
	}

}
