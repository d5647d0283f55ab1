// Stand-in for the Baidu Push SDK (no registry serves it): hands the push broadcasts (bind/unbind
// results, pass-through messages, notification clicks) to the callbacks. Extra names are this stand-in's own.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String METHOD_BIND = "method_bind", METHOD_UNBIND = "method_unbind";
	public static final String EXTRA_METHOD = "method", EXTRA_ERROR_CODE = "error_code",
			EXTRA_REQUEST_ID = "request_id", EXTRA_APP_ID = "app_id", EXTRA_USER_ID = "user_id",
			EXTRA_CHANNEL_ID = "channel_id", EXTRA_MESSAGE = "message", EXTRA_CUSTOM_CONTENT = "custom_content",
			EXTRA_TITLE = "title", EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int error = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method))
				onBind(context, error, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			else if (METHOD_UNBIND.equals(method))
				onUnbind(context, error, requestId);
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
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
