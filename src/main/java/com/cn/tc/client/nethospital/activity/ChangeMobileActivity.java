/*
 * Collects a new mobile number, checks it locally, and asks the server to send a verification code
 * to it before moving on. The title's right text, set to "下一步", triggers getSmsCode. A reply with
 * status code 0 opens InputIdentifyCodeActivity with the number under "mobile", and any other
 * status shows the server's error message. The current number from preferences is appended to the
 * alert text for reference.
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
import android.widget.Toast;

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

import org.json.JSONObject;

public class ChangeMobileActivity extends TitleBarActivity {

	/**
	 * Accepts exactly 11 digits starting with 13, 15 or 18. For example, "13000000000" passes,
	 * while "14000000000" or any 10-digit number fails.
	 */
	private String mobile_regular = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";

	private TextView alterTxt;

	private EditText newmobileEt;
	private ImageView cancelMobile;

	private String newMobile;
	private String preMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_mobile_activity);
		initView();
		initData();

	}

	private void initView() {

		alterTxt = (TextView) findViewById(R.id.altert_text);
		newmobileEt = (EditText) findViewById(R.id.edittext_newmobile);

		cancelMobile = (ImageView) findViewById(R.id.newmobile_cancelview);

		newmobileEt.addTextChangedListener(new TextWatcher() {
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
				String content = s.toString();
				if (!TextUtils.isEmpty(content)) {
					cancelMobile.setVisibility(View.VISIBLE);
				} else {
					cancelMobile.setVisibility(View.GONE);
				}
			}
		});

		cancelMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting null text clears the field and fires afterTextChanged above.
				newmobileEt.setText(null);
			}
		});
	}

	private void initData() {
		preMobile = SharedPref.getInstance(this).getSharePrefString(
				"MOBILE", "");
		// The number is appended rather than set, so the view's existing text stays in front of
		// it.
		alterTxt.append(preMobile);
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
		getSmsCode();
	}

	private void getSmsCode() {
		// Leading and trailing spaces are trimmed before the checks, and an empty field is
		// reported before a malformed one.
		newMobile = newmobileEt.getText() == null ? "" : newmobileEt.getText()
				.toString().trim();
		if (TextUtils.isEmpty(newMobile)) {
			Toast.makeText(this, getString(R.string.phone_not_null),
					Toast.LENGTH_SHORT).show();
		} else if (!newMobile.matches(mobile_regular)) {
			Toast.makeText(this, getString(R.string.phone_not_correct),
					Toast.LENGTH_SHORT).show();
		} else {
			String url = Configuration.HTTP_HOST + RequestMethod.verfycode;
			// The number and a fixed "9" are added to the GET url. A failed request shows nothing.
			url = HttpParams.getVerfyCodeParams(url, newMobile, "9");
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
	}

	protected void praseCodeJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			// A response that does not yield a JSON object is reported with the no-network title
			// string.
			HospitalApplication.showToast(getResources().getString(R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				goToNextStep();
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}

	private void goToNextStep() {
		Intent intent = new Intent(this, InputIdentifyCodeActivity.class);
		// newMobile is the trimmed value that passed the checks in getSmsCode.
		intent.putExtra("mobile", newMobile);
		startActivity(intent);
	}

	@Override
	protected String getTitleText() {
		return "更换手机号";
	}

	@Override
	protected void initTitleBtn(ImageView leftBtn, ImageView rightBtn,
			TextView txtRight) {

		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("下一步");

	}
}
