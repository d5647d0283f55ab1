// Stand-in for the Baidu Navi SDK (no registry serves it): the route plan; holds the node being picked.
package com.baidu.navisdk.model;

public class RoutePlanModel {
	private final RoutePlanNode pointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return pointSelectNode;
	}
}
