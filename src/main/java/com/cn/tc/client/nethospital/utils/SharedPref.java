/*
 * Wraps one SharedPreferences file with string and integer getters and setters plus clear. All
 * writes use apply, so they return before the data reaches disk.
 */
package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装。getInstance 用应用的默认文件，构造函数可打开单独命名的文件。
 */
public class SharedPref {

	private static SharedPref mInstance;

	private Context mContext;
	private SharedPreferences mPref;

	public SharedPref(String name, Context context) {
		mContext = context.getApplicationContext();
		// MODE_PRIVATE restricts the file to this app.
		mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPref getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			// "<package>_preferences" is the file name PreferenceManager uses for the default
			// preferences, so this instance shares data with them.
			mInstance = new SharedPref(app.getPackageName() + "_preferences", app);
		}
		return mInstance;
	}

	public String getSharePrefString(String key, String def) {
		return mPref.getString(key, def);
	}

	public void putSharePrefString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a read right
		// after a put sees the new value.
		mPref.edit().putString(key, value).apply();
	}

	public int getSharePrefInteger(String key, int def) {
		return mPref.getInt(key, def);
	}

	public void putSharePrefInteger(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}

	public void clear() {
		mPref.edit().clear().apply();
	}
}
