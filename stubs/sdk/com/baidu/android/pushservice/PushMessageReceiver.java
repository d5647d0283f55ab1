// Stand-in for the Baidu Push SDK (no registry serves it): hands the push broadcasts (bind results,
// pass-through messages) to the callbacks. Extra names are this stand-in's own.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_METHOD = "method", EXTRA_APP_ID = "app_id", EXTRA_USER_ID = "user_id",
			EXTRA_CHANNEL_ID = "channel_id", EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction()) && METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD)))
			onBind(context, 0, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
					intent.getStringExtra(EXTRA_CHANNEL_ID), null);
		else if (ACTION_MESSAGE.equals(intent.getAction()))
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), null);
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
