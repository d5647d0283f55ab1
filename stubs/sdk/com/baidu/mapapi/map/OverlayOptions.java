// Stand-in for the Baidu Map SDK (no registry serves it): what addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
