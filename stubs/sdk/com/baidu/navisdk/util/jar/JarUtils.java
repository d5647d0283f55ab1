// Stand-in for the Baidu Navi SDK (no registry serves it): inflates the SDK's layouts; its resources are the
// app's (aapt also generates them as com.baidu.navisdk.R), taken from the first inflating activity.
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
	private static Resources resources;

	public static View inflate(Activity activity, int layout, ViewGroup root) {
		resources = activity.getApplicationContext().getResources();
		return LayoutInflater.from(activity).inflate(layout, root);
	}

	public static Resources getResources() {
		return resources;
	}
}
