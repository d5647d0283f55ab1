/*
 * Shows a list of doctors, one row each with a round avatar, team, name, title, hospital,
 * department and short introduction. Rows come from refresh, which copies the caller's list into
 * the adapter's own list and redraws. Until then the list is empty and getCount returns zero.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.CircularImage;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.ArrayList;

public class SelectDoctorAdapter extends BaseAdapter {

	private ArrayList<DoctorItem> datalist = new ArrayList<DoctorItem>();
	private Context context;
	/**
	 * Holds the doctor of the most recently bound row. getView overwrites it before reading it, so
	 * between calls it just holds that last row.
	 */
	private DoctorItem item;

	/**
	 * A null argument is ignored and the current rows stay shown. Otherwise the elements are
	 * copied into the adapter's own list, so later edits to the caller's list need another refresh
	 * to appear.
	 */
	public void refresh(ArrayList<DoctorItem> datalist) {
		if (datalist != null) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
			this.notifyDataSetChanged();
		}
	}

	public SelectDoctorAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datalist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		item = datalist.get(position);
		ViewHolder viewHolder = null;
		// Child views are looked up once when the row is inflated and cached in the holder, which
		// is stored as the view's tag. A recycled row reuses that holder instead of searching
		// again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_doctor_item_layout, null);

			viewHolder.headView = (CircularImage) convertView
					.findViewById(R.id.doctor_image);
			viewHolder.team = (TextView) convertView.findViewById(R.id.team);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.post = (TextView) convertView.findViewById(R.id.post);
			viewHolder.hospital = (TextView) convertView
					.findViewById(R.id.hospital);
			viewHolder.department = (TextView) convertView
					.findViewById(R.id.department);
			viewHolder.introduction = (TextView) convertView
					.findViewById(R.id.doctor_introduction);
			viewHolder.btnYuyue = (TextView) convertView
					.findViewById(R.id.btn_yuyue);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar URL first goes through Utils.getSmallHeadUrl, and the loader then fetches the
		// result into the round image.
		UniversalImageLoader.getInstance().displayImage(
				Utils.getSmallHeadUrl(item.getAvtar()), viewHolder.headView);
		viewHolder.team.setText(item.getTeam());
		viewHolder.name.setText(item.getName());
		viewHolder.post.setText(item.getPost());
		viewHolder.hospital.setText(item.getHospital_name());
		viewHolder.department.setText(item.getDepartment());
		// The introduction is shown after a fixed label prefix, so an empty introduction still
		// displays the label.
		viewHolder.introduction.setText("简介：" + item.getIntro());

		return convertView;
	}

	/**
	 * Holds one doctor row's child views, filled once at inflate time and read back from the row's
	 * tag on reuse.
	 */
	class ViewHolder {

		CircularImage headView;

		TextView team;

		TextView name;

		TextView post;

		TextView hospital;

		TextView department;

		TextView btnYuyue;

		TextView introduction;
	}
}
