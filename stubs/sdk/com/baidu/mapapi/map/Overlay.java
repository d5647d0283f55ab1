// Stand-in for the Baidu Map SDK (no registry serves it): something placed on the map.
package com.baidu.mapapi.map;

public class Overlay {
	private int zIndex;

	Overlay() {
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
}
