// Stand-in for the Baidu Navi SDK (no registry serves it): the route-guide state machine; remembers the last event run.
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {
	private static final RouteGuideFSM INSTANCE = new RouteGuideFSM();
	private String lastEvent;

	public static RouteGuideFSM getInstance() {
		return INSTANCE;
	}

	public void run(String event) {
		lastEvent = event;
	}

	public String getLastEvent() {
		return lastEvent;
	}
}
