// Stand-in for the Baidu Push SDK (no registry serves it): startWork "binds" by sending the
// bind result broadcast to the app's own package with ids of this stand-in (random once, then kept
// in its SharedPreferences); stopWork sends the unbind result. No push server is involved.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

public class PushManager {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Here loginType is ignored and the key is only checked for emptiness; the Baidu SDK binds
	 * through its push service, whereas the ids here are local random values.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice_standin", Context.MODE_PRIVATE);
		Intent i = result(context, PushMessageReceiver.METHOD_BIND, TextUtils.isEmpty(apiKey) ? 1 : 0);
		if (!TextUtils.isEmpty(apiKey)) {
			i.putExtra(PushMessageReceiver.EXTRA_APP_ID, id(sp, "app_id"));
			i.putExtra(PushMessageReceiver.EXTRA_USER_ID, id(sp, "user_id"));
			i.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, id(sp, "channel_id"));
		}
		context.sendBroadcast(i);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(result(context, PushMessageReceiver.METHOD_UNBIND, 0));
	}

	private static Intent result(Context context, String method, int errorCode) {
		Intent i = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		i.setPackage(context.getPackageName());
		i.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		i.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
		i.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, random());
		return i;
	}

	private static String id(SharedPreferences sp, String key) {
		String v = sp.getString(key, null);
		if (v == null) {
			v = random();
			sp.edit().putString(key, v).commit();
		}
		return v;
	}

	private static String random() {
		return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
