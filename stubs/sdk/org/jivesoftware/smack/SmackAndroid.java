// Stand-in for aSmack's SmackAndroid (not served by any registry): Smack 4.0.7 needs no Android
// set-up when the host is given in ConnectionConfiguration, so init does nothing.
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {
	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}
}
