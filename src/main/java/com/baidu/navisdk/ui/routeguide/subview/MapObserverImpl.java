/*
 * Receives every map-controller notification and forwards only single-tap gestures to the
 * pick-point view, dropping all other types and events.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

/** 地图单击交给选点视图 */
class MapObserverImpl implements BNMapObserver {
	private final RoutePickPointView view;

	MapObserverImpl(RoutePickPointView view) {
		this.view = view;
	}

	@Override
	public void update(BNMapController map, int type, int event, Object arg) {
		if (type == TYPE_GESTURE && event == EVENT_SINGLE_TAP) {
			// arg is cast to MotionEvent, so a single-tap event carrying any other object would
			// throw ClassCastException.
			view.handleSingleClick((MotionEvent) arg);
		}
	}
}
