/*
 * Shows album photos in a grid: each cell holds an image loaded from the item's file name and a
 * check mark that is visible while the item's isSelected flag is set. The list is copied in the
 * constructor and on refresh. Its fields are package-visible, which lets PhotosSelectBottomAdapter
 * reuse the same list.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 相册里的照片网格，已选的照片打勾。
 */
public class PhotosSelectAdapter extends BaseAdapter {

	ArrayList<ImageItem> datalist = new ArrayList<ImageItem>();
	Context context;

	public PhotosSelectAdapter(Context context, ArrayList<ImageItem> datalist) {
		this.context = context;
		// Filling through refresh means a null list leaves the adapter empty rather than failing.
		refresh(datalist);
	}

	public void refresh(ArrayList<ImageItem> datalist) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photos_select_item_layout, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photos_item_image);
			holder.check = convertView.findViewById(R.id.photos_item_check);
			// The holder is kept in the tag so that recycled cells skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = datalist.get(position);
		UniversalImageLoader.getInstance().displayImage(item.getFileName(), holder.image);
		// Visibility is set in both directions because a recycled cell may still show the previous
		// item's check mark.
		holder.check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Caches the image and check-mark views of one cell.
	 */
	class ViewHolder {
		ImageView image;
		View check;
	}
}
