/*
 * Fetches the signed-in user's treatment plan from the server and shows when it was created.
 * onCreate binds the views and reads the user name and mobile from SharedPref. It then sends a GET
 * request whose success callback passes the body to praseJson. praseJson enables the plan button
 * and fills the time only when the status code is 0 and a business object is present, and it
 * caches the raw response under "treatment_plan_json". Tapping the enabled button opens
 * ZhengjiActivity.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;

import org.json.JSONObject;

/**
 * 治疗方案
 */
public class TreatmentPlanActivity extends TitleBarActivity {

	/**
	 * Read from SharedPref in initData and used only to build the request URL.
	 */
	private String mobile, name;// 用户账户 姓名
	private TextView timeTxt;// 创建时间
	private Button planBtn;// 方案按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treatment_plan_activity);
		initView();
		initData();
		// Must run after initData, because the URL is built from the mobile and name read there.
		loadTreatmentPlanParams();
	}

	private void initView() {
		timeTxt = (TextView) findViewById(R.id.treatment_time);
		planBtn = (Button) findViewById(R.id.btn_treatmentplan);
		planBtn.setOnClickListener(this);
	}

	private void initData() {
		name = SharedPref.getInstance(this).getSharePrefString("user_name", "");
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
	}

	private void loadTreatmentPlanParams() {
		String url = HttpParams.getTreatmentPlanParams(
				Configuration.HTTP_HOST + RequestMethod.loadTreatmentPlan,
				mobile, name);
		// The failure callback is empty, so a failed request leaves the button and time text as
		// the layout set them, with no message.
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

	private void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		// A null result from transtoObject is treated as a network problem; only a toast is shown
		// and nothing is cached.
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(
					R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				// A success status without a business object changes nothing on screen and writes
				// nothing to the cache.
				if (biz != null) {
					planBtn.setEnabled(true);
					timeTxt.setText(biz.optString("planCreateTime"));
					// The whole raw response string is stored, not just the biz object, and only
					// on status 0 with a non-null biz.
					SharedPref.getInstance(this).putSharePrefString(
							"treatment_plan_json", response);
				}
			} else {
				// A non-zero status shows the server's error message and leaves the button and
				// time unchanged.
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_treatmentplan: {
			Intent intent = new Intent(this, ZhengjiActivity.class);
			startActivity(intent);
		}
			break;

		default:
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
	protected String getTitleText() {
		return getString(R.string.treatment_plan);
	}

	@Override
	protected void onClickTitleTextRight() {

	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {

	}
}
