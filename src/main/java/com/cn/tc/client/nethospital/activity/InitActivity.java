/*
 * Launch screen that reads the stored login, starts the IM service and a background city-data
 * load, and then either opens MainActivity at once or tries an automatic login first. Auto-login
 * applies the saved server choice from the "host" preferences and then posts the stored mobile and
 * password. Network failures, unreadable replies and most errors still end in goMainActivity,
 * which also starts push registration. Account errors are sent as LOGOUT to the main-thread
 * handler, which logs the user out and closes the screen. A separate version check only stores a
 * strategy value.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.dao.SQLCityDataDao;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.service.IMservice;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class InitActivity extends BaseActivity {

	private String version_name;

	private String userMobile, passWord;

	private SharedPref mSharedPreferences;

	private final int INITDATA = 1;
	private final int LOGOUT = 2;

	/**
	 * Bound to the main looper, so the logout and finish run on the UI thread whichever thread
	 * posts the message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INITDATA:
				initData();
				break;
			case LOGOUT:
				Utils.logout(InitActivity.this);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_activity);
		// Must run before makeVersionRequest, because it fills version_name and
		// mSharedPreferences, which the version URL and its reply handler use.
		initData();

		makeVersionRequest();
	}

	private void initData() {
		mSharedPreferences = SharedPref.getInstance(this);
		userMobile = mSharedPreferences.getSharePrefString("MOBILE", "");
		passWord = mSharedPreferences.getSharePrefString("PASSWORD", "");

		HospitalApplication.screenWith = Utils.getScreenWidth(this);

		try {
			version_name = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Intent IMIntent = new Intent(this, IMservice.class);
		startService(IMIntent);
		
		// Runs on its own thread because it fills the city database and province data; login goes
		// ahead without waiting for it.
		initDataFirstTime();
		
		// Without both saved values no auto-login is tried, and goMainActivity, with its push
		// registration, is not reached on this path.
		if (TextUtils.isEmpty(userMobile) || TextUtils.isEmpty(passWord)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else
			checkNewData();
	}

	private void initDataFirstTime() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("", "shc initDataFirstTime start");
				SQLCityDataDao.getInstance().initData();
				LogUtils.d("", "shc initDataFirstTime middle");
				HospitalApplication.getInstance().initProvinceDatas();
				LogUtils.d("", "shc initDataFirstTime end");
			}
		}).start();

	}

	private void initBaiduPush() {
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
	}

	private void makeVersionRequest() {

		String url = HttpParams.getVersionCheck(Configuration.HTTP_HOST
				+ RequestMethod.version_check, "android", version_name);

		RequestUtils.CreateGetRequest(url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String result) {
				praseVersionJson(result);
			}

			@Override
			public void onResponseFail(String errmsg) {
			}

		});
	}

	protected void praseVersionJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj != null) {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject bizObj = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			// The strategy is stored only for a zero status with a business object; optInt gives 0
			// when "s" is absent.
			if (bizObj != null && jsonStauts.getStatus_code() == 0) {
				int s = bizObj.optInt("s");
				mSharedPreferences.putSharePrefInteger("strategy", s);
			}
		}
	}

	private void goMainActivity() {
		initBaiduPush();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 按保存的配置切换服务器地址，然后自动登陆
	 * 
	 */
	private void checkNewData() {

		SharedPref sf = new SharedPref("host", this);
		int http_host = sf.getSharePrefInteger("http_host", -1);
		// The default of -1 keeps the current Configuration hosts. Values 0 to 3 each select a
		// fixed HTTP host and XMPP server pair, and any other value changes nothing.
		if (http_host >= 0) {
			switch (http_host) {
			case 0:
				Configuration.HTTP_HOST = "http://mobileapi.nethospital.example/";
				Configuration.XMPP_SERVER = "203.0.113.10";
				break;
			case 1:
				Configuration.HTTP_HOST = "http://10.1.25.119/";
				Configuration.XMPP_SERVER = "10.1.25.120";
				break;
			case 2:
				Configuration.HTTP_HOST = "http://10.1.18.132/";
				Configuration.XMPP_SERVER = "10.1.25.120";
				break;
			case 3:
				Configuration.HTTP_HOST = "http://10.1.18.143/";
				Configuration.XMPP_SERVER = "10.1.18.6";
				break;
			}
		}

		// Must come after the host switch, since the login URL is built from
		// Configuration.HTTP_HOST.
		makeLoginRequest();
	}

	/**
	 * 自动登陆请求
	 */
	protected void makeLoginRequest() {

		String url = Configuration.HTTP_HOST + RequestMethod.login;
		Map<String, String> params = HttpParams.getLoginParams(userMobile,
				passWord);
		RequestUtils.CreatePostRequest(url, params, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String result) {
				praseJson(result);
			}

			@Override
			public void onResponseFail(String errmsg) {
				// A failed request still opens the main screen and leaves the saved credentials in
				// place.
				goMainActivity();
			}
		});
	}

	/**
	 * 解析自动登陆请求
	 * 
	 * @param result
	 */
	protected void praseJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			goMainActivity();
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				JSONObject bizObj = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
				if (bizObj != null) {
					// optString stores "" for any missing key, so earlier profile values are
					// overwritten rather than kept.
					SharedPref.getInstance(InitActivity.this).putSharePrefString("NICKNAME",bizObj.optString("nickname"));
					SharedPref.getInstance(InitActivity.this).putSharePrefString("user_name",bizObj.optString("user_name"));
					SharedPref.getInstance(InitActivity.this).putSharePrefString("AVATARPATH",bizObj.optString("avatar_url"));
					SharedPref.getInstance(InitActivity.this).putSharePrefString("SEX",bizObj.optString("sex"));
				}
				goMainActivity();
			} else {
				String errmsg = jsonStauts.getError_msg();
				HospitalApplication.showToast(errmsg);
				// Only a server message containing one of these phrases ends the session. Any
				// other error text still lets the user into the main screen.
				if(errmsg.contains("未查询到该客服") || errmsg.contains("停用") ||errmsg.contains("密码有误"))
				{					
					Message msg = handler.obtainMessage();
					msg.what = LOGOUT;
					msg.obj = errmsg;
					handler.sendMessage(msg);
				}else
				{
					goMainActivity();
				}
			}
		}
	}

}
