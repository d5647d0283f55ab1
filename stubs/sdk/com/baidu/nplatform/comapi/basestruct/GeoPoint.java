// Stand-in for the Baidu Navi SDK (no registry serves it): a map point in 1e-6 degrees.
package com.baidu.nplatform.comapi.basestruct;

public class GeoPoint {
	private final int longitudeE6, latitudeE6;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
