// Stand-in for the Baidu Navi SDK (no registry serves it): receives map events.
package com.baidu.navisdk.comapi.mapcontrol;

public interface BNMapObserver {
	int TYPE_GESTURE = 2;
	int EVENT_SINGLE_TAP = 1;

	void update(BNMapController map, int type, int event, Object arg);
}
