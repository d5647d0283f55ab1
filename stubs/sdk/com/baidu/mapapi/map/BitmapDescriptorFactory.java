// Stand-in for the Baidu Map SDK (no registry serves it): builds BitmapDescriptors.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
