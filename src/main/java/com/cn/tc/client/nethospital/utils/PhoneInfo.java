/*
 * Device facts for requests: the model name and the active network type in lower case, or "none".
 */
package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public class PhoneInfo {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** 当前网络类型："wifi"、"mobile" 等，无网络时 "none" */
	public static String getNetworkType2(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or one that is present but not connected, both count as "none".
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Locale.US keeps lower-casing stable on devices whose locale changes letters, so "WIFI"
		// always becomes "wifi".
		return info.getTypeName().toLowerCase(Locale.US);
	}
}
