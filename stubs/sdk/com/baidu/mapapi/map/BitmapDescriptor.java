// Stand-in for the Baidu Map SDK (no registry serves it): an icon, kept as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
