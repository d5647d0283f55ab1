// Stand-in for the Baidu Map SDK (no registry serves it): an icon (nothing draws it here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
