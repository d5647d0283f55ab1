// Stand-in for the Baidu Map SDK (no registry serves it): a change of centre (null for a zoom change).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
