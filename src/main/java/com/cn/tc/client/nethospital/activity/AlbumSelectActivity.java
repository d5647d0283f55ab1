/*
 * Shows the device's photo albums as a list and gathers the photos picked across them. A
 * background thread loads the albums through AlbumHelper, marks the photos passed in by the caller
 * as already selected and counts them. It then posts to refreshHandler, which builds the adapter
 * on the main thread or shows an SD card toast. Tapping an album opens PhotosSelectActivity with
 * that album's photos and current selection, and its result replaces the album's entry in
 * imageSelectedMap and updates the running total. The right title button returns imageSelectedList
 * to the caller.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.AlbumSelectAdapter;
import com.cn.tc.client.nethospital.custom.CustomProgressDialog;
import com.cn.tc.client.nethospital.entity.ImageBucket;
import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.utils.AlbumHelper;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * 相册选择界面，一级界面
 */

public class AlbumSelectActivity extends TitleBarActivity {
	private ListView albumListView;
	private AlbumHelper albumHelper;
	private ArrayList<ImageBucket> bucketList;
	private AlbumSelectAdapter adapter;
	final String TAG = "----AlbumSelectActivity";
	private CustomProgressDialog progressDialog;

	private ArrayList<ImageItem> imageSelectedList;

	// 已选择的图片总数
	private int hasSelected;
	/**
	 * Count of photos taken with the camera, read from the launching intent, with a default of 0.
	 */
	private int hasSelectedFromCamera;

	// 已经选择的图片,key 专辑position，value 专辑对应的已选择图片列表
	private HashMap<Integer, ArrayList<ImageItem>> imageSelectedMap;

