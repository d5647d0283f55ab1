/*
 * Confirms that an appointment was submitted and offers a chat with a contact whose id, avatar and
 * name are read from preferences under the ENT_ keys. Back opens MainActivity explicitly.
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
 * 预约成功
 * 
 */
public class YuyueSuccessActivity extends TitleBarActivity {
	private Button consultBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyuesuccess_activity);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		consultBtn = (Button) findViewById(R.id.btn_consult);
		consultBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_consult:
			goChatActivity();
			break;
		default:
			break;
		}
	}

	private void goChatActivity() {
		// Missing preference values are passed as empty strings; ChatActivity receives them under
		// called_people, avatar_path and name.
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("called_people", SharedPref.getInstance(this).getSharePrefString("ENT_GLOBAL__ID", ""));
		intent.putExtra("avatar_path", SharedPref.getInstance(this).getSharePrefString("ENT_AVATAR", ""));
		intent.putExtra("name", SharedPref.getInstance(this).getSharePrefString("ENT_USER_NAME", ""));
		startActivity(intent);
	}

	@Override
	protected void onClickTitleLeft() {
		// MainActivity is started before finish, so back lands on the main screen rather than
		// whatever activity sits below this one.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();

	}

	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return "预约提交成功";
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
