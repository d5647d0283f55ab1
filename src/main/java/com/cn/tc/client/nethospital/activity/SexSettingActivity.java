/*
 * Lets the user pick a sex, stored as "1" for male and "0" for female, and marks the choice with
 * one of two checkmarks. The "fromAddPatient" extra selects the mode. In that mode the choice goes
 * back to the caller in the result intent and the screen closes. Otherwise the choice is posted to
 * the server for the stored user id; on success it is saved under "SEX" and the screen closes, and
 * on failure initData restores the checkmarks. The sex field is shared: clicks write it, and
 * submitSex and praseJson read it.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class SexSettingActivity extends TitleBarActivity{
	private RelativeLayout layout_male,layout_female;
	private String sex;
	private ImageView maleChecked,femalChecked;
	private String userid;
	/**
	 * Read from the intent in initData, defaulting to false, and checked again on every click to
	 * pick the mode.
	 */
	private Boolean fromAddPatientActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_setting_layout);
		initView();
		// initData runs after initView because it sets the visibility of the checkmark views found
		// there.
		initData();
	}

	private void initView() {
		layout_male = (RelativeLayout) findViewById(R.id.male_layout);
		layout_female = (RelativeLayout) findViewById(R.id.female_layout);
		maleChecked = (ImageView) findViewById(R.id.male_checked);
		femalChecked = (ImageView) findViewById(R.id.female_checked);
		layout_male.setOnClickListener(this);
		layout_female.setOnClickListener(this);
	}
	
	private void initData() {
		// "-1" is used when no user id is stored, and it is sent unchanged in the update request.
		userid = SharedPref.getInstance(this).getSharePrefString("USER_ID", "-1");
		fromAddPatientActivity = getIntent().getBooleanExtra("fromAddPatient", false);
		if(fromAddPatientActivity){
			sex = getIntent().getStringExtra("sex");
			// A missing or empty extra becomes "-1", which matches neither "0" nor "1", so both
			// checkmarks are hidden.
			if(TextUtils.isEmpty(sex)){
				sex = "-1";
			}
		}else{
			// With nothing stored the default "0" applies, so the female checkmark is shown.
			sex = SharedPref.getInstance(this).getSharePrefString("SEX", "0"); 
		}
		if(sex.equals("0")){
			maleChecked.setVisibility(View.INVISIBLE);
			femalChecked.setVisibility(View.VISIBLE);
		}else if(sex.equals("1")){
			maleChecked.setVisibility(View.VISIBLE);
			femalChecked.setVisibility(View.INVISIBLE);
		}else{
			maleChecked.setVisibility(View.INVISIBLE);
			femalChecked.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// The title-bar buttons use this same listener; super routes their ids, and the two layout
		// ids fall through to the switch below.
		super.onClick(v);
	    Intent mIntent = new Intent();
		switch(v.getId()){
		case R.id.male_layout:
			sex="1";
			maleChecked.setVisibility(View.VISIBLE);
			femalChecked.setVisibility(View.INVISIBLE);
			if(fromAddPatientActivity){
				mIntent.putExtra("sex","1");
				// The result code is RESULT_CANCELED, so the caller has to read the "sex" extra
				// rather than rely on the code.
				this.setResult(RESULT_CANCELED,mIntent);
				finish();
			}else{
				// submitSex reads the sex field set just above.
				submitSex();
			}
			break;
		case R.id.female_layout:
			sex="0";
			maleChecked.setVisibility(View.INVISIBLE);
			femalChecked.setVisibility(View.VISIBLE);
			if(fromAddPatientActivity){
				mIntent.putExtra("sex","0");
				this.setResult(RESULT_CANCELED,mIntent);
				finish();
			}else{
				submitSex();
			}
			break;
		}
	}
	
	private void submitSex(){
		String url = Configuration.HTTP_HOST + RequestMethod.updateinfo;
		// Only the user id and sex are filled in; every other field is passed as null.
		Map<String, String> params = HttpParams.getEditPersonal(userid, null, sex, null, null, null, null, null,
				null, null, null, null);
		// The checkmark has already moved; on failure initData puts it back on the sex kept in
		// preferences.
		RequestUtils.CreatePostRequest(SexSettingActivity.this,url, params, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}
			@Override
			public void onResponseFail(String response) {
				// initData reloads sex from the intent or from preferences; since "SEX" is written
				// only after a successful status, the previous choice comes back.
				initData();
			}
		});
	}
	
	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(R.string.sex_modify_fail);
			initData();
			return;
		}
		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JsonUtils.getBIZOBJ_JSONObject(jsonObj);
		if(jsonStauts.getStatus_code() == 0){
			// The preference changes only when the server reports status 0, so a failed update
			// leaves the stored value alone.
			SharedPref.getInstance(SexSettingActivity.this).putSharePrefString("SEX",sex);
			HospitalApplication.showToast(R.string.sex_modify_success);
			finish();
		}else{
			HospitalApplication.showToast(R.string.sex_modify_fail);
			initData();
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
		return "性别";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
