/*
 * Lets the user book a home appointment by choosing a time and a region, typing a street address,
 * and posting them to the server. Stored city code, area code, address detail, mobile and user
 * name are read from shared preferences at start to prefill the form. One PopupWindow is shared by
 * a city wheel and a time wheel, whose callbacks write back into the text fields. The title bar's
 * right text validates the form and sends the request. On status code 0 the region and address are
 * saved back to preferences and the success screen replaces this one.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.CityWheelView;
import com.cn.tc.client.nethospital.custom.TimeWheelView;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 预约界面
 *
 */
public class YuyueActivity extends TitleBarActivity {
	/**
	 * edtAddrH holds the region picked on the wheel; edtAddrL holds the free-text street address.
	 */
	private EditText edtDate, edtAddrH, edtAddrL; // 日期和地址
	private PopupWindow morePopupWindow;
	private CityWheelView wheelview;
	private TimeWheelView wheelviewtime;
	private CityData province, city, district;
	private AlertDialog wheelDialog;
	/**
	 * citycode comes from preferences or the city wheel callback; areacode is taken from the wheel
	 * again at submit time.
	 */
	private String citycode, areacode, areadetail, mobile, global_user_id,
			user_name;
	private String title;
	private View mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_fragment);
		// initView must run first because initData writes into the EditTexts. initPopView must run
		// before refreshUI, which reads both wheels.
		initView();
		initData();
		initPopView();
		refreshUI();
	}

	private void initData() {
		citycode = SharedPref.getInstance(this).getSharePrefString(
				"CITY_CODE", "");
		areacode = SharedPref.getInstance(this).getSharePrefString(
				"AREA_CODE", "");
		areadetail = SharedPref.getInstance(this).getSharePrefString(
				"AREA_DETAIL", "");
		mobile = SharedPref.getInstance(this).getSharePrefString(
				"MOBILE", "");
		user_name = SharedPref.getInstance(this).getSharePrefString(
				"user_name", "");
		global_user_id = SharedPref.getInstance(this).getSharePrefString(
				"global_user_id", "");

		// This is a first fill with the raw codes joined together. refreshUI replaces it with
		// readable names when the city wheel can resolve them.
		edtAddrH.setText(citycode + areacode);
		edtAddrL.setText(areadetail);
		// Read from the launching intent's "title" extra and returned by getTitleText for the
		// title bar.
		title = getIntent().getExtras().getString("title");
	}

	private void initView() {
		mainLayout = findViewById(R.id.yuyue_main_layout);
		edtDate = (EditText) findViewById(R.id.yuyue_edittext_date);
		edtAddrH = (EditText) findViewById(R.id.yuyue_edittext_highlevel);
		edtAddrL = (EditText) findViewById(R.id.yuyue_edittext_lowlevel);

		// Both each EditText and its enclosing layout are wired to this activity, so tapping
		// either one reaches the same onClick case.
		edtDate.setOnClickListener(this);
		edtAddrH.setOnClickListener(this);
		edtAddrL.setOnClickListener(this);

		findViewById(R.id.yuyue_layout_highlevel).setOnClickListener(this);
		findViewById(R.id.yuyue_layout_lowlevel).setOnClickListener(this);
		findViewById(R.id.yuyue_layout_date).setOnClickListener(this);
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
		return title;
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("提交");
	}

	@Override
	protected void onClickTitleTextRight() {
		// The checks run in order; the first empty field shows a toast and stops the submit.
		if (TextUtils.isEmpty(edtDate.getText().toString())) {
			HospitalApplication.showToast("时间不能为空！");
			return;
		}
		if (TextUtils.isEmpty(edtAddrH.getText().toString())) {
			HospitalApplication.showToast("区域不能为空！");
			return;
		}
		if (TextUtils.isEmpty(edtAddrL.getText().toString())) {
			HospitalApplication.showToast("地址不能为空！");
			return;
		}
		// The wheel's selected time in milliseconds must be strictly after now, so a time equal to
		// the current instant is also rejected.
		if (wheelviewtime.getTimeMilli() <= System.currentTimeMillis()) {
			HospitalApplication.showToast("预约时间不能比当前时间早！");
			return;
		}

		// The request is sent only when Utils.checkTime() returns true; otherwise this click does
		// nothing more.
		if (Utils.checkTime()) {
			doYuyue();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yuyue_layout_date:
		case R.id.yuyue_edittext_date:
			// The keyboard is hidden so it does not cover the wheel popup shown from the bottom.
			showInputMethod(false);
			showWheelTimeDialog();
			break;
		case R.id.yuyue_layout_highlevel:
		case R.id.yuyue_edittext_highlevel:
			showInputMethod(false);
			showWheelDialog();
			break;
		// The address field stays typeable; a tap only moves the cursor to the end of the existing
		// text.
		case R.id.yuyue_edittext_lowlevel:
			edtAddrL.setSelection(edtAddrL.length());
			break;
		default:
			break;
		}
	}

	/**
	 * 预约
	 */
	private void doYuyue() {
		// areacode becomes the current district's code from the city wheel, or "0" when the wheel
		// has no district. The failure callback is empty, so a failed request shows nothing here.
		areadetail = edtAddrL.getText().toString();
		CityData districtData = wheelview.getCurrDistrict();
		areacode = districtData == null ? "0" : districtData.getCode();
		String url = Configuration.HTTP_HOST + RequestMethod.loadYuyue;
		Map<String, String> params = HttpParams.getYuyueResult(mobile, user_name, "", citycode, areacode,
				edtAddrH.getText().toString(), areadetail, edtDate.getText().toString(), "", "");
		RequestUtils.CreatePostRequest(this, url, params, new RequestResultListener() {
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
		// A null object from transtoObject gives a network-error toast. Status 0 saves the
		// location and opens the success screen. Any other status shows the server's error_msg.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				// The location is saved before finish so the next booking opens prefilled with
				// this region and address.
				writeLocal();
				Intent intent = new Intent(this, YuyueSuccessActivity.class);
				startActivity(intent);
				finish();
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	private void writeLocal() {
		// Only the location values are written; mobile and user name stay as they were read.
		SharedPref.getInstance(this).putSharePrefString("CITY_CODE",
				citycode);
		SharedPref.getInstance(this).putSharePrefString("AREA_CODE",
				areacode);
		SharedPref.getInstance(this).putSharePrefString("AREA_DETAIL",
				areadetail);
	}

	private void showWheelDialog() {
		// windowAlpha(this, true) pairs with the false call in the popup's dismiss listener.
		Utils.windowAlpha(this, true);
		// The wheel is positioned at the current citycode, which the city callback may already
		// have updated.
		wheelview.initPos(citycode);
		// The single popup's content is swapped on each show, so only one wheel is visible at a
		// time.
		morePopupWindow.setContentView(wheelview);
		morePopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showWheelTimeDialog() {
		Utils.windowAlpha(this, true);
		// The time wheel starts from whatever text the date field currently holds.
		wheelviewtime.initPos(edtDate.getText().toString());
		morePopupWindow.setContentView(wheelviewtime);
		morePopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	private void initPopView() {
		// Choosing a city writes the display text and updates citycode immediately. areacode is
		// left alone until doYuyue reads the district.
		wheelview = CityWheelView.getInstance(this, false,
				new CallbackListener() {

					@Override
					public void callback(Object param) {

						edtAddrH.setText(param.toString());
						citycode = wheelview.getCurrCity().getCode();
					}
				});

		// The picked time is copied into the date field as text; submit later re-reads the wheel's
		// millisecond value.
		wheelviewtime = new TimeWheelView(this, new CallbackListener() {

			@Override
			public void callback(Object param) {
				edtDate.setText(param.toString());
			}
		});
		initPopWindow();
	}

	private void initPopWindow() {
		// The popup is built once.
		if (morePopupWindow == null) {
			// The popup is created with the time wheel as its first content. Each show method
			// replaces that content. A background drawable is set together with outside-touchable,
			// so touching outside the popup dismisses it.
			morePopupWindow = new PopupWindow(wheelviewtime, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopupWindow.setFocusable(true);
			morePopupWindow.setOutsideTouchable(true);
			morePopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					Utils.windowAlpha(YuyueActivity.this, false);
				}
			});
		}
	}

	private void refreshUI() {
		// The method returns early when no city code is stored or when the wheel cannot resolve
		// all three levels. In those cases the date field is not prefilled either. Otherwise
		// edtAddrH becomes "province city district" joined by spaces.
		if (TextUtils.isEmpty(citycode)) {
			return;
		}
		province = wheelview.getCurrProvice();
		city = wheelview.getCurrCity();
		district = wheelview.getCurrDistrict();
		if (city == null || district == null || province == null) {
			return;
		}

		StringBuilder str = new StringBuilder();
		if (province != null) {
			str.append(province.getName() + " ");
		}
		if (city != null) {
			str.append(city.getName() + " ");
		}
		if (district != null) {
			str.append(district.getName());
		}

		edtAddrH.setText(str);
		edtAddrL.setText(areadetail);
		edtDate.setText(wheelviewtime.getTime());
	}

	/**
	 * Both branches use edtAddrL: true asks for the keyboard on it, and false hides the keyboard
	 * using its window token.
	 */
	private void showInputMethod(boolean toshow) {
		if (toshow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtAddrL, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtAddrL.getWindowToken(), 0);
		}
	}
}
