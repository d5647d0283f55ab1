/*
 * A second success screen for a mobile number change that uses the same layout and title as
 * MobChangeSuccessActivity. Its success button and left title button have no actions here, and
 * initData does nothing, so no number is shown.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

public class MobileChangeSuccessActivity extends TitleBarActivity {
	private Button btn_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilechange_success_activity);
		initView();
		initData();
	}

	private void initView() {
		btn_success = (Button) findViewById(R.id.btn_success);
		// The activity itself listens; onClick passes the click to the base class.
		btn_success.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_success:

			// The success button has no action of its own.
			break;

		default:
			break;
		}
	}

	/**
	 * The left title button is shown by initTitleBtn, but this handler does nothing.
	 */
	@Override
	protected void onClickTitleLeft() {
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
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		textright.setVisibility(View.INVISIBLE);
	}
}
