/*
 * Profile screen under a title bar that shows the stored avatar, name, sex and mobile number, and
 * routes taps on its rows to editing activities, a sex picker or a logout confirmation. Sex is
 * edited in place: showSexDialog sets the sex field, submitSex posts it with the stored user id,
 * and praseJson saves and displays the result and reports it through the handler's toast. Sex is
 * stored as "1" for male and "0" for female. onResume rebinds the views and reloads all stored
 * values, so edits made in the launched activities appear on return.
 */
package com.cn.tc.client.nethospital.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.AddressSettingActivity;
import com.cn.tc.client.nethospital.activity.HeadimageSettingActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.ModifyPasswordActivity;
import com.cn.tc.client.nethospital.activity.NameSettingActivity;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class PersonalCenterFragment extends TitleBarFragment {
	private View view;

	private RelativeLayout layout_head_setting;
	private RelativeLayout layout_name_setting;
	private RelativeLayout layout_sex_setting;
	private RelativeLayout layout_account_setting;
	private RelativeLayout layout_pwd_setting;
	private RelativeLayout layout_address_setting;
	private Button btn_exit;

	private TextView usernameText;
	private TextView sexText;
	private TextView accountTxt;

	private String name;
	private String sex;
	private String account;
	private String avatar_url;
	private String userid;

	private ImageView headImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so it is detached from its old parent before
		// being returned again.
		if (null != view) {
			// if mainView already have parent just remove mainView
			ViewGroup parent = (ViewGroup) view.getParent();
			if (null != parent) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.personal_center_fragment, null);
			initView();
			initData();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running on every resume re-finds the same widgets and re-registers the same listener,
		// which setOnClickListener simply replaces. The stored values are then reread after an
		// editing activity closes.
		initView();
		initData();
	}

	private void initView() {
		layout_head_setting = (RelativeLayout) view
				.findViewById(R.id.headimage_setting_layout);
		layout_name_setting = (RelativeLayout) view
				.findViewById(R.id.name_setting_layout);
		layout_account_setting = (RelativeLayout) view
				.findViewById(R.id.account_setting_layout);
		layout_pwd_setting = (RelativeLayout) view
				.findViewById(R.id.pwd_setting_layout);
		layout_address_setting = (RelativeLayout) view
				.findViewById(R.id.address_setting_layout);
		layout_sex_setting = (RelativeLayout) view
				.findViewById(R.id.sex_setting_layout);
		headImage = (ImageView) view.findViewById(R.id.headimage);
		usernameText = (TextView) view.findViewById(R.id.textview_name);
		sexText = (TextView) view.findViewById(R.id.textview_sex);
		accountTxt = (TextView) view.findViewById(R.id.textview_account);
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
		// Passing this as a View.OnClickListener means TitleBarFragment must implement that
		// interface, because this class does not declare it.
		btn_exit.setOnClickListener(this);
		layout_head_setting.setOnClickListener(this);
		layout_name_setting.setOnClickListener(this);
		layout_account_setting.setOnClickListener(this);
		layout_pwd_setting.setOnClickListener(this);
		layout_address_setting.setOnClickListener(this);
		layout_sex_setting.setOnClickListener(this);
	}

	private void initData() {
		// When no user id is stored, "-1" is read and later sent unchanged by submitSex.
		userid = SharedPref.getInstance(getActivity()).getSharePrefString("USER_ID", "-1");
		avatar_url = SharedPref.getInstance(getActivity()).getSharePrefString("AVATARPATH", "");
		name = SharedPref.getInstance(getActivity()).getSharePrefString("user_name","");
		sex = SharedPref.getInstance(getActivity()).getSharePrefString("SEX", "0");
		account = SharedPref.getInstance(getActivity()).getSharePrefString("MOBILE","");
		UniversalImageLoader.getInstance().displayImage(avatar_url, headImage);
		usernameText.setText(name);
		// Only "0" maps to female; "1" and any other value, including an unexpected one, display
		// as male.
		sexText.setText(sex.equals("0") ? getString(R.string.select_sex_female) : getString(R.string.select_sex_male));
		accountTxt.setText(account);

	}

	public void onClick(View v) {
		// The base class's click handler runs first for every click, before the row cases below.
		super.onClick(v);
		// The account row is registered as a click target but has no case here, so its taps do
		// nothing in this switch.
		switch (v.getId()) {
		case R.id.headimage_setting_layout:
			Intent intent_haedimage = new Intent(getActivity(),
					HeadimageSettingActivity.class);
			startActivity(intent_haedimage);
			break;
		case R.id.sex_setting_layout:
			showSexDialog();
			break;
		case R.id.name_setting_layout:
			Intent intent_name = new Intent(getActivity(),
					NameSettingActivity.class);
			startActivity(intent_name);
			break;
		case R.id.address_setting_layout:
			Intent intent_address = new Intent(getActivity(),
					AddressSettingActivity.class);
			startActivity(intent_address);
			break;
		case R.id.pwd_setting_layout:
			Intent intent_pwd = new Intent(getActivity(),
					ModifyPasswordActivity.class);
			startActivity(intent_pwd);

			break;
		case R.id.btn_exit:
			showLogoutDlg();

			break;
		}

	}

	/**
	 * Both title-bar hooks are empty because initTitleBtn hides both icons.
	 */
	@Override
	protected void onClickTitleLeft() {

	}

	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.setting_center);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right) {
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
	}

	private void showSexDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.select_sex))
				.setItems(
						new String[] {
								getString(R.string.select_sex_male),
								getString(R.string.select_sex_female) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The items are listed male first, so index 0 gives "1" and index
								// 1 gives "0". The field changes before the server answers, so
								// after a failure it holds an unconfirmed value until initData
								// reloads it from preferences.
								if (which == 0) {
									sex = "1";
								} else if (which == 1) {
									sex = "0";
								}
								submitSex();
							}
						}).show();
	}

	private void showLogoutDlg() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.setting_exit_hint))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNeutralButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is dismissed before Utils.logout runs, so it does not
								// stay attached to the activity that logout acts on. Confirm uses
								// the neutral button slot.
								dialog.dismiss();
								Utils.logout(getActivity());
							}
						}).create().show();
	}

	private void submitSex() {
		String url = Configuration.HTTP_HOST + RequestMethod.updateinfo;
		// Only the user id and sex are supplied; every other profile argument is passed as null.
		Map<String, String> parms = HttpParams.getEditPersonal(userid, null, sex,
				null, null, null, null, null, null, null, null, null);
		RequestUtils.CreatePostRequest(getActivity(), url, parms,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						praseJson(response);
					}

					// A failed request shows no toast and leaves both the label and the stored
					// value unchanged.
					@Override
					public void onResponseFail(String response) {
					}
				});
	}

	/**
	 * The response is decoded first, and a null result counts as failure. A status_code of 0 means
	 * success. Every outcome shows a toast through the handler. Strings, preferences and the toast
	 * use the application, since the answer may come after the fragment has been detached.
	 */
	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = HospitalApplication.getInstance().getString(R.string.sex_modify_fail);
			handler.sendMessage(msg);
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = HospitalApplication.getInstance().getString(R.string.sex_modify_success);
				handler.sendMessage(msg);
				// Preferences are written only on success, so the next initData shows the value
				// the server accepted.
				SharedPref.getInstance(HospitalApplication.getInstance()).putSharePrefString("SEX", sex);
				sexText.setText(sex.equals("0") ? HospitalApplication.getInstance().getString(R.string.select_sex_female)
						: HospitalApplication.getInstance().getString(R.string.select_sex_male));
			} else {
				// error
				Message msg = new Message();
				msg.what = 0;
				msg.obj = HospitalApplication.getInstance().getString(R.string.sex_modify_fail);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * fragment, so the toasts are posted on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every message praseJson sends uses what 0 and carries the toast text in obj, so this
			// single case handles them all.
			case 0:
				Toast.makeText(HospitalApplication.getInstance(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
