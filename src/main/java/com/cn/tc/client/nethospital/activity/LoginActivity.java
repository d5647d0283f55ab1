/*
 * Drives the login screen: it checks the typed mobile and password and posts them to the login
 * endpoint. A successful response is saved to shared preferences, an IM login broadcast and push
 * work are started, and the screen hands over to MainActivity. When started with the extras
 * mobile, password and from_register, it fills the fields and sends the request at once, skipping
 * the checks in onClick. Server and parse errors reach the user as toasts through the handler. The
 * activity adds itself to the application-wide activity list, so the exit routine in MainActivity
 * can finish it.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.Params;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: LoginActivity
 * @Description: 登陆界面
 * 
 */
public class LoginActivity extends TitleBarActivity {
	private EditText usernameEd;
	private EditText pwdEd;
	private TextView txtForgetPwd;
	private Button login_btn;
	private Button register_btn;

	/**
	 * Filled only from Intent extras in initData and used only when from_register is true.
	 */
	private String from_register_mobile;
	private String from_register_password;
	private boolean from_register = false;

	private ImageView cancel_loginname, cancel_loginpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Registered so that MainActivity.exit can finish this screen together with the other
		// screens in the list.
		HospitalApplication.getInstance().getActivities().add(this);

		// initView must run first because initData writes into the EditTexts and may send the
		// login request straight away.
		initView();
		initData();
	}

	private void initView() {
		usernameEd = (EditText) findViewById(R.id.loginname);
		pwdEd = (EditText) findViewById(R.id.loginpassword);
		txtForgetPwd = (TextView) findViewById(R.id.forget_pwd_text);

		login_btn = (Button) findViewById(R.id.login_bt);
		register_btn = (Button) findViewById(R.id.register_bt);

		cancel_loginname = (ImageView) findViewById(R.id.cancel_loginname);
		cancel_loginpwd = (ImageView) findViewById(R.id.cancel_loginpwd);

		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		txtForgetPwd.setOnClickListener(this);

		// Each watcher ties a field to its clear icon, which shows only while the field holds
		// text.
		usernameEd.addTextChangedListener(new MyTextWatcher(usernameEd,
				cancel_loginname));
		pwdEd.addTextChangedListener(new MyTextWatcher(pwdEd, cancel_loginpwd));

	}

	private void initData() {
		Intent intent = getIntent();
		// When no extras were sent, the fields keep their defaults, from_register stays false, and
		// no automatic login happens.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			from_register_mobile = bundle.getString("mobile");
			from_register_password = bundle.getString("password");
			from_register = bundle.getBoolean("from_register");
		}

		if (from_register) {
			usernameEd.setText(from_register_mobile);
			pwdEd.setText(from_register_password);
			// This path skips the empty, length and 11-character checks in onClick, so the passed
			// values go to the server unchanged.
			makeLoginRequest();
		}

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.login_bt:
			// Checks run in a fixed order and stop at the first failure. For example, a password
			// trimmed to "abc12" (5 characters) fails the 6 to 16 length rule before the username
			// length is ever checked.
			if (TextUtils.isEmpty(usernameEd.getText().toString().trim())) {
				HospitalApplication.showToast(getString(R.string.input_acc_psw_not_null));
				return;
			}
			if (TextUtils.isEmpty(pwdEd.getText().toString().trim())) {
				HospitalApplication.showToast(getString(R.string.input_acc_psw_not_null));
				return;
			}
			if (pwdEd.getText().toString().trim().length() < 6
					|| pwdEd.getText().toString().trim().length() > 16) {
				HospitalApplication.showToast(getString(R.string.pwd_warning));
				return;
			}

			// 测试
			if (usernameEd.getText().toString().equals("1") && pwdEd.getText().toString().equals("111111")) {
				showTestDlg();
				return;
			}
			
			// Only the trimmed length is checked, not whether the characters are digits.
			if(usernameEd.getText().toString().trim().length()!=11){
				HospitalApplication.showToast(getString(R.string.phone_not_correct));
				return;
			}
			makeLoginRequest();
			break;
		case R.id.register_bt:
			// The variable declared here shares the switch's scope, so the next case reuses it.
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_pwd_text:
			intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showTestDlg() {
		// The position of each label is the value passed as which to the listener below.
		String[] items = { "正式环境", "测试环境", "开发环境","143环境" };
		Dialog dlg = new AlertDialog.Builder(this).setTitle("更改环境")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Configuration.HTTP_HOST = "http://api.example/";
							Configuration.XMPP_SERVER = "203.0.113.10";
							pwdEd.setText("");
							usernameEd.setText("");
							break;
						case 1:
							Configuration.HTTP_HOST = "http://10.1.25.119/";
							Configuration.XMPP_SERVER = "10.1.25.120";
							usernameEd.setText("19900000001");
							pwdEd.setText("TEST_PASSWORD");
							break;
						case 2:
							Configuration.HTTP_HOST = "http://10.1.18.132/";
							Configuration.XMPP_SERVER = "10.1.25.120";
							usernameEd.setText("19900000002");
							pwdEd.setText("TEST_PASSWORD");
							break;
						case 3:
							Configuration.HTTP_HOST = "http://10.1.18.143/";
							Configuration.XMPP_SERVER = "10.1.18.6";
							usernameEd.setText("19900000003");
							pwdEd.setText("TEST_PASSWORD");
							break;
						}
						// The chosen index is stored under http_host in the separate "host"
						// preference file. Configuration's fields are static, so every later
						// request in this process uses the new host.
						SharedPref pref = new SharedPref("host", LoginActivity.this);
						pref.putSharePrefInteger("http_host", which);
						
						
					}
				}).create();
		dlg.show();
	}

	protected void makeLoginRequest() {
		// The URL is built when the request is made, so a host chosen in the environment dialog
		// takes effect on the next login.
		String url = Configuration.HTTP_HOST + RequestMethod.login;
		Map<String, String> params = HttpParams.getLoginParams(usernameEd
				.getText().toString().trim(), pwdEd.getText().toString().trim());
		// Only a successful response is handled, by praseJson; the fail callback does nothing.
		RequestUtils.CreatePostRequest(this, url, params,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						praseJson(response);
					}

					@Override
					public void onResponseFail(String response) {
					}
				});

	}

	/**
	 * A response that cannot be turned into an object gives a network-error toast. A status code
	 * of 0 with a business object saves the user and moves on. A status code of 0 without that
	 * object does nothing. Any other code shows the server's error_msg.
	 */
	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = "网络错误！";
			handler.sendMessage(msg);

		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				if (biz != null) {
					saveUserInfo(biz);
					doAfterLogin();
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Order matters: the IM and push services are started before MainActivity opens, and finish
	 * removes this screen so Back does not return to it.
	 */
	private void doAfterLogin() {

		loginIMservice();
		PushManager.startWork(getApplicationContext(), 0
			,Utils.getMetaValue(this, "api_key"));
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();

	}

	private void loginIMservice() {
		Intent xmppLoginIntent = new Intent(Params.XMPP_LOGIN_BROADCAST_ACTION);
		sendBroadcast(xmppLoginIntent);
	}

	/**
	 * optString gives an empty string for a missing key, so absent fields are stored as "".
	 * MainActivity later reads global_user_id from here.
	 */
	private void saveUserInfo(JSONObject biz) {
		
		SharedPref.getInstance(this).putSharePrefString("MOBILE",
				usernameEd.getText().toString().trim());
		SharedPref.getInstance(this).putSharePrefString("PASSWORD",
				pwdEd.getText().toString().trim());
		SharedPref.getInstance(this).putSharePrefString("global_user_id", biz.optString("global_user_id"));
		SharedPref.getInstance(this).putSharePrefString("USER_ID", biz.optString("user_id"));
		SharedPref.getInstance(this).putSharePrefString("ID", biz.optString("id"));
		SharedPref.getInstance(this).putSharePrefString("NICKNAME", biz.optString("nickname"));
		SharedPref.getInstance(this).putSharePrefString("user_name", biz.optString("user_name"));
		SharedPref.getInstance(this).putSharePrefString("AVATARPATH",
				biz.optString("avatar_url"));
		SharedPref.getInstance(this).putSharePrefString("BIRTHDAY", biz.optString("birthday"));
		SharedPref.getInstance(this).putSharePrefString("SEX", biz.optString("sex"));
		SharedPref.getInstance(this).putSharePrefString("ADDRESS", biz.optString("address"));
		SharedPref.getInstance(this).putSharePrefString("CITY_CODE", biz.optString("city_code"));
		SharedPref.getInstance(this).putSharePrefString("AREA_CODE", biz.optString("area_code"));
		SharedPref.getInstance(this).putSharePrefString("AREA_DETAIL",
				biz.optString("area_detail"));
		SharedPref.getInstance(this).putSharePrefString("session_key", biz.optString("session_key"));

	}

	@Override
	protected void onClickTitleLeft() {
		// The title bar's left button closes the screen without logging in.
		finish();

	}

	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.login);
	}

	@Override
	protected void initTitleBtn(ImageView title_left_img,
			ImageView title_right_img, TextView title_right_text) {
		// Only the left button is shown; the right image and text stay hidden but keep their
		// space.
		title_left_img.setVisibility(View.VISIBLE);
		title_right_img.setVisibility(View.INVISIBLE);
		title_right_text.setVisibility(View.INVISIBLE);

	}

	/**
	 * The handler is created with the activity, so toasts for message code 0 are shown from its
	 * looper. Other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HospitalApplication.showToast((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Shows or hides the given clear icon as the text changes, and makes the icon empty the field.
	 * The constructor only makes the icon visible, so a field that starts empty keeps the
	 * visibility set in the layout.
	 */
	private class MyTextWatcher implements TextWatcher {

		private EditText mEditText;
		private View cancelView;

		public MyTextWatcher(EditText e, View v) {
			mEditText = e;
			cancelView = v;
			if (!TextUtils.isEmpty(mEditText.getText())) {
				cancelView.setVisibility(View.VISIBLE);
			}

			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Setting null text fires afterTextChanged with empty text, which hides the
					// icon.
					mEditText.setText(null);
					mEditText.requestFocus();
				}
			});
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (!TextUtils.isEmpty(text)) {
				cancelView.setVisibility(View.VISIBLE);
			} else {
				cancelView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onClickTitleTextRight() {
		
	}
}
