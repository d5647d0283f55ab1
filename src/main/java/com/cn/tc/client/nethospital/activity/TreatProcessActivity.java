/*
 * Loads the treatment steps for the user, found by the mobile number and name stored in
 * preferences, and lists them, or shows an empty-list text when none come back. Control flows from
 * onCreate to initView, then initData, then the request, then praseJson, getData and refreshUI.
 * The list is replaced on each response, not appended to. A button opens EMedicalRecordActivity.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class TreatProcessActivity extends TitleBarActivity{
	private Button view_record;
	private ListView listview;
	private ArrayList<ZhiliaoItem> datalist;
	private ZhiliaoAdapter adapter;
	private TextView nodtaTextView;
	private String mobile;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treat_process_activity);
		initView();
		// initData follows initView because it attaches the adapter to the list view found there
		// and then starts the request.
		initData();
	}

	private void initView() {
		view_record = (Button) findViewById(R.id.btn_viewRecord);
		view_record.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.treat_steps_listView);
		nodtaTextView = (TextView) findViewById(R.id.no_data_txt);
	}

	private void initData() {
		// Both lookup values default to empty strings when not stored, and are sent as-is.
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		name = SharedPref.getInstance(this).getSharePrefString("user_name", "");
		datalist = new ArrayList<ZhiliaoItem>();
		adapter = new ZhiliaoAdapter(this);
		// The adapter is attached while empty; rows appear only after refreshUI passes it the
		// parsed list.
		listview.setAdapter(adapter);
		loadTreatProcessData();
	}
	
	private void loadTreatProcessData(){
		String url = HttpParams.getTreatmentProcess(Configuration.HTTP_HOST + RequestMethod.loadTreatmentProcess,
				mobile, name);
		RequestUtils.CreateGetRequest(TreatProcessActivity.this,url, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}
			@Override
			public void onResponseFail(String response) {
			}
		});
	}
	
	private void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
			return;
		}
		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JSONArray jsonArr = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
		if(jsonStauts.getStatus_code() == 0){
			// Steps are parsed and shown only for status 0; any other status shows the server's
			// error message and leaves the list as it was.
			getData(jsonArr);
			refreshUI();
		}else{
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}
	
	private void getData(JSONArray array) {
		// Clearing first means each response replaces the earlier steps instead of adding to them.
		datalist.clear();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// An element that fails to parse is skipped: an array of 5 with one bad element gives
			// 4 rows.
			try {
				ZhiliaoItem zhiliao = new ZhiliaoItem(array.getJSONObject(i));
				datalist.add(zhiliao);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void refreshUI(){
		// The empty-list text is shown when no step was parsed, including when every element
		// failed.
		if(datalist.size()<=0){
			nodtaTextView.setVisibility(View.VISIBLE);
		}else{
			nodtaTextView.setVisibility(View.GONE);
		}
		adapter.refresh(datalist);
	}

	@Override
	public void onClick(View v) {
		// super routes title-bar clicks first; the record button's id falls through to the switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_viewRecord:
			Intent intent = new Intent(this, EMedicalRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}
	@Override
	protected void onClickTitleTextRight() {
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.treatment_process);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
