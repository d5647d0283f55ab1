/*
 * Feeds a grid of centre-cropped thumbnails, one per PictureItem, loading each item's path through
 * the shared image loader. refresh copies the given list into the adapter's own list, so later
 * changes to the caller's list have no effect until refresh is called again.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.tc.client.nethospital.entity.PictureItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 图片缩略图网格，每格显示 PictureItem.getPath()。
 */
public class GalleryAdapter extends BaseAdapter {

	private ArrayList<PictureItem> datalist = new ArrayList<PictureItem>();
	private Context context;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	public void refresh(ArrayList<PictureItem> datalist) {
		// A null list is ignored and the current items stay; an empty list clears the grid.
		if (datalist != null) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each cell fills the column width and is 100 dp tall, e.g. 200 px at density 2.0.
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (100 * context.getResources().getDisplayMetrics().density)));
		}
		// This also runs for recycled cells, so a reused view is pointed at this row's path.
		UniversalImageLoader.getInstance().displayImage(datalist.get(position).getPath(), image);
		return image;
	}
}
