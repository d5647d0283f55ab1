/*
 * Thin wrappers over android.util.Log that print only when the build's DEBUG flag is true.
 */
package com.cn.tc.client.nethospital.utils;

import android.util.Log;

import com.cn.tc.client.nethospital.BuildConfig;

/**
 * 只在 debug 构建中输出。
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
