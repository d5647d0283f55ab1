// Stand-in for the Baidu Navi SDK (no registry serves it): route-guide state; sPickPointType 1 = via point, 2 = end point.
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	public static int sPickPointType;
}
