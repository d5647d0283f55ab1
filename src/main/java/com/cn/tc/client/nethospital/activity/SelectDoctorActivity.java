/*
 * Shows a paged list of doctors for the city code kept in preferences. onCreate builds the views,
 * creates the empty list and then requests page 1. Each response is parsed into datalist, which is
 * cleared only when page is 1, and the whole list is then handed to the adapter. Pulling up works
 * out the next page from how many items are already held and requests it. Tapping a row opens
 * QuickYuyueActivity with that DoctorItem, and the right title button opens MapDoctorActivity.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.SelectDoctorAdapter;
import com.cn.tc.client.nethospital.custom.PullToRefreshBase;
import com.cn.tc.client.nethospital.custom.PullToRefreshListView;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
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

public class SelectDoctorActivity extends TitleBarActivity{
	private TextView nodataTxt;
	private ListView listView;
	/**
	 * Holds every doctor loaded so far, in request order; the adapter is refreshed from this same
	 * list after each successful response.
	 */
	private ArrayList<DoctorItem> datalist;
	private SelectDoctorAdapter adapter;
	/**
	 * 1-based page number sent with each request; the value 1 also tells praseJson to drop earlier
	 * rows before appending.
	 */
	private int page = 1;
	private int pagesize = 10;
	private String city_code;
	private PullToRefreshListView mPullListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_doctor_activity);
		initView();
		// initData must run before loadDoctorDatalist, because the request reads city_code and the
		// response is appended to datalist.
		initData();
		loadDoctorDatalist();
	}
	private void initView() {
		nodataTxt = (TextView) findViewById(R.id.no_doctor_txt);
		mPullListView=(PullToRefreshListView) findViewById(R.id.select_doctor_listView);
		// Only pull-up loading is enabled, so onPullDownToRefresh is never needed and stays empty.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		listView = mPullListView.getRefreshableView();
		adapter = new SelectDoctorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(SelectDoctorActivity.this,QuickYuyueActivity.class);
				// The position indexes the adapter's rows, which come from datalist; the
				// DoctorItem itself travels as the intent extra "doctor".
				DoctorItem selectedDoctor = (DoctorItem)adapter.getItem(position);
				i.putExtra("doctor", selectedDoctor);
				startActivity(i);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// Rounds datalist.size() up to whole pages: with pagesize 10, 20 items give
			// (20+9)/10+1 = 3, and 25 items give (25+9)/10+1 = 4.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// next page after the pages already loaded
				page = (datalist.size()+pagesize-1)/pagesize + 1;
				loadDoctorDatalist();
			}
		});
	}
	private void initData() {
		datalist=new ArrayList<DoctorItem>();
		// Falls back to an empty string when no city code has been stored, and that value is sent
		// as-is.
		city_code = SharedPref.getInstance(this).getSharePrefString("CITY_CODE","");
	}
	private void loadDoctorDatalist(){
		String url = HttpParams.getDoctorlistParams(Configuration.HTTP_HOST + RequestMethod.hibeauty_doctors,
				"", city_code,page,pagesize);
		RequestUtils.CreateGetRequest(SelectDoctorActivity.this,url, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
				// The pull-up indicator is closed on success and on failure alike, so the user can
				// pull again after either outcome.
				mPullListView.onPullUpRefreshComplete();
			}
			@Override
			public void onResponseFail(String response) {
				mPullListView.onPullUpRefreshComplete();
			}
		});
	}
	protected void praseJson(String response) {
		// A null object means the response could not be turned into JSON; the user gets a toast,
		// the list stays as it was, and the indicator is still closed by the caller.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
			return;
		}
		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JSONArray biz = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
		if(jsonStauts.getStatus_code() == 0){
			if(biz!=null){
				// Only the first page replaces the list; later pages append, so rows accumulate as
				// the user pulls up.
				if(page == 1){
					datalist.clear();
				}
				for(int i = 0;i<biz.length();i++){
					// An element that fails to parse is skipped with a stack trace, and the rest
					// of the page is still added.
					try {
						DoctorItem data = new DoctorItem(biz.getJSONObject(i));
						datalist.add(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs even when the array is null, so the empty-list text reflects whatever datalist
			// already holds.
			refreshUI();
		}else{
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}
	protected void refreshUI() {
		if(datalist.size()<=0){
			nodataTxt.setVisibility(View.VISIBLE);
		}else{
			nodataTxt.setVisibility(View.GONE);
		}
		adapter.refresh(datalist);
	}
	@Override
	protected void onClickTitleLeft() {
		finish();
	}
	@Override
	protected void onClickTitleRight() {
		Intent i = new Intent(SelectDoctorActivity.this, MapDoctorActivity.class);
		startActivity(i);
	}
	@Override
	protected void onClickTitleTextRight() {
	}
	@Override
	protected String getTitleText() {
		return getString(R.string.select_doctor);
	}
	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.map_icon);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
