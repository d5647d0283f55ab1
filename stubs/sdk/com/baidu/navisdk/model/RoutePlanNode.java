// Stand-in for the Baidu Navi SDK (no registry serves it): a route plan point; from tells how it was chosen.
package com.baidu.navisdk.model;

public class RoutePlanNode {
	private int from;

	public void setFrom(int from) {
		this.from = from;
	}

	public int getFrom() {
		return from;
	}
}
