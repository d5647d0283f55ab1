/*
 * Drives a home screen made of a list of treatment steps and a notice banner that pages itself
 * every few seconds. On first creation, the list is filled from the SQLSubHomeDao cache, or from
 * one empty item if the cache is empty, and a progress dialog is shown. On each resume with a
 * stored user name, the index endpoint is requested, and praseJson replaces the list, writes each
 * item to the DAO and rebuilds the notice pages. Tapping any row fetches step data, picks the
 * first step not yet done, and opens its activity. Returning from that activity opens
 * YinxiuActivity. The handler, currItem and views are shared between the rotation code and the
 * page listener.
 */
package com.cn.tc.client.nethospital.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChuzhenReportActivity;
import com.cn.tc.client.nethospital.activity.FuzhenActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.TreatEndActivity;
import com.cn.tc.client.nethospital.activity.TreatProcessActivity;
import com.cn.tc.client.nethospital.activity.TreatmentPlanActivity;
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.activity.YuyueActivity;
import com.cn.tc.client.nethospital.activity.YuyueRemindActivity;
import com.cn.tc.client.nethospital.activity.YuyueSuccessActivity;
import com.cn.tc.client.nethospital.activity.YuyueWaitActivity;
import com.cn.tc.client.nethospital.adapter.SubHomeAdapter;
import com.cn.tc.client.nethospital.adapter.ViewPagerAdapter;
import com.cn.tc.client.nethospital.custom.CirclePageIndicator;
import com.cn.tc.client.nethospital.dao.SQLSubHomeDao;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.SubHomeItem;
import com.cn.tc.client.nethospital.entity.YinXiuHomeItem;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubHomeFragmentPre_ extends TitleBarFragment {

	/**
	 * Step states that praseYinxiuJson skips when choosing a step; goStepActivity also uses
	 * STATE_DONE to pick success and report screens.
	 */
	public static final int STATE_UNAVAILABLE = 1;
	public static final int STATE_DONE = 10;
	
	private final int INTERVAL_TIME = 5000;// viewpager自动切换时间,毫秒

	/**
	 * Request code for startActivityForResult; onActivityResult reacts only to this code.
	 */
	private final int RESULT_GOTOYINXIUHOME = 1;// 跳转到医美首页

	/**
	 * Kept across onCreateView calls so the inflated layout, adapters and loaded data survive the
	 * fragment view being recreated.
	 */
	private View view;

	private ProgressDialog loadDataProgressDialog;
	private ListView listview;
	private SubHomeAdapter adapter;
	private ArrayList<SubHomeItem> datalist;
	
	private LayoutInflater mInflater;
	private RelativeLayout layoutnotice;
	private ViewPager viewPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	private String global_user_id, name, mobile;
	/**
	 * Index of the next page the handler scrolls to; onResume resets it and onPageSelected
	 * overwrites it.
	 */
	private int currItem = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view must be detached from its old parent first, because Android throws
		// IllegalStateException when a view that already has a parent is added again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Stored for praseNoticeJson, which inflates one page per notice and does nothing
			// while this is null.
			mInflater = inflater;

			view = inflater.inflate(R.layout.sub_homepage_fragment, null);
			initView(view);
			initData();
		}
		return view;
	}

	private void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.notice_viewpager);
		mIndicator = (CirclePageIndicator) view
				.findViewById(R.id.notice_indicator);
		layoutnotice = (RelativeLayout) view
				.findViewById(R.id.sub_home_layout_notice);
		listview = (ListView) view.findViewById(R.id.treat_steps_listView);
		listview.setOnItemClickListener(itemClick);
		loadDataProgressDialog = new ProgressDialog(getActivity());
		loadDataProgressDialog.setMessage(getString(R.string.processing));
	}

	@Override
	public void onResume() {
		super.onResume();

		// 每次重新进入页面，都是从第一幅开始滚动
		currItem = 0;

		// 查询用户信息
		name = SharedPref.getInstance(getActivity()).getSharePrefString(
				"user_name", "");

		// 有用户名时才去请求数据
		if (!TextUtils.isEmpty(name)) {
			// Only name is re-read here; mobile and global_user_id keep the values read once in
			// initData.
			makeRequest();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending rotation messages so the handler stops scrolling the pager once the
		// fragment is destroyed.
		handler.removeMessages(0);
	}

	private void initData() {

		// 查询用户信息
		global_user_id = SharedPref.getInstance(getActivity()).getSharePrefString(
				"global_user_id", "");
		name = SharedPref.getInstance(getActivity()).getSharePrefString(
				"user_name", "");
		mobile = SharedPref.getInstance(getActivity()).getSharePrefString(
				"MOBILE", "");

		datalist = new ArrayList<SubHomeItem>();
		views = new ArrayList<View>();
		adapter = new SubHomeAdapter(getActivity());
		listview.setAdapter(adapter);
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		mIndicator.setViewPager(viewPager);
		// Any page selection, by swipe or by the handler, records the page in currItem and
		// restarts the five second delay from that moment.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				handler.removeMessages(0);
				currItem = arg0;
				handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
			}
		});
		// Page changes from the pager go to mIndicator, which was handed the listener above.
		viewPager.setOnPageChangeListener(mIndicator);

		// The cached list is shown before the network answers; with an empty cache one blank item
		// is added so the list still has a row to tap.
		if (SQLSubHomeDao.getInstance().countof() > 0) {
			datalist.addAll(SQLSubHomeDao.getInstance().getDataList());
		} else {
			SubHomeItem item = new SubHomeItem();
			datalist.add(item);
		}
		refreshUI();

		// Closed by either callback in makeRequest.
		loadDataProgressDialog.show();
	}

	/**
	 * 请求网络，获取首页数据
	 */
	private void makeRequest() {
		// Checked before building the URL; without a mobile no request is made and a toast asks
		// the user to log in again.
		if(TextUtils.isEmpty(mobile)){
			HospitalApplication.showToast("mobile不能为空，请尝试重新登录！");
			return;
		}
		
		String url = HttpParams.getIndexParams(Configuration.HTTP_HOST
				+ RequestMethod.index, global_user_id, name, mobile);
		// Both callbacks close the progress dialog; a failure shows nothing else to the user.
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String response) {
				loadDataProgressDialog.cancel();
				praseJson(response);
			}

			@Override
			public void onResponseFail(String response) {
				loadDataProgressDialog.cancel();
			}
		});
	}

	/**
	 * Parses the index response: DecryptionUtils turns it into JSON, and null gives a network
	 * error toast. A status code of 0 means success, and any other code shows the server's error
	 * message.
	 */
	protected void praseJson(String response) {

		JSONObject jsonObj = DecryptionUtils.transtoObject(response);

		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
			return;
		}

		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
		if (jsonStauts.getStatus_code() == 0) {// 已经获取数据

			if (biz != null) {

				// 公告只有一条时隐藏指示器，多于一条时自动轮播
				JSONArray jsonArrayNotice = biz.optJSONArray("notice");
				// A missing notice array hides the whole banner; a present one, even empty,
				// rebuilds the pages and refreshes both the pager adapter and the indicator.
				if (jsonArrayNotice != null) {
					layoutnotice.setVisibility(View.VISIBLE);
					praseNoticeJson(jsonArrayNotice);
					vpAdapter.refresh(views);
					mIndicator.notifyDataSetChanged();
					// For example, three notices show the indicator and schedule the first
					// rotation tick, while a single notice hides the indicator and starts no
					// rotation.
					if (jsonArrayNotice.length() > 1) {
						mIndicator.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
					} else {
						mIndicator.setVisibility(View.GONE);
					}
				} else {
					layoutnotice.setVisibility(View.GONE);
				}

				// An absent items array leaves the current list untouched. A JSONException partway
				// through keeps the items parsed so far, and refreshUI still runs.
				JSONArray items = biz.optJSONArray("items");
				if (items != null) {
					try {
						datalist.clear();
						for (int i = 0; i < items.length(); i++) {
							SubHomeItem item = new SubHomeItem(items.getJSONObject(i));
							datalist.add(item);
							// Each item from the server is also written to the DAO so the next
							// cold start can show it before the network answers.
							SQLSubHomeDao.getInstance().insert(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					refreshUI();
				}
			}
		} else {
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}

	/**
	 * Builds one inflated page per notice into views, the list the pager adapter and the handler
	 * share. A missing appointmentTime becomes 0 through optLong and is formatted as the epoch in
	 * the device time zone.
	 */
	private void praseNoticeJson(JSONArray jsonArrayNotice) {
		if (mInflater == null) {
			return;
		}

		views.clear();
		try {
			for (int i = 0; i < jsonArrayNotice.length(); i++) {
				JSONObject itemJson = jsonArrayNotice.getJSONObject(i);
				long time = itemJson.optLong("appointmentTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				View v = mInflater.inflate(R.layout.notice_item_layout, null);
				((TextView) v.findViewById(R.id.textview_hispital))
						.setText(itemJson.optString("subHospitalName"));
				((TextView) v.findViewById(R.id.textview_time)).setText(sdf
						.format(new Date(time)));
				((TextView) v.findViewById(R.id.textview_content))
						.setText(itemJson.optString("appointmentContent"));
				views.add(v);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private void refreshUI() {
		adapter.refresh(datalist);
	}

	/**
	 * Maps a step id and its state to a screen. For example, step 2 with state 3 opens
	 * YuyueRemindActivity, step 2 with state 10 opens ChuzhenReportActivity, and any unlisted step
	 * id opens TreatEndActivity. A null item, which comes from an empty step array, opens nothing.
	 */
	protected void goStepActivity(YinXiuHomeItem item) {

		if (item == null || getActivity() == null) {
			return;
		}

		Class<?> go;
		switch (item.getStep_id()) {
		case 1:// 在线预约
			if (item.getState() == STATE_DONE) {// 预约成功
				go = YuyueSuccessActivity.class;
			} else {
				go = YuyueActivity.class;
			}
			break;
		case 2:// 初诊诊断
			if (item.getState() == STATE_DONE) {// 检测完成
				go = ChuzhenReportActivity.class;
			} else if (item.getState() == 2) {//等待进行术前检测预约
				go = YuyueWaitActivity.class;
			} else if (item.getState() == 3) {//术前检测预约提醒
				go = YuyueRemindActivity.class;
			}  else {
				go = ChuzhenReportActivity.class;
			}
			break;
		case 3:// 治疗方案
			go = TreatmentPlanActivity.class;
			break;
		case 4:// 治疗过程
			go = TreatProcessActivity.class;
			break;
		case 5:// 复诊咨询
			go = FuzhenActivity.class;
			break;
		case 6:// 治疗结束

			go = TreatEndActivity.class;
			break;
		default:
			go = TreatEndActivity.class;
			break;
		}

		Intent intent = new Intent(getActivity(), go);
		// Started for a result so that coming back from any step screen leads through
		// onActivityResult.
		startActivityForResult(intent, RESULT_GOTOYINXIUHOME);
	}
	
	/**
	 * Requires global_user_id and re-reads the user name before building the request; a failed
	 * request is ignored silently.
	 */
	private void goStepRequest(){
		if(TextUtils.isEmpty(global_user_id)){
			HospitalApplication.showToast("global_user_id不能为空，请尝试重新登录！");
			return;
		}
		
		name = SharedPref.getInstance(getActivity()).getSharePrefString(
				"user_name", "");
		String url = HttpParams.getHiBeautyIndexParams(Configuration.HTTP_HOST
				+ RequestMethod.hibeauty_index, global_user_id, name, mobile);
		RequestUtils.CreateGetRequest(getActivity(), url,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						praseYinxiuJson(response);						
					}

					@Override
					public void onResponseFail(String response) {
					}
				});
	}
	
	/**
	 * The raw response is saved under yinxiu_home_json before the steps are examined.
	 */
	protected void praseYinxiuJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);

		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
			return;
		}

		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JSONArray biz = JsonUtils.getBIZOBJ_JSONArray(jsonObj);

		if (jsonStauts.getStatus_code() == 0) {// 已经获取数据

			if (biz != null) {
				try {
					// 保存
					SharedPref.getInstance(getActivity()).putSharePrefString(
							"yinxiu_home_json", response);
					YinXiuHomeItem item = null;
					// Stops at the first step whose state is neither done nor unavailable. For
					// example, states 10, 1, 2 stop at the third step. If every step is skipped,
					// item is left as the last step and that step is opened.
					for (int i = 0; i < biz.length(); i++) {
						item = new YinXiuHomeItem(biz.getJSONObject(i));
						if (item.getState() == STATE_DONE
								|| item.getState() == STATE_UNAVAILABLE) {// 当前步骤已完成，则去下一步
							continue;
						}
						break;
					}
					goStepActivity(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}

	/**
	 * The row position is ignored: every row triggers the same step request, gated by
	 * Utils.checkTime().
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,
				long arg3) {
			if (Utils.checkTime()) {
				goStepRequest();
			}	
		}
	};
	
	/**
	 * Each message 0 advances the banner and schedules the next one, so rotation continues until
	 * the messages are removed. With one page or none, the chain stops.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(views.size() > 1){
				// The page index wraps by modulo; for example, currItem 3 with 3 pages scrolls to
				// page 0 and leaves currItem at 4.
				viewPager.setCurrentItem(currItem++ % views.size(), true);// 实现切换页面时滚动
				handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
			}
		}
	};

	@Override
	protected void onClickTitleLeft() {
		
	}

	@Override
	protected void onClickTitleRight() {
		
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.nethospital);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right) {
		// Both title buttons are hidden, which is why the left and right click handlers are empty.
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the request code is checked, so YinxiuActivity opens whatever result code the step
		// screen returned.
		switch (requestCode) {
		case RESULT_GOTOYINXIUHOME:
			Intent intent = new Intent(getActivity() ,YinxiuActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
