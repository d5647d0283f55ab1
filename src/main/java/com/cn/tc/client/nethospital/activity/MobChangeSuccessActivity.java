/*
 * Shows the result of a mobile number change. It adds the number stored under "MOBILE" in shared
 * preferences, formatted by Utils.getSaveMobile, to the label, and both the success button and the
 * title's left button open PersonalCenterActivity and finish this screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

public class MobChangeSuccessActivity extends TitleBarActivity{
	private TextView text_mob;
	private Button btn_success;
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilechange_success_activity);
		initView();
		initData();
	}
	private void initView(){
		text_mob=(TextView) findViewById(R.id.mobtext);
		btn_success=(Button) findViewById(R.id.btn_success);
		// The activity itself listens, so clicks reach the onClick below.
		btn_success.setOnClickListener(this);
	}
	private void initData(){
		// An empty string is used when no number is stored.
		mobile=SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		// Appended, so the label's text from the layout stays in front of the number.
		text_mob.append(Utils.getSaveMobile(mobile));
	}
	@Override
   public void onClick(View v) {
		// The base class handles the click first, then the success button is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_success:
			Intent i = new Intent(MobChangeSuccessActivity.this,PersonalCenterActivity.class);
			startActivity(i);
			MobChangeSuccessActivity.this.finish();
			break;

		default:
			break; 
		}
   }   
	@Override
	protected void onClickTitleLeft() {
		Intent i = new Intent(MobChangeSuccessActivity.this,PersonalCenterActivity.class);
		startActivity(i);
		MobChangeSuccessActivity.this.finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected void onClickTitleTextRight() {
	}

	@Override
	protected String getTitleText() {
		return "更换手机号成功";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView textright) {
		// Only the left title button is shown.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		textright.setVisibility(View.INVISIBLE);
	}
}
