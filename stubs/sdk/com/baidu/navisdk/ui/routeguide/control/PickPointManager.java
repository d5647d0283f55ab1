// Stand-in for the Baidu Navi SDK (no registry serves it): collects the picked via points and end point.
package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PickPointManager {
	private static final PickPointManager INSTANCE = new PickPointManager();
	private final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();
	private GeoPoint endPoint;

	public static PickPointManager getInstance() {
		return INSTANCE;
	}

	public void addViaPoint(GeoPoint p) {
		viaPoints.add(p);
	}

	public void setEndPoint(GeoPoint p) {
		endPoint = p;
	}

	public List<GeoPoint> getViaPoints() {
		return viaPoints;
	}

	public GeoPoint getEndPoint() {
		return endPoint;
	}
}
