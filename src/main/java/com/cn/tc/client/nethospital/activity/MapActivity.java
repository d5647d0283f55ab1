/*
 * Shows one marker at the coordinates from the launching intent's latitude and longitude extras,
 * reusing the doctor-map layout with its pager hidden. Only the left title button does anything:
 * it closes the page.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.tc.client.nethospital.R;

/**
 * 预约医院在地图上的位置（extras "latitude"/"longitude"），借用 MapDoctorActivity 的布局，隐藏医生内页。
 */
public class MapActivity extends TitleBarActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_doctor);
		// Hiding the pager leaves the map as the page's only visible content.
		findViewById(R.id.map_doctor_viewpager).setVisibility(View.GONE);
		mMapView = (MapView) findViewById(R.id.map_bmapsView);
		BaiduMap map = mMapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		// Missing extras default to 0, so without them the marker lands at latitude 0, longitude
		// 0.
		LatLng ll = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
		map.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map)));
		// The camera is moved onto the marker after the zoom-to-15 step, and both updates go to
		// the same map.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is told to release its resources when the activity ends.
		mMapView.onDestroy();
	}

	@Override
	protected String getTitleText() {
		return "医院位置";
	}

	/**
	 * No title buttons are set up, which is why the right-side handlers below stay empty.
	 */
	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {}

	@Override
	protected void onClickTitleTextRight() {}
}
