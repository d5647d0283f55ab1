package com.cn.tc.client.nethospital.utils;

import android.util.Log;

import com.cn.tc.client.nethospital.BuildConfig;

/**
 * 日志开关：DEBUG 为 false 时不输出。
 */
public class LogUtils {

	public static boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
