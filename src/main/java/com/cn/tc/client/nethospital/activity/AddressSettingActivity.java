/*
 * Lets the user set a home address as a province, city and district chosen on a city wheel, plus a
 * typed detail line, and saves it to the server. onCreate wires the views and loads the saved user
 * id and city, area and detail values from shared preferences. It then builds the wheel and its
 * popup and fills the fields from the wheel. A tap on the upper field opens the wheel popup, whose
 * callback writes the chosen text and city code back into the activity. The modify button posts
 * the codes and detail; only a reply with status code 0 writes them to preferences and closes the
 * screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.CityWheelView;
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

import java.util.Map;

import org.json.JSONObject;

//添加家庭地址activity
public class AddressSettingActivity extends TitleBarActivity {

	private Button modifyBtn;
	private TextView highLevTxt;
	private EditText lowLeveltxt;

	private CityWheelView wheelview;
	private AlertDialog wheelDialog;
	private String userid;
	private String citycode;
	private String areacode;
	private String areadetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_setting_activity);
		initView();
		initData();
		// initPopView must run before refreshUI, because refreshUI reads the current province,
		// city and district from the wheel that initPopView creates.
		initPopView();
		refreshUI();
	};

	private void initData() {
		// A missing stored user id falls back to "-1". The three address values fall back to empty
		// strings, and an empty city code stops refreshUI from filling the fields.
		userid = SharedPref.getInstance(this).getSharePrefString(
				"USER_ID", "-1");
		citycode = SharedPref.getInstance(this).getSharePrefString(
				"CITY_CODE", "");
		areacode = SharedPref.getInstance(this).getSharePrefString(
				"AREA_CODE", "");
		areadetail = SharedPref.getInstance(this).getSharePrefString(
				"AREA_DETAIL", "");
	}

	private void initView() {
		modifyBtn = (Button) findViewById(R.id.btn_modify);
		highLevTxt = (TextView) findViewById(R.id.edittext_highlevel);
		lowLeveltxt = (EditText) findViewById(R.id.edittext_lowlevel);

		// The activity itself is the click listener. The upper text field and its enclosing layout
		// both lead to the same case in onClick, so a tap anywhere on that row opens the wheel.
		highLevTxt.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		findViewById(R.id.address_layout_highlevel).setOnClickListener(this);

	}

	private PopupWindow morePopupWindow;

	private void initPopView() {

		CallbackListener wheelDialogListener = new CallbackListener() {
			@Override
			public void callback(Object obj) {
				highLevTxt.setText(obj.toString());
				citycode = wheelview.getCurrCity().getCode();
			}

		};
		wheelview = CityWheelView.getInstance(this, false, wheelDialogListener);
		initPopWindow();

	}

	private void initPopWindow() {
		// The popup is built once and reused, so later calls keep the existing window.
		if (morePopupWindow == null) {
			morePopupWindow = new PopupWindow(wheelview,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			// A background drawable is set together with outside-touchable so that a touch outside
			// the popup dismisses it. Without a background, older platform versions ignore outside
			// touches.
			morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopupWindow.setFocusable(true);
			morePopupWindow.setOutsideTouchable(true);
		}
	}

	private void refreshUI() {
		// Fills the fields only when a city code was saved before. The text joins the names of the
		// wheel's current province, city and district with spaces, e.g. "A B C", and is shown only
		// if all three are non-null.
		if (!TextUtils.isEmpty(citycode)) {
			CityData proCityData = wheelview.getCurrProvice();
			CityData cityCityData = wheelview.getCurrCity();
			CityData districtCityData = wheelview.getCurrDistrict();
			if (cityCityData != null && districtCityData != null
					&& proCityData != null) {
				StringBuilder addressText = new StringBuilder();
				if (proCityData != null) {
					addressText.append(proCityData.getName() + " ");
				}
				if (cityCityData != null) {
					addressText.append(cityCityData.getName() + " ");
				}
				if (districtCityData != null) {
					addressText.append(districtCityData.getName());
				}
				highLevTxt.setText(addressText);
				lowLeveltxt.setText(areadetail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_layout_highlevel:
		case R.id.edittext_highlevel:
			// Closes the soft keyboard opened for the detail field before the bottom-anchored
			// wheel appears.
			showInputMethod(false);
			showWheelDialog();
			break;
		case R.id.btn_modify:
			submit();
			break;
		}

	}

	private void submit() {
		// The upper text is checked before the detail text, so only one toast shows per tap.
		if (TextUtils.isEmpty(highLevTxt.getText().toString())) {
			HospitalApplication.showToast(R.string.haddress_cannot_empty);
		} else if (TextUtils.isEmpty(lowLeveltxt.getText().toString())) {
			HospitalApplication.showToast(R.string.laddress_cannot_empty);
		} else {
			areadetail = lowLeveltxt.getText().toString();
			CityData cityCityData = wheelview.getCurrCity();
			CityData districtCityData = wheelview.getCurrDistrict();
			citycode =cityCityData.getCode();
			// With no district chosen, the area code sent, and later saved, is "0".
			areacode =  districtCityData==null?"0":districtCityData.getCode();
			String url = Configuration.HTTP_HOST + RequestMethod.updateinfo;
			Map<String, String> params = HttpParams.getEditPersonal(userid,
					null, "-1", null, null, null, citycode, areacode,
					areadetail, null, null, null);
			// The request passes this activity as the context. A successful reply goes to
			// praseJson, and a failed request shows nothing.
			RequestUtils.CreatePostRequest(this, url, params,
					new RequestResultListener() {

						@Override
						public void onResponseSuccess(String response) {
							praseJson(response);
						}

						@Override
						public void onResponseFail(String response) {

						}
					});

		}
	}

	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(R.string.address_modify_fail);
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				HospitalApplication.showToast(R.string.address_modify_success);
				// Preferences are written only after the server reports status 0, so a failed save
				// leaves the stored address unchanged for the next visit.
				writeLocal();
				finish();
			} else {
				HospitalApplication.showToast(R.string.address_modify_fail);
			}
		}
	}

	private void writeLocal() {
		SharedPref.getInstance(this).putSharePrefString("CITY_CODE",
				citycode);
		SharedPref.getInstance(this).putSharePrefString("AREA_CODE",
				areacode);
		SharedPref.getInstance(this).putSharePrefString("AREA_DETAIL",
				areadetail);
	}

	private void showWheelDialog() {
		// The current citycode is handed to the wheel first; then the wheel is set as the popup
		// content and shown at the bottom centre of the main layout.
		wheelview.initPos(citycode);
		morePopupWindow.setContentView(wheelview);
		// 设置好参数之后再show
		morePopupWindow.showAtLocation(
				(View) findViewById(R.id.address_setting_main_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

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
		return getString(R.string.setting_address);
	}

	@Override
	protected void initTitleBtn(ImageView leftBtn, ImageView rightBtn,
			TextView txtRight) {
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
	
	private void showInputMethod(boolean toshow) {
		if (toshow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(lowLeveltxt, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(lowLeveltxt.getWindowToken(), 0); 
		}
	}

}
