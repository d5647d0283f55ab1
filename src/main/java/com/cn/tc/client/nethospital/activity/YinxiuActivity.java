/*
 * Lists the user's treatment steps and opens the screen that matches each step's number and state.
 * initData first fills the list from the last response cached under "yinxiu_home_json". onResume
 * then requests a fresh list each time the screen becomes visible, using the user id, name and
 * mobile from SharedPref. praseJson rebuilds datalist from the response array and writes the raw
 * response back to the cache. onItemClick chooses the target activity from step_id and state.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.YinxiuHomeAdapter;
import com.cn.tc.client.nethospital.entity.JSONStatus;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YinxiuActivity extends TitleBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Compared against YinXiuHomeItem.getState(): items in STATE_UNAVAILABLE ignore clicks, and
	 * STATE_DONE sends finished steps to their result screens.
	 */
	public final static int STATE_UNAVAILABLE = 1;
	public static final int STATE_DONE = 10;
	private String global_user_id;
	private ListView listview;
	private YinxiuHomeAdapter adapter;
	private ArrayList<YinXiuHomeItem> datalist;
	private String mobile, name;// 用户账户 姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinxiu_activity);
		initView();
		// initView must run first, because initData sets the adapter on listview and may call
		// praseJson right away.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a step screen reloads the list.
		makeRequest();
	}

	private void initData() {
		global_user_id = SharedPref.getInstance(this).getSharePrefString(
				"global_user_id", "");
		name = SharedPref.getInstance(this).getSharePrefString("user_name", "");
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		datalist = new ArrayList<YinXiuHomeItem>();
		adapter = new YinxiuHomeAdapter(this);
		listview.setAdapter(adapter);
		String json = SharedPref.getInstance(this).getSharePrefString(
				"yinxiu_home_json", "");
		if (!TextUtils.isEmpty(json)) {
			praseJson(json);
		}
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.yinxiu_home_listView);
		listview.setOnItemClickListener(this);
	}

	private void refreshUI() {
		adapter.refresh(datalist);
	}

	private void makeRequest() {
		// Without a user id no request is sent, and a toast asks the user to log in again.
		if (TextUtils.isEmpty(global_user_id)) {
			HospitalApplication.showToast("user_id不能为空，请尝试重新登录！");
			return;
		}
		String url = HttpParams.getHiBeautyIndexParams(
				Configuration.HTTP_HOST + RequestMethod.hibeauty_index,
				global_user_id, name, mobile);

		RequestUtils.CreateGetRequest(this, url, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}

			@Override
			public void onResponseFail(String response) {
			}
		});
	}

	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONArray biz = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
			// A null array or a non-zero status leaves both datalist and the cache unchanged.
			if (biz != null) {
				if (jsonStauts.getStatus_code() == 0) {
					try {
						datalist.clear();
						// Starts at index 1, so an array of length 4 produces items from the
						// objects at indexes 1, 2 and 3.
						for (int i = 1; i < biz.length(); i++) {
							datalist.add(new YinXiuHomeItem(biz.getJSONObject(i)));
						}
						refreshUI();
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse error the cache is overwritten with an empty string, so the
						// next initData shows nothing from it. Items added before the error stay
						// in datalist, but refreshUI is skipped.
						response = "";
					}
					SharedPref.getInstance(this).putSharePrefString(
							"yinxiu_home_json", response);
				}
			}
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
		return getString(R.string.yinxiu);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing unless Utils.checkTime() returns true.
		if (Utils.checkTime()) {
			Class<?> go;
			Bundle bundle;
			YinXiuHomeItem item = datalist.get(position);
			if (item.getState() != STATE_UNAVAILABLE) {
				go = YuyueActivity.class;
				bundle = new Bundle();

				// Step 1 goes to YuyueSuccessActivity when done, otherwise to YuyueActivity with a
				// title. Step 2 goes to ChuzhenReportActivity when done, to YuyueWaitActivity for
				// state 2, to YuyueRemindActivity for state 3, and otherwise to
				// ChuzhenReportActivity. Steps 3 to 6 each have a fixed target. Any other step id
				// keeps the YuyueActivity default; for example, step 2 with state 3 opens
				// YuyueRemindActivity.
				switch (item.getStep_id()) {
				case 1:
					if (item.getState() == STATE_DONE) {
						go = YuyueSuccessActivity.class;
					} else {
						bundle.putString("title", "预约");
						go = YuyueActivity.class;
					}
					break;
				case 2:
					if (item.getState() == STATE_DONE) {
						go = ChuzhenReportActivity.class;
					} else {
						if (item.getState() == 2) {
							go = YuyueWaitActivity.class;
						} else if (item.getState() == 3) {
							go = YuyueRemindActivity.class;
						} else {
							go = ChuzhenReportActivity.class;
						}

					}
					break;
				case 3:
					go = TreatmentPlanActivity.class;
					break;
				case 4:
					go = TreatProcessActivity.class;
					break;
				case 5:
					go = FuzhenActivity.class;
					break;
				case 6:
					go = TreatEndActivity.class;
					break;
				default:
					break;
				}
				Intent intent = new Intent(this, go);
				// The bundle is empty except for an unfinished step 1, which carries the title.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}
