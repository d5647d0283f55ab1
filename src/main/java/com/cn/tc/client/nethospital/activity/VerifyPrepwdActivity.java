/*
 * Checks that the user knows the current login password before moving on to ChangeMobileActivity.
 * initData reads the stored password from SharedPref under "PASSWORD". The title bar's right text
 * button compares the typed text against that stored value. A clear icon next to the field is
 * shown only while the field contains text.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.utils.SharedPref;

/**
 * 验证原密码的页面
 */
public class VerifyPrepwdActivity extends TitleBarActivity {

	private EditText pwdEt;// 密码编辑框
	private ImageView cancelPwd;
	/**
	 * Loaded once in onCreate, so a password stored later is not seen until the activity is
	 * recreated.
	 */
	private String OldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_prepwd_activity);
		initView();
		initData();
	}

	private void initView() {
		pwdEt = (EditText) findViewById(R.id.edittext_prepwd);
		cancelPwd = (ImageView) findViewById(R.id.prepwd_cancelview);
		pwdEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Empty text hides the clear icon with GONE, so it takes no layout space.
				if (!TextUtils.isEmpty(text)) {
					cancelPwd.setVisibility(View.VISIBLE);
				} else {
					cancelPwd.setVisibility(View.GONE);
				}
			}
		});

		cancelPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field fires afterTextChanged with empty text, which then hides the
				// icon again.
				pwdEt.setText(null);
			}
		});
	}

	private void initData() {
		OldPwd = SharedPref.getInstance(this)
				.getSharePrefString("PASSWORD", "");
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
		// Uses an exact, case-sensitive comparison; on a mismatch the user stays on this screen
		// and sees a toast.
		if (pwdEt.getText().toString().equals(OldPwd)) {
			Intent i = new Intent(this, ChangeMobileActivity.class);
			startActivity(i);
		} else {
			HospitalApplication.showToast(R.string.pwd_error);
		}
	}

	@Override
	protected String getTitleText() {
		return "验证登录密码";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		// The right text slot is the forward action, handled by onClickTitleTextRight.
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("下一步");
	}
}
