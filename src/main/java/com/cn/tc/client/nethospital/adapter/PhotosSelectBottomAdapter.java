package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 底部已选照片条，每项一个缩略图。
 */
public class PhotosSelectBottomAdapter extends BaseAdapter {

	private ArrayList<ImageItem> datalist = new ArrayList<ImageItem>();
	private Context context;

	public PhotosSelectBottomAdapter(Context context, ArrayList<ImageItem> datalist) {
		this.context = context;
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
		ImageView image = (ImageView) convertView;
		if (image == null) {
			int size = (int) (60 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			image.setPadding(size / 20, 0, size / 20, 0);
		}
		UniversalImageLoader.getInstance().displayImage(datalist.get(position).getFileName(), image);
		return image;
	}
}
