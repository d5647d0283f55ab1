/*
 * Backs a list of patients, one row per ExistingPatientsItem showing its name in an inflated row
 * layout. refresh copies the given list into the adapter's own list and notifies the list view.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.ExistingPatientsItem;

import java.util.ArrayList;

/**
 * 就诊人列表，每行显示姓名。
 */
public class PatientListAdapter extends BaseAdapter {

	private ArrayList<ExistingPatientsItem> datalist = new ArrayList<ExistingPatientsItem>();
	private Context context;

	public PatientListAdapter(Context context) {
		this.context = context;
	}

	public void refresh(ArrayList<ExistingPatientsItem> datalist) {
		// A null list is ignored and the previous rows stay.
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
		// The id is just the position, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row gets the parent's
			// layout params and the list view adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_list_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.patient_item_name)).setText(datalist.get(position).getName());
		return convertView;
	}
}
