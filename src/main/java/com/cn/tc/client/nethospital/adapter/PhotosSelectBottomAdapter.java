/*
 * Renders the same copied list as PhotosSelectAdapter, but as a strip of fixed-size thumbnails
 * without check marks or a holder.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 底部已选照片条，每项一个缩略图（列表与 PhotosSelectAdapter 相同）。
 */
public class PhotosSelectBottomAdapter extends PhotosSelectAdapter {

	public PhotosSelectBottomAdapter(Context context, ArrayList<ImageItem> datalist) {
		super(context, datalist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// Each thumbnail is 60 dp square, e.g. 120 px at density 2.0.
			int size = (int) (60 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			// Left and right padding is a twentieth of the size, e.g. 6 px on a 120 px thumbnail,
			// so neighbours are spaced 12 px apart.
			image.setPadding(size / 20, 0, size / 20, 0);
		}
		// datalist is the parent's field, filled by its constructor and refresh.
		UniversalImageLoader.getInstance().displayImage(datalist.get(position).getFileName(), image);
		return image;
	}
}
