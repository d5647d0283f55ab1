// Stand-in for aSmack's SmackAndroid (not served by any registry): Smack 4.0.7 needs no Android
// set-up when the host is given in ConnectionConfiguration, so init only keeps one instance.
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {
	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null)
			instance = new SmackAndroid();
		return instance;
	}

	public void onDestroy() {
	}
}
