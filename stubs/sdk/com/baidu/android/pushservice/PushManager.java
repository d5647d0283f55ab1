// Stand-in for the Baidu Push SDK (no registry serves it): startWork "binds" by sending the
// bind result broadcast to the app's own package with ids of this stand-in (random once, then kept
// in its SharedPreferences). No push server is involved, so stopWork has nothing to stop.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice_standin", Context.MODE_PRIVATE);
		Intent i = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		i.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		i.putExtra(PushMessageReceiver.EXTRA_APP_ID, id(sp, "app_id"));
		i.putExtra(PushMessageReceiver.EXTRA_USER_ID, id(sp, "user_id"));
		i.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, id(sp, "channel_id"));
		context.sendBroadcast(i);
	}

	public static void stopWork(Context context) {
	}

	private static String id(SharedPreferences sp, String key) {
		String v = sp.getString(key, null);
		if (v == null) {
			v = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
			sp.edit().putString(key, v).commit();
		}
		return v;
	}
}
