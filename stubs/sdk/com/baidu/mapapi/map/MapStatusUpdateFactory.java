// Stand-in for the Baidu Map SDK (no registry serves it): builds MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null);
	}
}
