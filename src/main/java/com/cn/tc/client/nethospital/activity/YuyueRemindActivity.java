/*
 * Shows the user's upcoming appointment time and hospital and opens a map at the hospital's
 * coordinates. On start it first renders the last good response cached under "yuyue_remind_json",
 * then requests a fresh one by mobile number. praseJson handles both the cached string and the
 * live response. The latitude and longitude fields are shared between parsing and the map button
 * click.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 约诊提醒界面
 * 
 */
public class YuyueRemindActivity extends TitleBarActivity {

	private Button viewmapBtn;

	/**
	 * These are set by praseJson and passed to MapActivity on click; they stay 0.0 until a
	 * response with a biz object is parsed.
	 */
	private double latitude;
	private double longitude;
	private TextView textview_time;
	private TextView textview_hospital;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_reminder_activity);
		initView();
		// The cached result is drawn before the network call, so the screen has content while the
		// request is in flight.
		initData();
		makeRequest();
	}

	private void initData() {
		String json = SharedPref.getInstance(this).getSharePrefString(
				"yuyue_remind_json", "");
		if (!TextUtils.isEmpty(json)) {
			// With a cache present the button is enabled before parsing; without one it stays
			// disabled until a live status-0 response arrives.
			viewmapBtn.setEnabled(true);
			praseJson(json);
		} else {
			viewmapBtn.setEnabled(false);
		}
	}

	private void initView() {
		textview_time = (TextView) findViewById(R.id.textview_time);
		textview_hospital = (TextView) findViewById(R.id.textview_hospital);
		viewmapBtn = (Button) findViewById(R.id.btn_viewmap);
		viewmapBtn.setOnClickListener(this);
	}

	private void makeRequest() {
		String mobile = SharedPref.getInstance(this).getSharePrefString(
				"MOBILE", "");
		// The mobile number is built into the GET URL. The empty failure callback leaves any
		// cached content on screen.
		String url = HttpParams.getAppointmentWarningParams(Configuration.HTTP_HOST
				+ RequestMethod.appointmentWarning, mobile);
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
			// A response that transtoObject cannot turn into an object shows the no-network
			// string. This also applies to a cached string that fails to parse.
			HospitalApplication.showToast(getResources().getString(
					R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				// A status 0 response with no biz object changes nothing on screen and does not
				// overwrite the cache.
				if (biz == null) {
					return;
				} 
				
				// appointmentTime is epoch milliseconds, formatted in the device time zone. A
				// missing key gives 0 from optLong, which formats as 1970-01-01 00:00 in UTC.
				long time = biz.optLong("appointmentTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				textview_time.setText(sdf.format(new Date(time)));
				textview_hospital.setText(biz.optString("subHospitalName"));
				// optDouble yields NaN when a key is absent, and that NaN is what MapActivity
				// would receive.
				latitude = biz.optDouble("latitude");
				longitude = biz.optDouble("longitude");
				viewmapBtn.setEnabled(true);
				// The raw response string is cached, not the parsed fields, so the next launch
				// re-parses it. Parsing the cache itself rewrites the same string.
				SharedPref.getInstance(this).putSharePrefString(
						"yuyue_remind_json", response);
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.btn_viewmap:
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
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
		return "约诊提醒";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onClickTitleTextRight() {

	}

}
