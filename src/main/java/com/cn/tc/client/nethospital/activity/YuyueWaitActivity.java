/*
 * A waiting screen whose only action opens ChatActivity with the contact id, avatar and name
 * stored in preferences under the ENT_ keys. The title comes from the yuyue_wait string resource,
 * and back simply finishes.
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

/**
 * 预约等待
 * 
 */
public class YuyueWaitActivity extends TitleBarActivity {

	private Button consult_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_wait_activity);
		initView();
	}

	private void initView() {
		consult_btn = (Button) findViewById(R.id.yuyuewait_consult);

		consult_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yuyuewait_consult:
			goChatActivity();
			break;

		default:
			break;
		}
	}

	private void goChatActivity() {
		// Each extra falls back to an empty string when its preference key is absent.
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("called_people", SharedPref.getInstance(this).getSharePrefString("ENT_GLOBAL__ID", ""));
		intent.putExtra("avatar_path", SharedPref.getInstance(this).getSharePrefString("ENT_AVATAR", ""));
		intent.putExtra("name", SharedPref.getInstance(this).getSharePrefString("ENT_USER_NAME", ""));
		startActivity(intent);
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
		return getString(R.string.yuyue_wait);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {

	}

	@Override
	protected void onClickTitleTextRight() {

	}

}
