// Stand-in for the Baidu Navi SDK (no registry serves it): leaving pick-point mode goes back to navigating.
package com.baidu.navisdk.ui.routeguide.control;

public class RouteGuideController {
	private static final RouteGuideController INSTANCE = new RouteGuideController();
	private boolean navigating;

	public static RouteGuideController getInstance() {
		return INSTANCE;
	}

	public void exitPickPointMode() {
	}

	public void restoreNavigation() {
		navigating = true;
	}

	public boolean isNavigating() {
		return navigating;
	}
}
