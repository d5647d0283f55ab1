// Stand-in for the Baidu Navi SDK (no registry serves it): the route-guide mode (3 navigating, 4 picking a point).
package com.baidu.navisdk.ui.routeguide.control;

public class RouteGuideModeController {
	private static final RouteGuideModeController INSTANCE = new RouteGuideModeController();
	private int mode;

	public static RouteGuideModeController getInstance() {
		return INSTANCE;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
