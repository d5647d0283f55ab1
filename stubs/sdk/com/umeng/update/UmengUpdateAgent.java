// Stand-in for the Umeng SDK (no registry serves it): no newer version is published unless one is
// set with publish() (this stand-in's own knob, for local runs). An update check posts the result
// (0 has update, 1 none) to the update listener, or with no listener and auto popup on, shows the
// update dialog whose buttons report 5 (update), 6 (ignore) or 7 (not now) to the dialog listener.
// Nothing is downloaded; the slot and Wi-Fi settings change nothing.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;
	private static boolean autoPopup = true;
	private static String published;

	public static void publish(String versionName) {
		published = versionName;
	}

	public static void setDefault() {
		updateListener = null;
		dialogListener = null;
		autoPopup = true;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
	}

	public static void setSlotId(String slotId) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(final Context context) {
		final UmengUpdateListener l = updateListener;
		final boolean popup = autoPopup;
		final UpdateResponse r = new UpdateResponse(newer(context, published), published);
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null)
					l.onUpdateReturned(r.hasUpdate ? 0 : 1, r);
				else if (popup && r.hasUpdate)
					showUpdateDialog(context, r);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		final UmengDialogButtonListener l = dialogListener;
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (l != null)
					l.onClick(which == DialogInterface.BUTTON_POSITIVE ? 5 : which == DialogInterface.BUTTON_NEUTRAL ? 6 : 7);
			}
		};
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + response.version)
				.setPositiveButton("立即更新", click).setNeutralButton("忽略该版", click)
				.setNegativeButton("以后再说", click).show();
	}

	private static boolean newer(Context context, String version) {
		if (version == null)
			return false;
		try {
			String[] a = version.split("\\."), b = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y)
					return x > y;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
