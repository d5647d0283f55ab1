/*
 * Second step of changing the bound mobile number. The new number arrives as the "mobile" extra,
 * and the 60-second resend countdown starts at once, on the premise that a code has just been
 * sent. The title's right text sends the typed code for checking. Acceptance leads to
 * updateBindMob, whose success stores the number under "MOBILE" and opens
 * MobChangeSuccessActivity. The resend button restarts the countdown and requests a new code. A
 * failed send goes through the handler, which re-enables the button, stops the countdown and shows
 * the server's message.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

public class InputIdentifyCodeActivity extends TitleBarActivity {

	private String user_id;

	private Button getcodeBtn;
	private TextView newmobileTxt;
	private EditText codeTxt;

	/**
	 * The only message code the handler acts on; praseCodeJson sends it with the error text as
	 * obj.
	 */
	private static final int GET_CODE_FAILED = 0;

	private String newMobile;

	private SmsCodeCount scc;

	/**
	 * Created with the activity and so bound to the main thread's looper, which lets it update the
	 * button safely.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CODE_FAILED:
				getcodeBtn.setText("收不到验证码？重新获取验证码");
				getcodeBtn.setBackgroundColor(InputIdentifyCodeActivity.this.getResources().getColor(R.color.color_btn_bg));
				getcodeBtn.setEnabled(true);
				// Cancelling stops further onTick calls, which would otherwise disable the button
				// again and overwrite the restored text.
				scc.cancel();
				HospitalApplication.showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_indentifycode_activity);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep ticking on this screen's views after it has gone.
		scc.cancel();
		super.onDestroy();
	}

	private void initView() {
		newmobileTxt = (TextView) findViewById(R.id.txt_newmobile);
		codeTxt = (EditText) findViewById(R.id.edittxt_getsms_code);
		getcodeBtn = (Button) findViewById(R.id.btn_getCode);
		getcodeBtn.setOnClickListener(this);
	}

	private void initData() {
		user_id = SharedPref.getInstance(this).getSharePrefString("USER_ID", "");
		newMobile = getIntent().getStringExtra("mobile");
		// append keeps any text the layout already shows and adds the number after it.
		newmobileTxt.append(newMobile);
		
		
		// 60000 ms in 1000 ms steps: the button stays disabled and counts down the seconds until
		// onFinish enables it.
		scc = new SmsCodeCount(60000, 1000);
		scc.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_getCode:
			// The countdown starts before the request, so the button is disabled straight away and
			// repeated taps cannot fire several sends.
			scc.start();
			getSmsCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSmsCode() {
		String url = HttpParams.getVerfyCodeParams(Configuration.HTTP_HOST
				+ RequestMethod.verfycode, newMobile, "9");
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String result) {
				praseCodeJson(result);
			}

			@Override
			public void onResponseFail(String errmsg) {

			}

		});
	}

	/**
	 * 验证码解析
	 * 
	 * @param result
	 */
	protected void praseCodeJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(R.string.dialog_no_net_title));
		} else {
			Message msg = handler.obtainMessage();
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			// Only a failed send is acted on; on success the countdown keeps running and the
			// button stays disabled.
			if (jsonStauts.getStatus_code() != 0) {
				msg.what = GET_CODE_FAILED;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
			}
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
		// The typed code is trimmed before sending. An empty field is still sent, and any
		// rejection is shown as the server's message.
		checkVerifyCode();
	}

	@Override
	protected String getTitleText() {
		return "验证码";
	}

	/**
	 * 验证验证码
	 */
	private void checkVerifyCode() {
		String url = HttpParams.getCheckVerfyCodeParams(Configuration.HTTP_HOST
				+ RequestMethod.checkVerfycode, newMobile,
				codeTxt.getText().toString().trim(), "9");
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String result) {
				praseVerifyCodeJson(result);
			}

			@Override
			public void onResponseFail(String errmsg) {
			}

		});
	}

	/**
	 * 验证码验证解析
	 * 
	 * @param result
	 */
	protected void praseVerifyCodeJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				// The bound number is changed only after the server has accepted the code for this
				// mobile.
				updateBindMob();
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	/**
	 * 更新绑定手机号请求
	 */
	private void updateBindMob() {
		String url = Configuration.HTTP_HOST + RequestMethod.updateBindMob;
		Map<String, String> params = HttpParams.getUpdateBindMobParams(user_id,
				newMobile);
		RequestUtils.CreatePostRequest(this, url, params,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String result) {
						praseJson(result);
					}

					@Override
					public void onResponseFail(String errmsg) {
					}
				});
	}

	/**
	 * 解析
	 * 
	 * @param result
	 */
	protected void praseJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				// InitActivity reads "MOBILE" for its automatic login, so the next start logs in
				// with the new number.
				SharedPref.getInstance(this).putSharePrefString("MOBILE", newMobile);
				Intent intent = new Intent(this, MobChangeSuccessActivity.class);
				startActivity(intent);
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	@Override
	protected void initTitleBtn(ImageView iv_titlebar_left, ImageView iv_titlebar_right, TextView txt_titlebar_right) {
		iv_titlebar_left.setVisibility(View.VISIBLE);
		iv_titlebar_right.setVisibility(View.INVISIBLE);
		txt_titlebar_right.setVisibility(View.VISIBLE);
		txt_titlebar_right.setText("下一步");
	}

	class SmsCodeCount extends CountDownTimer {
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getcodeBtn.setText("收不到验证码？重新获取验证码");
			getcodeBtn.setBackgroundColor(InputIdentifyCodeActivity.this.getResources().getColor(R.color.color_btn_bg));
			getcodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time: 59500 ms shows as 59s.
			getcodeBtn.setText("重新获取验证码 （" + millisUntilFinished / 1000 + "s）");
			getcodeBtn.setBackgroundColor(InputIdentifyCodeActivity.this.getResources().getColor(R.color.gray));
			getcodeBtn.setEnabled(false);
		}
	}
}
