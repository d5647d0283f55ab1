// Stand-in for the Umeng SDK (no registry serves it): no newer version is ever published, so an
// update check posts "no update" (status 1; 0 would be "has update") to the listener, if one is set.
// With no update there is no dialog, so the dialog, popup, Wi-Fi and slot settings change nothing.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;

	public static void setDefault() {
		updateListener = null;
	}

	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
	}

	public static void setSlotId(String slotId) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener l = updateListener;
		if (l == null)
			return;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(1, new UpdateResponse(false));
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
