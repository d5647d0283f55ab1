/*
 * Lets the user type feedback and send it with a POST request, started by the title bar's right
 * text button. initData reads the user id and mobile number from shared preferences and takes the
 * device model. submit adds the trimmed text and posts all four values. A TextWatcher keeps the
 * text within MAX_INPUT_NUM as measured by Utils.calculateLength, trimming back from the cursor
 * after each change. A status 0 response closes the activity, and any other status shows a failure
 * toast.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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
import com.cn.tc.client.nethospital.utils.PhoneInfo;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends TitleBarActivity implements View.OnClickListener {
	String TAG = "FeedBackActivity------>";
	private EditText edittext_content;
	private String content;
	private String user_id, mobile, device_num ;

	/**
	 * The limit applies to the value from Utils.calculateLength, not to the plain character count.
	 */
	private static int MAX_INPUT_NUM = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_activity);
		initView();
		initData();
	}
	
	private void initView(){
		edittext_content = (EditText) findViewById(R.id.feedback_edittext_content);
		edittext_content.addTextChangedListener(editTextWatcher);
	}
	
	private void initData(){
		user_id = SharedPref.getInstance(this).getSharePrefString("USER_ID", "");
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		device_num = PhoneInfo.getDeviceModel();
	}

	//提交反馈意见
	private void submit() {
		
		// Leading and trailing spaces are removed before sending.
		content = edittext_content.getText().toString().trim();
		//请求服务器
		HashMap<String,String>params = HttpParams.getFeedBackParams( user_id,  content,  mobile,  device_num );
		String api =Configuration.HTTP_HOST + RequestMethod.feedback_add ;
		RequestUtils.CreatePostRequest(FeedBackActivity.this, api, params, new RequestResultListener() {
					@Override
					public void onResponseSuccess(String resposeStr) {
						
						JSONObject jsonObj = DecryptionUtils
								.transtoObject(resposeStr);
						if (jsonObj == null) {
							HospitalApplication.showToast("网络错误！");
						} else { 						
							JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
							if (jsonStauts.getStatus_code() == 0) {
							
								Toast.makeText(
										FeedBackActivity.this,getString(R.string.setting_feedback_success),
										Toast.LENGTH_SHORT).show();
							
								// The activity closes only on success, so after an error the text
								// stays for another try.
								finish();
							} else {
								Toast.makeText(
										FeedBackActivity.this,getString(R.string.setting_feedback_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					// A failed request shows nothing and keeps the screen open.
					@Override
					public void onResponseFail(String resposeStr) {		

					}
				});	
	}
	
	

	/**
	 * 输入文字的监听
	 */
	private TextWatcher editTextWatcher = new TextWatcher() {
		// Selection bounds captured in afterTextChanged and moved back as characters are removed.
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			long length = Utils.calculateLength(s.toString());
			// This only warns; the trimming itself happens in afterTextChanged.
			if (length > MAX_INPUT_NUM) {
				Toast.makeText(FeedBackActivity.this, "最多允许输入1000字", 1000).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edittext_content.getSelectionStart();
			editEnd = edittext_content.getSelectionEnd();

			// The watcher is removed while s is edited, because each delete would otherwise fire
			// it again and re-enter this method.
			edittext_content.removeTextChangedListener(editTextWatcher);
			// Each pass deletes from one character before the selection start to the selection
			// end, then moves both bounds back by one, until the length is 1000 or less.
			while (Utils.calculateLength(s.toString()) > MAX_INPUT_NUM) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is placed where the removed text began.
			edittext_content.setSelection(editStart);
			edittext_content.addTextChangedListener(editTextWatcher);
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
		return "意见反馈";
	}

	@Override
	protected void onClickTitleTextRight() {
		submit();
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		// Shows the back button and the submit text button, whose click runs submit.
		left.setVisibility(View.VISIBLE);		
		txtRight.setVisibility(View.VISIBLE);	
		txtRight.setText("提交");
	}

}
