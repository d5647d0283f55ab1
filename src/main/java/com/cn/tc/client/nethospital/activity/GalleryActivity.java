/*
 * Shows a grid of pictures handed over by the starting intent under "datalist", and opens a full
 * image view for the tapped picture. initView must run before initData, since initData refreshes
 * the adapter that initView creates.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.GalleryAdapter;
import com.cn.tc.client.nethospital.entity.PictureItem;

import java.util.ArrayList;

public class GalleryActivity extends TitleBarActivity {

	private GridView photosGridView;
	private GalleryAdapter adapter;
	private ArrayList<PictureItem> datalist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_fragment);
		initView();
		initData();
	}

	private void initData() {
		datalist = getIntent()
				.getParcelableArrayListExtra("datalist");
		// A missing extra gives an empty list, so the grid shows nothing and click handling never
		// indexes a null list.
		if (datalist == null) {
			datalist = new ArrayList<PictureItem>();
		}
		adapter.refresh(datalist);
	}

	private void initView() {
		photosGridView = (GridView) findViewById(R.id.gallery_fragment_gridview);
		photosGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position indexes datalist directly, which matches because the adapter was
					// filled from the same list; the picture's path goes to the viewer under
					// "url".
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(GalleryActivity.this,
								ImageViewActivity.class);
						intent.putExtra("url", datalist.get(position).getPath());
						startActivity(intent);
					}

				});
		adapter = new GalleryAdapter(this);
		photosGridView.setAdapter(adapter);
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected String getTitleText() {
		return "查看照片";
	}

	@Override
	protected void initTitleBtn(ImageView btn_left, ImageView btn_right,
			TextView btn_txt_right) {
	}

	@Override
	protected void onClickTitleTextRight() {
	}
}