	// 选择图片的请求码
	private static final int FLAG_CHOOSE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_select_activity_layout);
		initView();
		initData();
	}

	private void initView() {

		progressDialog = CustomProgressDialog.createDialog(this);
		albumListView = (ListView) findViewById(R.id.album_select_listview);
	}

	private void initData() {

		albumHelper = new AlbumHelper(this);

		imageSelectedMap = new HashMap<Integer, ArrayList<ImageItem>>();

		// The caller's earlier selection. A missing extra becomes an empty list so that the later
		// loops always have a list to iterate.
		imageSelectedList = (ArrayList<ImageItem>) this.getIntent()
				.getSerializableExtra("PHOTOS_HAS_SELECTED");
		if (imageSelectedList == null) {
			imageSelectedList = new ArrayList<ImageItem>();
		}

		hasSelectedFromCamera = this.getIntent().getIntExtra(
				"PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (Utils.hasSDCard()) {

					bucketList = albumHelper.getImagesBucketList();

					if (null == bucketList)
						bucketList = new ArrayList<ImageBucket>();
					// Every album index gets its own empty list, so imageSelectedMap.get(i) is
					// non-null for each album position when checkSelectedPhotos and item clicks
					// use it.
					for (int i = 0; i < bucketList.size(); i++) {
						imageSelectedMap.put(i, new ArrayList<ImageItem>());
					}

					Log.d(TAG, "相册文件夹数 ： " + bucketList.size());

					// Marking preselected photos happens before message 0, so the adapter built in
					// the handler sees each bucket's selectedNum, and an album opened before any
					// child result sees their count.
					checkSelectedPhotos();
					getTotalSelectedNum();

					refreshHandler.sendEmptyMessage(0);
				} else {
					// Without an SD card no albums are loaded, and message 1 shows a toast instead
					// of a list.
					refreshHandler.sendEmptyMessage(1);
				}

			}
		}).start();

		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_album = new Intent(AlbumSelectActivity.this,
						PhotosSelectActivity.class);
				intent_album.putExtra("ALBUM_NAME",
						bucketList.get(position).bucketName);

				intent_album.putExtra("ALBUM_POSITION",
						position);

				ArrayList<ImageItem> imageListTemp = imageSelectedMap
						.get(position);
				intent_album.putExtra("PHOTOS_HAS_SELECTED",
						imageListTemp);
				intent_album.putExtra("PHOTOS_HAS_SELECTED_TOTAL",
						imageSelectedList);
				intent_album.putExtra("PHOTOS_NUM_HAS_SELECTED",
						hasSelected);

				// The camera count is forwarded only while no album photo is selected. Once
				// hasSelected is above 0, the extra is left out.
				if (hasSelected == 0) {
					intent_album
							.putExtra(
									"PHOTOS_HAS_SELECTED_FROM_CAMEAR",
									hasSelectedFromCamera);
				}

				intent_album.putExtra("PHOTOS_LIST",
						bucketList.get(position).imageList);

				startActivityForResult(intent_album, FLAG_CHOOSE);
			}

		});
	}

	private void checkSelectedPhotos() {

		for (ImageItem item : imageSelectedList) {
			// Items with no file name are skipped because they cannot be matched to an album.
			if(TextUtils.isEmpty(item.fileName)){
				continue;
			}
			ImageBucket bucketSelected = albumHelper
					.getBucketByImagePath(item.fileName);

			for (int i = 0; i < bucketList.size(); i++) {

				ImageBucket bucket = bucketList.get(i);

				// An album matches only when both its name and its id equal those of the album
				// AlbumHelper finds for the photo's path. For example, two preselected photos from
				// the album at index 2 raise its selectedNum to 2 and add both matching items,
				// flagged isSelected, to imageSelectedMap.get(2).
				if (bucketSelected.bucketName.equals(bucket.bucketName)
						&& bucketSelected.bucketId.equals(bucket.bucketId)) {
					bucket.selectedNum++;
				} else {
					continue;
				}

				for (ImageItem item_temp : bucket.imageList) {
					if (item.fileName.equals(item_temp.fileName)) {

						item_temp.isSelected = true;

						imageSelectedMap.get(i).add(item_temp);
					}
				}

			}

		}
	}

	private void getTotalSelectedNum() {
		// Resets the total and re-sums the sizes of every album's list, so lists of 2, 0 and 3
		// photos give hasSelected 5.
		hasSelected = 0;

		Iterator<Integer> iterator = imageSelectedMap.keySet().iterator();

		while (iterator.hasNext()) {

			ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(iterator
					.next());
			hasSelected += imageListTemp.size();
		}

	}

	private void getSelectedImageList() {
		// Rebuilds the flat selection by concatenating every album's list in the map's key order.
		imageSelectedList.clear();
		Iterator<Integer> iterator = imageSelectedMap.keySet().iterator();

		while (iterator.hasNext()) {
			ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(iterator
					.next());

			imageSelectedList.addAll(imageListTemp);
		}
	}

	/**
	 * The handler is created while the activity is constructed, so it handles messages on the main
	 * thread. The progress dialog is dismissed for both message 0 and message 1.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AlbumSelectActivity.this, R.string.check_sdcard,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				adapter = new AlbumSelectAdapter(AlbumSelectActivity.this,
						bucketList);
				albumListView.setAdapter(adapter);
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case FLAG_CHOOSE:
			if (data != null) {
				ArrayList<ImageItem> imageItemBottomList = (ArrayList<ImageItem>) data
						.getSerializableExtra("PHOTOS_LIST");

				ArrayList<ImageItem> imageItemTotalList = (ArrayList<ImageItem>) data
						.getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");

				int position = data.getIntExtra(
						"ALBUM_POSITION", -1);

				// A result without an ALBUM_POSITION extra leaves the per-album map and counts
				// untouched.
				if (position != -1) {

					ArrayList<ImageItem> imageListTemp = imageSelectedMap
							.get(position);

					if (imageListTemp != null) {
						// The existing list is cleared and refilled in place rather than replaced.
						// For example, if album 3 had 2 photos and the child returns 5, that entry
						// now holds 5 items, hasSelected grows by 3, and the album's selectedNum
						// becomes 5 before the adapter is refreshed.
						imageListTemp.clear();
						imageListTemp.addAll(imageItemBottomList);
					} else
						imageSelectedMap.put(position, imageItemBottomList);

					getTotalSelectedNum();

					bucketList.get(position).selectedNum = imageItemBottomList
							.size();

					adapter.refresh(bucketList);
				}

				// The child's total list, when present, replaces the flat selection that the right
				// title button returns.
				if (imageItemTotalList != null) {
					imageSelectedList.clear();
					imageSelectedList.addAll(imageItemTotalList);
				}

			}
			break;

		}
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
		Intent data = new Intent();
		data.putExtra("PHOTOS_LIST", imageSelectedList);
		// FLAG_CHOOSE, whose value is 1, is passed as the result code, so the caller receives 1
		// rather than RESULT_OK.
		setResult(FLAG_CHOOSE, data);
		finish();
	}

	@Override
	protected void onClickTitleTextRight() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.select_album);
	}

	@Override
	protected void initTitleBtn(ImageView leftBtn, ImageView rightBtn,
			TextView txtRight) {
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
		rightBtn.setImageResource(R.drawable.selector_btn_title_done);
	}

}
