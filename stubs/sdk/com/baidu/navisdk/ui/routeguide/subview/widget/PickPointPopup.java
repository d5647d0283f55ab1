// Stand-in for the Baidu Navi SDK (no registry serves it): the bubble over a picked map point, with its text.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class PickPointPopup {
	private final TextView view;
	private GeoPoint geoPoint;

	public PickPointPopup(Activity activity) {
		view = new TextView(activity);
	}

	public void setMapController(MapController mapController) {
	}

	public View getView() {
		return view;
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows the name at the point (the caller gives no address, icon or click listener). */
	public void show(GeoPoint point, String name, String address, int icon, boolean clickable, View.OnClickListener l) {
		geoPoint = point;
		view.setText(name);
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	public boolean isShowing() {
		return view.getVisibility() == View.VISIBLE;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
}
