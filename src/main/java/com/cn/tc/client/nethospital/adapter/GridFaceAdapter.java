/*
 * Shows a grid of face images from an array of drawable resource ids, where the position in the
 * grid is the index in the array.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 表情网格：每格一个表情图片，位置即 IFace 里的下标。
 */
public class GridFaceAdapter extends BaseAdapter {

	private Context context;
	private int[] faces;

	public GridFaceAdapter(Context context, int[] faces) {
		this.context = context;
		// The array is stored by reference, so changing it afterwards changes what later calls to
		// getView show.
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces.length;
	}

	@Override
	public Object getItem(int position) {
		return faces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// Each cell is 40 dp square, e.g. 80 px at density 2.0.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			// A fifth of the size as padding on every side, e.g. 16 px around an 80 px cell,
			// leaving 48 px for the image.
			image.setPadding(size / 5, size / 5, size / 5, size / 5);
		}
		// Set on every call, so a recycled cell always shows the face for its current position.
		image.setImageResource(faces[position]);
		return image;
	}
}
