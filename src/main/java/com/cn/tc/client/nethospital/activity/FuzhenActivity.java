/*
 * Fetches a list of items for the logged-in user from the server and shows it in a list, with a
 * no-data label when the list is empty. onCreate binds the views first. initData then reads the
 * stored mobile and name, attaches an empty adapter and starts the GET request. The success
 * callback parses the reply, rebuilds datalist and hands it to the adapter, while a failed request
 * leaves the screen as it is.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.ZhiliaoAdapter;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.ZhiliaoItem;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuzhenActivity extends TitleBarActivity {

	/**
	 * Backing list reused across loads; getData clears it before refilling, so the adapter only
	 * ever receives the latest reply's items.
	 */
	private ArrayList<ZhiliaoItem> datalist;
	private ZhiliaoAdapter adapter;
	private ListView listview;
	private TextView nodtaTextView;
	private String mobile, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuzhen_activity);
		initView();
		initData();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.fuzhen_steps_listView);
		nodtaTextView = (TextView) findViewById(R.id.fuzhen_no_data_txt);
	}

	/**
	 * Must run after initView because the adapter is set on listview here. Mobile and name fall
	 * back to empty strings when nothing is stored, and are sent in the request as such.
	 */
	private void initData() {
		mobile = SharedPref.getInstance(this).getSharePrefString(
				"MOBILE", "");
		name = SharedPref.getInstance(this).getSharePrefString(
				"user_name", "");
		datalist = new ArrayList<ZhiliaoItem>();
		adapter = new ZhiliaoAdapter(this);
		listview.setAdapter(adapter);
		loadFuzhenData();
	}

	private void loadFuzhenData() {
		String url = HttpParams.getFuzhenParams(Configuration.HTTP_HOST
				+ RequestMethod.uploadFuzhen, mobile, name);
		RequestUtils.CreateGetRequest(this, url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String result) {
				praseJson(result);
			}

			@Override
			public void onResponseFail(String errorStr) {

			}
		});
	}

	/**
	 * A reply that cannot be turned into a JSON object shows a network-error toast. A status code
	 * of 0 counts as success and fills the list; any other code shows the server's own error
	 * message and keeps the previous list.
	 */
	private void praseJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONArray jsonArr = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				getData(jsonArr);
				refreshUI();
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	/**
	 * Entries that throw JSONException are logged and skipped, so a reply array of 5 entries with
	 * one malformed entry yields 4 items.
	 */
	private void getData(JSONArray data) {
		datalist.clear();
		int len = data.length();
		for (int i = 0; i < len; i++) {
			try {
				ZhiliaoItem zhiliao = new ZhiliaoItem(data.getJSONObject(i));
				datalist.add(zhiliao);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The adapter is refreshed in both branches, so an empty reply also clears rows left from an
	 * earlier load while the no-data label appears.
	 */
	private void refreshUI() {
		if (datalist.size() <= 0) {
			nodtaTextView.setVisibility(View.VISIBLE);
		} else {
			nodtaTextView.setVisibility(View.GONE);
		}
		adapter.refresh(datalist);
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected String getTitleText() {
		return "复诊";
	}

	@Override
	protected void initTitleBtn(ImageView btn_left, ImageView btn_right,
			TextView btn_txt_right) {
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		btn_txt_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onClickTitleTextRight() {
	}
}
