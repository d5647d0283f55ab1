/*
 * Shows the mobile number stored under "MOBILE", passed through Utils.getSaveMobile, and offers a
 * button that opens VerifyPrepwdActivity to start changing it.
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

/*
 	绑定手机号码
 */

public class BindingMobileActivity extends TitleBarActivity {

	private Button btn_change;
	private TextView txt_mobile;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_mobile_activity);
		initView();
		initData();
	};

	private void initView() {
		btn_change = (Button) findViewById(R.id.btn_changenum);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		// The activity is the click listener. onClick calls super first and then handles the
		// change button.
		btn_change.setOnClickListener(this);
	}

	private void initData() {
		// With no stored number, an empty string is passed to Utils.getSaveMobile.
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		txt_mobile.setText("您的手机号: " + Utils.getSaveMobile(mobile));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.btn_changenum:
			goNextActivity();
			break;
		}

	}

	private void goNextActivity() {
		// Only starts the next screen. This one stays on the back stack, and the title's left
		// button closes it.
		Intent i = new Intent(this, VerifyPrepwdActivity.class);
		startActivity(i);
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
		return "绑定手机号";
	}

	@Override
	protected void initTitleBtn(ImageView leftBtn, ImageView rightBtn,
			TextView txtRight) {
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}

}
