/*
 * Shows a block of plain text, a list of item rows, or both, inside a vertical container, and
 * shows a centred "no data" hint when both are absent. Data arrives through the two setData
 * overloads, and refreshUI draws it. onCreateView inflates the layout once and calls refreshUI on
 * every call. Neither setter redraws by itself, so callers must call refreshUI afterwards.
 * refreshUI does nothing until onCreateView has found the container.
 */
package com.cn.tc.client.nethospital.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.EMediaItem;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class EMediaFragment extends Fragment {
	private View mainview;
	private LinearLayout mainlayout;
	private LayoutInflater mInflater;
	private ArrayList<EMediaItem> datalist;
	private String text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so it is detached from its old
		// parent before being returned again, since a view can belong to only one parent.
		if (null != mainview) {
			// if mainView already have parent just remove mainView
			ViewGroup parent = (ViewGroup) mainview.getParent();
			if (null != parent) {
				parent.removeView(mainview);
			}

		} else {
			mInflater = inflater;
			mainview = inflater.inflate(R.layout.emedia_fragment, null);
			mainlayout = (LinearLayout) mainview
					.findViewById(R.id.emedia_fragment_layout);
		}
		refreshUI();
		return mainview;
	}

	public void setData(String text) {
		// Wrapping the argument in new String throws a NullPointerException for null, so this
		// overload cannot clear the text.
		this.text = new String(text);
	}

	public void setData(ArrayList<EMediaItem> list) {
		this.datalist = list;
	}

	public void refreshUI() {
		if (mainlayout != null) {
			// Clearing first lets refreshUI be called repeatedly without stacking duplicate rows.
			mainlayout.removeAllViews();

			// The hint replaces everything only when both sources are empty. For example, text ""
			// with a list of size 0 gives the hint, while text "" with one item gives one row.
			if (TextUtils.isEmpty(text) && (datalist == null || datalist.size() <= 0)) {
				addNoDataView();
				return;
			}
			if (!TextUtils.isEmpty(text)) {
				TextView tv = new TextView(getActivity());
				tv.setPadding(10, 10, 10, 10);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setText(text);
				mainlayout.addView(tv);
			}

			// mInflater is set in the same branch that sets mainlayout, so past the outer check it
			// is normally present; the extra check only guards the row inflation.
			if (datalist != null && mInflater != null) {
				for (EMediaItem item : datalist) {
					View view = mInflater
							.inflate(R.layout.emedia_fragment_item, null);
					TextView emedia_remark_txt = (TextView) view
							.findViewById(R.id.emedia_remark_txt);
					TextView emedia_upper_left_txt = (TextView) view
							.findViewById(R.id.emedia_upper_left_txt);
					TextView emedia_upper_right_txt = (TextView) view
							.findViewById(R.id.emedia_upper_right_txt);
					TextView emedia_lower_left_txt = (TextView) view
							.findViewById(R.id.emedia_lower_left_txt);
					TextView emedia_lower_right_txt = (TextView) view
							.findViewById(R.id.emedia_lower_right_txt);
					emedia_remark_txt.setText(item.getRemark());
					emedia_upper_left_txt.setText(item.getUpperLeftTooth());
					emedia_upper_right_txt.setText(item.getUpperRightTooth());
					emedia_lower_left_txt.setText(item.getLowerLeftTooth());
					emedia_lower_right_txt.setText(item.getLowerRightTooth());
					mainlayout.addView(view);
				}
			}
		}
	}

	/**
	 * Called only from refreshUI after its mainlayout null check, which this method depends on.
	 */
	private void addNoDataView() {
		TextView noDataTxt = new TextView(getActivity());
		noDataTxt.setPadding(10, 10, 10, 10);
		noDataTxt.setTextColor(getResources().getColor(R.color.grey));
		noDataTxt.setText(R.string.no_data_hint);
		noDataTxt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		noDataTxt.setGravity(Gravity.CENTER);
		mainlayout.addView(noDataTxt);
	}
}
