/*
 * Resets a password from a phone number, an SMS code and a new password typed twice, following the
 * same flow as RegisterActivity but with no user name or agreement box. The code button starts a
 * 60-second SmsCodeCount and sends a GET; the submit button runs local checks and posts to the
 * resetpwd endpoint. Both replies are parsed and turned into Messages for handler, which shows
 * toasts, cancels the countdown when the code request fails, and on success opens LoginActivity
 * and closes this screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.cn.tc.client.nethospital.utils.RegexpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPwdActivity extends TitleBarActivity {
	/**
	 * Message codes for handler; they need not match the values RegisterActivity uses.
	 */
	private static final int GET_CODE_FAILED = 0;
	private static final int PWD_RESET_OK = 1;
	private static final int PWD_RESET_FAILED = 2;

	private EditText phonenumEd;
	private EditText codeEd;
	private TextView getcodeBtn;
	private EditText pwdEd;
	private EditText pwdagaEd;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_passward_activity);
		initView();
		initData();
	}
	/**
	 * Started by the code button and cancelled by handler on GET_CODE_FAILED; initData must create
	 * it before any click reaches onClick.
	 */
	private SmsCodeCount scc;
	private void initData() {
		scc = new SmsCodeCount(60000,1000);
	}

	private void initView() {
		phonenumEd = (EditText) findViewById(R.id.resetpwd_phonenum);
		codeEd = (EditText) findViewById(R.id.resetpwd_getsms_code);
		getcodeBtn = (TextView) findViewById(R.id.resetpwd_getsms_button);
		pwdEd = (EditText) findViewById(R.id.resetpwd_phone_pwd);
		pwdagaEd = (EditText) findViewById(R.id.resetpwd_phone_pwdaga);
		submitBtn = (Button) findViewById(R.id.resetpwd_submit);

		getcodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.resetpwd_getsms_button:
			if(TextUtils.isEmpty(phonenumEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.phone_not_null);
			}else{
				// Length is measured after trimming, so exactly 11 characters are needed; the
				// timer starts before the request so the button locks at once.
				if(phonenumEd.getText().toString().trim().length()==11){
					scc.start();
					sendSmsCode();
				}else{
					HospitalApplication.showToast(R.string.phone_not_correct);
				}
			}
			break;
		case R.id.resetpwd_submit:
			// Checks run in order and stop at the first failure, each with its own toast; resetPwd
			// is called only when all of them pass.
			if(TextUtils.isEmpty(phonenumEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.phone_not_null);
			}else if(TextUtils.isEmpty(codeEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.code_not_null);
			}else if(TextUtils.isEmpty(pwdEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwd_not_null);
			}else if(TextUtils.isEmpty(pwdagaEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwdaga_not_null);
			}else if(phonenumEd.getText().toString().trim().length()!=11){
				HospitalApplication.showToast(R.string.phone_not_correct);
			}else if(!pwdEd.getText().toString().trim().equals(pwdagaEd.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwd_not_equal);
			}else if(!(
					RegexpUtils.isPasswordValid(pwdEd.getText().toString().trim()))||
					!(RegexpUtils.isPasswordValid(pwdagaEd.getText().toString().trim()))
					
					){
				// Both entries are equal by this point, so this shows when that password fails
				// RegexpUtils.isPasswordValid.
				HospitalApplication.showToast(R.string.input_new_pwd);
			}else{
				resetPwd();
			}
			break;
		default:
			break;
		}
	}

	private void resetPwd() {
		// Values are trimmed as in onClick, so the server gets what was validated.
		String url = Configuration.HTTP_HOST + RequestMethod.resetpwd;

		HashMap<String, String> params = HttpParams.getResetPwdParams(phonenumEd.getText()
				.toString().trim(), pwdEd.getText().toString().trim(),
				codeEd.getText().toString().trim());

		RequestUtils.CreatePostRequest(this, url, params,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						parseResetJson(response);
					}

					@Override
					public void onResponseFail(String response) {
					}

				});
	}

	private void parseResetJson(String response) {
		// A null result means the reply could not be parsed as JSON and is reported with the
		// no-network text.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(
					R.string.dialog_no_net_title));
		} else {
			Message msg = handler.obtainMessage();
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			// Status 0 is success; any other status passes the server's error_msg to handler as
			// PWD_RESET_FAILED.
			if (jsonStauts.getStatus_code() == 0) {
				msg.what = PWD_RESET_OK;
				msg.obj = getString(R.string.pwd_reset_ok);
				handler.sendMessage(msg);
			} else {
				msg.what = PWD_RESET_FAILED;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
			}
		}
	}
	private void sendSmsCode() {
		// Same endpoint as the registration code request, but with the type value "10".
		String url = HttpParams.getVerfyCodeParams(
				Configuration.HTTP_HOST + RequestMethod.verfycode, phonenumEd
						.getText().toString().trim(), "10");
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String response) {
				praseCodeJson(response);
			}

			@Override
			public void onResponseFail(String response) {
			}
		});
	}
	private void praseCodeJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(
					R.string.dialog_no_net_title));
		} else {
			Message msg = handler.obtainMessage();
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);

			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			// A zero status posts nothing, leaving the countdown to run until onFinish re-enables
			// the button.
			if (jsonStauts.getStatus_code() != 0) {
				if (jsonStauts.getStatus_code() == 1001) {// 验证码发送失败
					msg.what = GET_CODE_FAILED;
					msg.obj = getResources().getString(
							R.string.register_mobile_error);
					handler.sendMessage(msg);
				} else {
					msg.what = GET_CODE_FAILED;
					msg.obj = jsonStauts.getError_msg();
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Created on the main thread with the activity, so it runs messages on the main looper where
	 * the views and the timer can be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CODE_FAILED:
				getcodeBtn.setText("获取验证码");
				getcodeBtn.setEnabled(true);
				scc.cancel();
				HospitalApplication.showToast(msg.obj.toString());
				break;
			case PWD_RESET_OK:
				HospitalApplication.showToast(msg.obj.toString());
				// Opens the login screen with no extras, unlike RegisterActivity, then finishes so
				// Back does not return here.
				startActivity(new Intent(ResetPwdActivity.this,LoginActivity.class));
				finish();
				break;
			case PWD_RESET_FAILED:
				HospitalApplication.showToast(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.resetpwd);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {
		// Only the left title button stays visible on this screen.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onClickTitleTextRight() {
	}
	/**
	 * An inner class, so its callbacks can change getcodeBtn directly.
	 */
	class SmsCodeCount extends CountDownTimer{

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			getcodeBtn.setText("获取验证码");
			getcodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished is truncated to whole seconds, e.g. 59870 ms shows as 59, and
			// the button is disabled again on every tick.
			getcodeBtn.setText(millisUntilFinished/1000+"s后恢复");
			getcodeBtn.setEnabled(false);
		}
		
	}
}
