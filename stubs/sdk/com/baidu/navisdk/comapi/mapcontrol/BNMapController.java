// Stand-in for the Baidu Navi SDK (no registry serves it): the map with no engine: a fixed screen-to-map
// projection (1 px = 10 units of 1e-6 degrees from a fixed corner); tap() is this stand-in's way in for
// a single tap on the map, which goes to the observers as the engine's gesture event would.
package com.baidu.navisdk.comapi.mapcontrol;

import android.view.MotionEvent;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class BNMapController {
	private static final BNMapController INSTANCE = new BNMapController();
	private final MapController mapController = new MapController();
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public MapController getMapController() {
		return mapController;
	}

	public void addObserver(BNMapObserver o) {
		if (!observers.contains(o))
			observers.add(o);
	}

	public void deleteObserver(BNMapObserver o) {
		observers.remove(o);
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(120150000 + x * 10, 30290000 - y * 10);
	}

	public void tap(MotionEvent event) {
		for (BNMapObserver o : new ArrayList<BNMapObserver>(observers))
			o.update(this, BNMapObserver.TYPE_GESTURE, BNMapObserver.EVENT_SINGLE_TAP, event);
	}
}
