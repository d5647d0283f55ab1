// Stand-in for the Baidu Map SDK (no registry serves it): keeps what the code puts on the map
// (overlays, info window, status, my-location data) and lets a test tap a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 0f);
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		overlays.add(o);
		return o;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Taps a marker as a user would; returns whether the listener consumed the tap. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	void clear() {
		overlays.clear();
		infoWindow = null;
	}
}
