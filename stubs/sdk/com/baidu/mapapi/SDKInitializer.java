// Stand-in for the Baidu Map SDK (no registry serves it): no engine to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
