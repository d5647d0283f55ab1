/*
 * Shows the final plan report layout with one button that opens ZhengjiActivity. The button is
 * looked up and wired in initData after setContentView, and the activity itself receives its
 * click.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

/**
 * @description:最终方案报告
 */
public class FinalPlanActivity extends TitleBarActivity {

	private Button planBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_plan_activity);

		initView();
		initData();
	}

	@Override
	protected void onClickTitleLeft() {

	}

	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	protected void onClickTitleTextRight() {
		
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {	
	}


	private void initView() {
	}

	private void initData() {
		planBtn = (Button) findViewById(R.id.btn_plan);
		planBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// For the plan button, a new Intent starts ZhengjiActivity; other ids do nothing after the
		// parent handler.
		switch (v.getId()) {
		case R.id.btn_plan:
			Intent intent = new Intent(this, ZhengjiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
