/*
 * Lets the user pick photos from one album, with at most one photo picked across the whole flow.
 * The launching Intent supplies the album's images, the photos already picked and earlier counts;
 * initData builds the grid and the bottom strip from them. Tapping a grid cell toggles its pick,
 * and tapping a strip item removes that pick; each change updates the grid, the strip, the running
 * total list and the count text together. Leaving through back(), the Back key or either title
 * button returns the strip, the total list and the album position as the result.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.PhotosSelectAdapter;
import com.cn.tc.client.nethospital.adapter.PhotosSelectBottomAdapter;
import com.cn.tc.client.nethospital.custom.HorizontalListView;
import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.utils.AlbumHelper;

import java.util.ArrayList;

public class PhotosSelectActivity extends TitleBarActivity {
	final String TAG = "AlbumSelectActivity";
	/**
	 * Upper limit of picked photos. It counts camera shots and earlier picks as well as picks made
	 * in this album.
	 */
	private static final int totalNum = 1;
	private GridView photosGridView;
	private PhotosSelectAdapter adapter;
	private PhotosSelectBottomAdapter bottomAdapter;
	private AlbumHelper albumHelper;
	/**
	 * imageItemList backs the grid. imageItemBottomList backs the strip. imageSelectedList holds
	 * the picks passed in for this album. imageSelectedTotalList holds the picks across all albums
	 * and gains or loses the same items as the strip.
	 */
	private ArrayList<ImageItem> imageItemList , imageItemBottomList , imageSelectedList,imageSelectedTotalList;
	private HorizontalListView photosSelectedListView;
	private int selectedNum , remainedNum;
	private  int position;
	private int hasSelectedFromCamera;
	private TextView bottomTextView;
	private String albumName;
	private static final int FLAG_CHOOSE = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_select_activity_layout);
		
		initView();
		initData();
	}
	
	private void initView(){
		bottomTextView = (TextView) findViewById(R.id.photos_select_textview_bottom);
		photosGridView = (GridView) findViewById(R.id.photos_select_gridview);
		photosSelectedListView = (HorizontalListView) findViewById(R.id.photos_select_listview_bottom);
	}
	
	
	private void initData(){
		Intent intent = getIntent();
		// A default of -1 means the caller gave no album position; the value is only echoed back
		// in the result.
		position = intent.getIntExtra("ALBUM_POSITION", -1);
		albumName = intent.getStringExtra("ALBUM_NAME") == null ? "" : intent.getStringExtra("ALBUM_NAME");
		imageSelectedList = (ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_HAS_SELECTED");
		if (imageSelectedList == null) {
			imageSelectedList = new ArrayList<ImageItem>();
		}
		
		imageSelectedTotalList = (ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");
		if (imageSelectedTotalList == null) {
			imageSelectedTotalList = new ArrayList<ImageItem>();
		}
		
		hasSelectedFromCamera = intent.getIntExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);
		
		// The count starts from the caller's picks plus camera shots. For example, 0 earlier picks
		// and 1 camera shot give selectedNum 1 and remainedNum 0, so the grid accepts no new pick.
		selectedNum = intent.getIntExtra("PHOTOS_NUM_HAS_SELECTED", 0)+hasSelectedFromCamera;
		remainedNum = totalNum - selectedNum;
		
		String textNum = String.format(getResources().getString(R.string.select_photos_text), selectedNum,remainedNum);
		bottomTextView.setText(textNum);
		
		imageItemList = (ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_LIST");
		if (imageItemList == null) {
			imageItemList = new ArrayList<ImageItem>();
		}
		for (ImageItem imageItem : imageItemList) {
			Log.i("tester---PhotosSelectActivity", imageItem.imageId + " " + "orientation = " + imageItem.orientation);
		}
		
		
		// Marks the incoming picks in the grid data before the strip copies them and before the
		// grid adapter is built, so both views start out consistent.
		checkSelected();
		imageItemBottomList = new ArrayList<ImageItem>();
		imageItemBottomList.addAll(imageSelectedList);
		
		// The grid adapter is created in imageHandler, which runs after the current message, so
		// the grid is filled only after initData returns.
		imageHandler.sendEmptyMessage(0);
		
		bottomAdapter = new PhotosSelectBottomAdapter(PhotosSelectActivity.this, imageItemBottomList);
		photosSelectedListView.setAdapter(bottomAdapter);
		
		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果已经被选中
				if (imageItemList.get(position).isSelected) {
					imageItemList.get(position).isSelected = false;
					adapter.refresh(imageItemList);

					// 下面image列表去除这项
					String imageId = imageItemList.get(position).imageId;
					// Finds the strip entry by imageId rather than by object identity. If several
					// entries match, the last one wins.
					int index = -1;
					for (int i = 0; i < imageItemBottomList.size(); i++) {
						if (imageId.equals(imageItemBottomList.get(i).imageId)) {
							index = i;
						}
					}
					if (index != -1) {
						imageItemBottomList.remove(index);
					}

					bottomAdapter.refresh(imageItemBottomList);

					int index_total = -1;
					for (int i = 0; i < imageSelectedTotalList.size(); i++) {
						if (imageId.equals(imageSelectedTotalList.get(i).imageId)) {
							index_total = i;
						}
					}
					if (index_total != -1) {
						imageSelectedTotalList.remove(index_total);
					}

					selectedNum -= 1;
					remainedNum += 1;
					String textNum = String.format(getResources()
							.getString(R.string.select_photos_text),
							selectedNum, remainedNum);
					bottomTextView.setText(textNum);
				} else {
					// Both checks must pass; with totalNum 1, one pick blocks any further
					// selection until it is undone.
					if (selectedNum < totalNum && remainedNum > 0) {
						imageItemList.get(position).isSelected = true;
						adapter.refresh(imageItemList);

						// 添加到bottomlist
						imageItemBottomList.add(imageItemList.get(position));
						bottomAdapter.refresh(imageItemBottomList);
						
						imageSelectedTotalList.add(imageItemList.get(position));

						selectedNum += 1;
						remainedNum -= 1;
						String textNum = String.format(getResources()
								.getString(R.string.select_photos_text),
								selectedNum, remainedNum);
						bottomTextView.setText(textNum);
					}

				}
				// Scrolls the strip to its last item so the most recent pick is visible.
				photosSelectedListView.setSelection(imageItemBottomList.size() - 1);

			}
		});
		
		photosSelectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Counts are updated before the lists change, while position still points at the
				// tapped strip item.
				selectedNum -= 1;
				remainedNum += 1;
				String textNum = String.format(getResources().getString(R.string.select_photos_text), selectedNum,remainedNum);
				bottomTextView.setText(textNum);
				
				String imageId = imageItemBottomList.get(position).imageId;
				for (ImageItem imageItem : imageItemList) {
					if (imageId.equals(imageItem.imageId)) {
						imageItem.isSelected = false;
					}
				}
				
				int index_total = -1;
				for (int i = 0; i < imageSelectedTotalList.size(); i++) {
					if (imageId.equals(imageSelectedTotalList.get(i).imageId)) {
						index_total = i;
					}
				}
				if (index_total != -1) {
					imageSelectedTotalList.remove(index_total);
				}
				
				adapter.refresh(imageItemList);
				

				// The item is removed only after its imageId has been read and used to clear the
				// grid flag and the total list.
				imageItemBottomList.remove(position);
				bottomAdapter.refresh(imageItemBottomList);
				
			}
		});
		
	}
	Handler imageHandler = new Handler(){
		public void handleMessage(Message msg) {
			adapter = new PhotosSelectAdapter(PhotosSelectActivity.this, imageItemList);
			photosGridView.setAdapter(adapter);
		};
	};
	
	
	/**
	 * For each incoming pick, every grid item with the same imageId is flagged as selected. It
	 * only sets flags and never clears them.
	 */
	private void checkSelected(){
		for (ImageItem item : imageSelectedList) {
			for (ImageItem item_all : imageItemList) {
				if (item.imageId.equals(item_all.imageId)) {
					item_all.isSelected = true;
				}
			}
		}
	}

	/**
	 * A Back key press runs back() on key down and returns false, so the event is not passed to
	 * the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				back();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private void back(){
		// When the count is within the limit, the result carries the strip under PHOTOS_LIST, the
		// cross-album picks and the album position. Otherwise the activity closes without setting
		// a result.
		if (selectedNum<=totalNum) {
			Intent data =new Intent();
			data.putExtra("PHOTOS_LIST", imageItemBottomList);
			data.putExtra("PHOTOS_HAS_SELECTED_TOTAL", imageSelectedTotalList);
			data.putExtra("ALBUM_POSITION", position);
			setResult(FLAG_CHOOSE, data);
			finish();
		}else {
			finish();
		}
	}

	@Override
	protected void onClickTitleLeft() {
		back();
	}

	/**
	 * The right title button is the done button set in initTitleBtn, and like the left button it
	 * returns through back().
	 */
	@Override
	protected void onClickTitleRight() {
		
		back();
	}

	@Override
	protected String getTitleText() {
		return albumName;
	}

	@Override
	protected void onClickTitleTextRight() {
		
	}

	/**
	 * Shows both image buttons, hides the text button and gives the right button the done image.
	 */
	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
		right.setImageResource(R.drawable.selector_btn_title_done);
	}
}
