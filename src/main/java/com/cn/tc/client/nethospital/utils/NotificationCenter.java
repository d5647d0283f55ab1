/*
 * Posts status-bar notifications through one NotificationManager. initNotification must be called
 * first to set the small icon and, on API 26 and later, create the single channel every
 * notification uses. pushNotificaction builds and shows one notification. Chat messages reuse a
 * fixed id, so each one replaces the last.
 */
package com.cn.tc.client.nethospital.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * 状态栏通知：预约提醒和新聊天消息。
 */
public class NotificationCenter {

	private static final String CHANNEL_ID = "nethospital_notice";
	private static final int CHAT_NOTIFY_ID = 1000;

	private static NotificationCenter mInstance;

	private Context mContext;
	private NotificationManager mManager;
	private int mSmallIcon;

	private NotificationCenter(Context context) {
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationCenter getInstance(Context context) {
		Context app = context.getApplicationContext();
		// If a different application context is passed, a new instance is built for it instead of
		// keeping the old one.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new NotificationCenter(app);
		}
		return mInstance;
	}

	public void initNotification(int smallIconRes) {
		mSmallIcon = smallIconRes;
		// Channels exist only from API 26. The check avoids recreating the channel, which would
		// otherwise be created again with the same settings.
		if (Build.VERSION.SDK_INT >= 26 && mManager.getNotificationChannel(CHANNEL_ID) == null) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** id 相同的通知互相覆盖 */
	@SuppressWarnings("deprecation")
	public void pushNotificaction(String ticker, String title, String text, int id, PendingIntent intent) {
		// On API 26 and later the sound comes from the channel. Older versions get the default
		// sound set on the builder.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(mContext, CHANNEL_ID)
				: new Notification.Builder(mContext).setDefaults(Notification.DEFAULT_SOUND);
		// Auto-cancel removes the notification when it is tapped. It opens the given
		// PendingIntent.
		mManager.notify(id, builder.setSmallIcon(mSmallIcon).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).build());
	}

	/** 聊天消息共用一条通知 */
	public void pushChatNotificaction(String ticker, String title, String text, PendingIntent intent) {
		// Always uses id 1000, so only the newest chat message stays in the status bar.
		pushNotificaction(ticker, title, text, CHAT_NOTIFY_ID, intent);
	}
}
