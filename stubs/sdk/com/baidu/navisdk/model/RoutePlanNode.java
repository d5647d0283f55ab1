// Stand-in for the Baidu Navi SDK (no registry serves it): a route plan point; from tells how it was chosen (nothing reads it here).
package com.baidu.navisdk.model;

public class RoutePlanNode {
	public void setFrom(int from) {
	}
}
