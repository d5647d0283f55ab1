/*
 * Collects a phone number, an SMS code, a user name and a password typed twice, checks them
 * locally, and posts them to the register endpoint. Tapping the code button starts a 60-second
 * SmsCodeCount that disables the button, then sends a GET for the code; a failed code reply
 * cancels the timer through handler. Replies from both requests are parsed into a JSONObject, and
 * the outcome is posted as a Message to handler, which shows a toast and, on success, opens
 * LoginActivity with the new credentials. The agreement check box switches the submit button's
 * enabled state and color.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends TitleBarActivity {
	/**
	 * Message codes for handler; they only need to differ from each other within this class.
	 */
	private static final int GET_CODE_FAILED = 1;
	private static final int USER_REG_OK = 4;
	private static final int USER_REG_FAILED = 5;
	private EditText phonenumTxt;
	private EditText codeTxt;
	private TextView getCodeBtn;
	private EditText usernameTxt;
	private EditText pwdTxt;
	private EditText pwdAgaTxt;
	private Button submitBtn;
	private TextView serviceTxt;
	private CheckBox cbAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
		initData();
	}

	/**
	 * Shared by onClick, which starts it, and handler, which cancels it when a code request fails;
	 * initData must create it before any click reaches onClick.
	 */
	private SmsCodeCount scc;
	private void initData() {
		// 60 s in total with a tick each second, so the button label counts down from about 59.
		scc = new SmsCodeCount(60000,1000);
	}

	private void initView() {
		phonenumTxt = (EditText) findViewById(R.id.register_phonenum);
		codeTxt = (EditText) findViewById(R.id.register_getsms_code);
		getCodeBtn = (TextView) findViewById(R.id.register_getsms_button);
		usernameTxt = (EditText) findViewById(R.id.register_username);
		pwdTxt = (EditText) findViewById(R.id.register_phone_pwd);
		pwdAgaTxt = (EditText) findViewById(R.id.register_phone_pwdaga);
		submitBtn = (Button) findViewById(R.id.btn_register_submit);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		serviceTxt = (TextView) findViewById(R.id.register_service_txt);
		serviceTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceTxt.getPaint().setAntiAlias(true);

		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		serviceTxt.setOnClickListener(this);
		cbAgree.setOnClickListener(this);

		// Ticking the box enables the submit button with its normal color; unticking disables it
		// and turns it gray.
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				submitBtn.setBackgroundResource(isChecked ? R.color.color_btn_bg : R.color.gray);
				submitBtn.setEnabled(isChecked);
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_service_txt:
			goServiceTxtActivity();
			break;
		case R.id.register_getsms_button:
			// The number is trimmed before both checks, so surrounding spaces do not count toward
			// the 11 characters.
			if(TextUtils.isEmpty(phonenumTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.phone_not_null);
			}else{
				if(phonenumTxt.getText().toString().trim().length()==11){
					// The countdown starts before the request is sent so the button is disabled at
					// once; if the server reports a failure, handler cancels it and re-enables the
					// button.
					scc.start();
					getCode();
				}else{
					HospitalApplication.showToast(R.string.phone_not_correct);
				}
			}
			break;
		case R.id.btn_register_submit:
			// Checks run in this order and only the first failing one shows a toast; e.g. an empty
			// code with a 10-digit number reports the empty code, not the length.
			if(TextUtils.isEmpty(phonenumTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.phone_not_null);
			}else if(TextUtils.isEmpty(codeTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.code_not_null);
			}else if(TextUtils.isEmpty(usernameTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.username_not_null);
			}else if(TextUtils.isEmpty(pwdTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwd_not_null);
			}else if(TextUtils.isEmpty(pwdAgaTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwdaga_not_null);
			}else if(phonenumTxt.getText().toString().trim().length()!=11){
				HospitalApplication.showToast(R.string.phone_not_correct);
			}else if(!pwdTxt.getText().toString().trim().equals(pwdAgaTxt.getText().toString().trim())){
				HospitalApplication.showToast(R.string.pwd_not_equal);
			}
			else if(!(
					RegexpUtils.isPasswordValid(pwdTxt.getText().toString().trim()))||
					!(RegexpUtils.isPasswordValid(pwdAgaTxt.getText().toString().trim()))
					
					){
				// Both entries are already known to be equal here, so this toast shows when that
				// password fails RegexpUtils.isPasswordValid.
				HospitalApplication.showToast(R.string.input_new_pwd);
			}else if(!cbAgree.isChecked()){
				HospitalApplication.showToast("请同意服务条款");
			}			
			else{
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void goServiceTxtActivity() {
		Intent i = new Intent(this, ServiceTextActivity.class);
		startActivity(i);
	}

	private void submit() {
		// Every field is trimmed here as in onClick, so the values sent are the ones that were
		// validated.
		String url = Configuration.HTTP_HOST + RequestMethod.register;

		HashMap<String, String> params = HttpParams.getUserReg(phonenumTxt.getText()
				.toString().trim(), pwdTxt.getText().toString().trim(),
				codeTxt.getText().toString().trim(), usernameTxt.getText().toString()
						.trim());
		
		RequestUtils.CreatePostRequest(this, url, params,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						parseRegJson(response);
					}

					@Override
					public void onResponseFail(String response) {
					}
				});
	}
	
	protected void parseRegJson(String response) {
		// A null result means the reply could not be turned into JSON; it is reported with the
		// no-network text instead of a server message.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(
					R.string.dialog_no_net_title));
		} else {
			Message msg = handler.obtainMessage();
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			// optString gives an empty string when bizobj is absent; it is read before the status
			// check but stored only on success.
			String userid = jsonObj.optString("bizobj");
			if (jsonStauts.getStatus_code() == 0) {
				msg.what = USER_REG_OK;
				msg.obj = getString(R.string.user_reg_ok);
				// Stored before the message is sent, so the user id is already in shared
				// preferences when login() runs.
				SharedPref.getInstance(RegisterActivity.this).putSharePrefString("USER_ID", userid);
				handler.sendMessage(msg);
			} else {
				msg.what = USER_REG_FAILED;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
			}
		}
	}

	private void getCode() {
		// HttpParams builds the query URL from the endpoint, the trimmed number and the fixed type
		// value "9"; ResetPwdActivity calls the same endpoint with "10".
		String url = HttpParams.getVerfyCodeParams(
				Configuration.HTTP_HOST + RequestMethod.verfycode, phonenumTxt
						.getText().toString().trim(), "9");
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
			// A zero status posts no message, so the countdown keeps running and the button stays
			// disabled until onFinish.
			if (jsonStauts.getStatus_code() != 0) {
				// For 1001 a local resource text is shown; any other non-zero status shows the
				// server's error_msg.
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
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * its messages run on the main looper; every view update that follows a reply goes through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CODE_FAILED:
				// Restores the label and cancels the timer so a new code can be requested at once.
				getCodeBtn.setText("获取验证码");
				getCodeBtn.setEnabled(true);
				scc.cancel();
				HospitalApplication.showToast(msg.obj.toString());
				break;
			case USER_REG_OK:
				HospitalApplication.showToast(msg.obj.toString());
				login();
				break;
			case USER_REG_FAILED:
				HospitalApplication.showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hands the trimmed number and password plus a from_register flag to LoginActivity, then
	 * finishes so Back does not return to the filled-in form.
	 */
	private void login(){
		Intent i = new Intent(RegisterActivity.this,LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", phonenumTxt.getText().toString().trim());
		bundle.putString("password", pwdTxt.getText().toString().trim());
		bundle.putBoolean("from_register", true);
		i.putExtras(bundle);
		startActivity(i);
		finish();
	}
	/**
	 * An inner class, so its callbacks can update getCodeBtn directly.
	 */
	class SmsCodeCount extends CountDownTimer{

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished is truncated to whole seconds, e.g. 45300 ms shows as 45.
			getCodeBtn.setText(millisUntilFinished/1000+"s后恢复");
			// Disabled again on every tick, so the button stays off for the whole 60 s.
			getCodeBtn.setEnabled(false);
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
	protected String getTitleText() {
		return getString(R.string.register_txt);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {

	}
	@Override
	protected void onClickTitleTextRight() {

	}
}
