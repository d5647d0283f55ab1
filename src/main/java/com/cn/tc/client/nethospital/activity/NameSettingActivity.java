/*
 * Edits the user's name. The stored user id and name are loaded into the field, and typing is
 * filtered live so the text stays within the length and character limits. An update is posted when
 * the title-bar "保存" text is tapped. initTitleBtn disables that text and keeps it in rightBtn, and
 * any text change enables it. On success the name is stored under "user_name" and the screen
 * closes. Both the back arrow and the back key refuse to leave while the stored name is empty.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import java.util.Map;

import org.json.JSONObject;

/**
 * 姓名设置
 *
 */
public class NameSettingActivity extends TitleBarActivity {

	private EditText nameEt;
	private View rightBtn;
	private ImageView cancelView;

	private String name, userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_setting_activity);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		nameEt = (EditText) findViewById(R.id.edittext_name);
		nameEt.addTextChangedListener(new TextWatcher() {
			// These fields track the range of the latest edit: beforeTextChanged records its start
			// and onTextChanged sets end = start + count, so afterTextChanged can remove just the
			// inserted characters. Example: with "abc" and "xy" pasted at 3, start is 3 and end is
			// 5, so delete(3,5) restores "abc".
			int selectionStart,selectionEnd;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				selectionStart = start;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				selectionEnd = start+count;
				// rightBtn stays null until initTitleBtn has stored the title text view; the check
				// keeps early text changes from failing.
				if (rightBtn != null) {
					rightBtn.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				// The start is copied because setText below re-runs this watcher, which overwrites
				// selectionStart before setSelection is called.
				int tempSelection = selectionStart;
				if(! TextUtils.isEmpty(text)){
					// cancelView is looked up only after the watcher is added, but the first
					// setText happens in initData, which runs after initView, so it is already
					// set.
					cancelView.setVisibility(View.VISIBLE);
					// Allows at most 15 characters; "." excludes line terminators, so a newline
					// also fails this check.
					boolean result_max_num = text.matches("^.{0,15}$");
					if(! result_max_num){
						Toast.makeText(NameSettingActivity.this,R.string.name_max_num,Toast.LENGTH_SHORT).show();
						// Removing the inserted range and setting the text again re-runs the
						// watcher on the shorter, valid text; the cursor then goes back to where
						// the insert began.
						editable.delete(selectionStart,selectionEnd);
						nameEt.setText(editable);
						nameEt.setSelection(tempSelection);
						return;
					}
					// Allows only ASCII letters, digits, underscore and CJK ideographs in
					// U+4E00–U+9FA5; a space or punctuation mark is removed as it is typed.
					boolean result_start = text.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
					if(! result_start){
						Toast.makeText(NameSettingActivity.this,R.string.name_character,Toast.LENGTH_SHORT).show();
						editable.delete(selectionStart,selectionEnd);
						nameEt.setText(editable);
						nameEt.setSelection(tempSelection);

						return;
					}
				}else {
					cancelView.setVisibility(View.GONE);
				}
			}
		});
		cancelView = (ImageView) findViewById(R.id.cancelview);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nameEt.setText(null);
			}
		});
	}

	private void initData() {
		// Falls back to "-1" when no user id is stored.
		userid = SharedPref.getInstance(this).getSharePrefString("USER_ID", "-1");
		name = SharedPref.getInstance(NameSettingActivity.this).getSharePrefString("user_name", "");
		nameEt.setText(name);
	}
	
	private void submitName() {
		// Only emptiness is checked here, because length and characters are already enforced while
		// typing.
		if (TextUtils.isEmpty(nameEt.getText().toString())) {
			Toast.makeText(NameSettingActivity.this, R.string.name_cannot_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		name = nameEt.getText().toString();
		String url = Configuration.HTTP_HOST + RequestMethod.updateinfo;
		// Only the name argument carries user input; the other positions get null or "-1".
		Map<String, String> params = HttpParams.getEditPersonal(userid, null, "-1", null, name, null, null, null, null, null,null,null);
		RequestUtils.CreatePostRequest(this, url, params,new RequestResultListener() {

			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}

			@Override
			public void onResponseFail(String response) {

			}
		});
	}

	protected void praseJson (String response){
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);

		if (jsonObj == null) {
			HospitalApplication.showToast(R.string.person_info_modify_fail);
			return;
		}
		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		if (jsonStauts.getStatus_code() == 0) {
			// Storing the name is what later lets onClickTitleLeft and onKeyUp allow leaving.
			SharedPref.getInstance(this).putSharePrefString("user_name", name);
			HospitalApplication.showToast(R.string.person_info_modify_success);
			this.finish();
		} else {
			HospitalApplication.showToast(R.string.person_info_modify_fail);
		}
	}

	@Override
	protected void onClickTitleLeft() {
		// This reads the stored name, not the field, so unsaved typing does not unlock leaving the
		// screen.
		String name = SharedPref.getInstance(NameSettingActivity.this).getSharePrefString("user_name", "");
		if (TextUtils.isEmpty(name)) {
			HospitalApplication.showToast("请先设置姓名！");
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String name = SharedPref.getInstance(NameSettingActivity.this).getSharePrefString("user_name", "");
			if (TextUtils.isEmpty(name)) {
				HospitalApplication.showToast("请先设置姓名！");
				// Returning true consumes the key, so the superclass never handles back while no
				// name is stored.
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected void onClickTitleTextRight() {
		submitName();
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.setting_name);
	}

	@Override
	protected void initTitleBtn(ImageView btn_left, ImageView btn_right, TextView txt_right) {
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("保存");
		// Save starts disabled and is enabled by the first text change.
		txt_right.setEnabled(false);
		rightBtn = txt_right;
	}

}
