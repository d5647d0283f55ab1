/*
 * Lets the signed-in user change their password. initData reads the stored user id and password
 * from SharedPref. Tapping save runs submit, which checks the three fields and then posts a change
 * request. On a zero status code the new password is written back to SharedPref and the screen
 * closes. Each password field gets its own MyTextWatcher, which shows that field's clear icon only
 * while the field holds text.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ModifyPasswordActivity extends TitleBarActivity implements View.OnClickListener {

	private EditText oldPwdEt, newPwdEt, newPwdAgainEt;
	private Button saveBtn;
	private ImageView canceloldpwdlView,cancelnewpwdView,cancelpwdagaView;

	private String oldPassword, newPassword, newPasswordAgain;
	private String user_id;
	private String origPassword;
	// 密码须包含数字、字母、特殊字符中的至少两种
	private String regular = "^((?=.*?\\d)(?=.*?[A-Za-z])|(?=.*?\\d)(?=.*?[!@#$%^&,])|(?=.*?[A-Za-z])(?=.*?[!@#$%^&,]))[\\dA-Za-z!@#$%^&,]+$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_activity);
		initView();
		initData();
	}
	
	private void initData() {
		user_id = SharedPref.getInstance(this).getSharePrefString("USER_ID", "");
		origPassword = SharedPref.getInstance(this).getSharePrefString("PASSWORD", "");
	}
	
	private void initView() {
		oldPwdEt = (EditText) findViewById(R.id.modifypwd_old);
		newPwdEt = (EditText) findViewById(R.id.modifypwd_new);
		newPwdAgainEt = (EditText) findViewById(R.id.modifypwd_new_again);
		saveBtn = (Button) findViewById(R.id.modifypwd_save);
		canceloldpwdlView = (ImageView) findViewById(R.id.view_cancelold);
		cancelnewpwdView = (ImageView) findViewById(R.id.view_cancelnew);
		cancelpwdagaView = (ImageView) findViewById(R.id.view_cancelnewaga);
		saveBtn.setOnClickListener(this);
		oldPwdEt.addTextChangedListener(new MyTextWatcher(oldPwdEt,canceloldpwdlView));
		newPwdEt.addTextChangedListener(new MyTextWatcher(newPwdEt,cancelnewpwdView));
		newPwdAgainEt.addTextChangedListener(new MyTextWatcher(newPwdAgainEt,cancelpwdagaView));

	}

	@Override
	public void onClick (View v){
		super.onClick(v);
		switch (v.getId()) {
			case R.id.modifypwd_save:
				submit();
				break;
			default:
				break;
		}
	}
	private void submit() {
		// A null Editable becomes an empty string, so the equals and matches calls below cannot
		// throw.
		oldPassword = oldPwdEt.getText() == null?"":oldPwdEt.getText().toString();
		newPassword = newPwdEt.getText() == null?"":newPwdEt.getText().toString();
		newPasswordAgain = newPwdAgainEt.getText() == null?"":newPwdAgainEt.getText().toString();

		// The checks run in order: the old password against the local copy, then the confirmation,
		// then the format. The first failure shows a toast and returns before any request is made.
		// If no password was stored, origPassword is "" and only an empty old field passes.
		if (!oldPassword.equals(origPassword)) {
			HospitalApplication.showToast(R.string.pwd_error);
			return;
		}
		if (!newPassword.equals(newPasswordAgain)) {
			HospitalApplication.showToast(R.string.pwd_not_equal);
			return;
		}
		// matches must cover the whole string, so an empty new password fails because the class
		// needs one or more characters.
		if(!newPassword.matches(regular)){
			HospitalApplication.showToast(R.string.pwd_not_correct);
			return;
		}
		String url = Configuration.HTTP_HOST + RequestMethod.changepwd;
		Map<String, String> params = HttpParams.getChangePwdParams(user_id, oldPassword, newPassword);
		RequestUtils.CreatePostRequest(this, url, params, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}

			// A failed request is ignored here: no toast is shown and the screen stays open.
			@Override
			public void onResponseFail(String response) {

			}
		});
	}

	/**
	 * This runs on a success callback and reads the newPassword field captured by the most recent
	 * submit.
	 */
	protected void praseJson (String response){
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(R.string.setting_change_password_error);
			return;
		}
		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		jsonObj = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
		// Status code 0 means success. Updating "PASSWORD" means the next change compares the old
		// field against this new value.
		if (jsonStauts.getStatus_code() == 0) {
			HospitalApplication.showToast(R.string.setting_change_password_success);
			SharedPref.getInstance(ModifyPasswordActivity.this).putSharePrefString("PASSWORD", newPassword);
			finish();
		} else {
			HospitalApplication.showToast(R.string.setting_change_password_error);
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
		return getString(R.string.changepwd);
	}

	/**
	 * Only the back arrow is shown, which is why the right-side title handlers are empty.
	 */
	@Override
	protected void initTitleBtn(ImageView btn_left, ImageView btn_right, TextView txt_right) {
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		txt_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * Pairs one EditText with its clear icon. Clicking the icon sets the text to null, which fires
	 * afterTextChanged and hides the icon again.
	 */
	private class MyTextWatcher implements TextWatcher{
		private EditText mEditText;
		private View cancelView;
		public MyTextWatcher (EditText editText,View view){
			mEditText = editText;
			cancelView = view;
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mEditText.setText(null);
				}
			});
		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			String text = editable.toString();
			if(! TextUtils.isEmpty(text)){
				cancelView.setVisibility(View.VISIBLE);
			}else {
				// GONE rather than INVISIBLE, so the hidden icon takes no layout space.
				cancelView.setVisibility(View.GONE);
			}
		}
	}

}
