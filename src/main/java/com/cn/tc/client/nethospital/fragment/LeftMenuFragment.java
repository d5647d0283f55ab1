/*
 * Side-menu header that shows the stored user's avatar, name and mobile number from SharedPref. It
 * also offers entries that close the menu and open the personal centre, settings or feedback
 * screen. The view is inflated once and reused. refreshUI runs on first creation and again in
 * every onResume, so profile changes made in other screens show when the menu comes back. Click
 * handling casts the host to MainActivity, so the fragment must live in that activity.
 */
package com.cn.tc.client.nethospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.FeedBackActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.activity.PersonalCenterActivity;
import com.cn.tc.client.nethospital.activity.SettingActivity;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView headImage;
	private TextView usernameText;
	private TextView accountTxt;
	private LinearLayout blank_layout;
	private String avatar_url;
	private String name;
	private String account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse the widgets are not refreshed here; onResume, which follows creation in the
		// lifecycle, performs the refresh.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (null != parent) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_left_menu, null);
			initView(view);
			initData();
			refreshUI();
		}

		return view;
	}

	private void initData() {
	}

	/**
	 * An empty MOBILE is the only sign of being logged out; the name, mobile and avatar of a
	 * previous user are then cleared.
	 */
	private void refreshUI() {
		name = SharedPref.getInstance(getActivity()).getSharePrefString("user_name", "");
		avatar_url = SharedPref.getInstance(getActivity()).getSharePrefString("AVATARPATH", "");
		account = SharedPref.getInstance(getActivity()).getSharePrefString("MOBILE", "");
		if(!TextUtils.isEmpty(account)) {
			UniversalImageLoader.getInstance().displayImage(avatar_url, headImage);
			usernameText.setText(name);
			// The stored number goes through Utils.getSaveMobile before display rather than being
			// shown raw.
			accountTxt.setText(Utils.getSaveMobile(account));
		} else {
			usernameText.setText("未登录");
			accountTxt.setText("");
			// Resetting to the default face is needed because the ImageView otherwise keeps the
			// avatar loaded for the previous user.
			headImage.setImageResource(R.drawable.face_per);
		}

	}

	private void initView(View view) {
		headImage = (ImageView) view.findViewById(R.id.left_menu_headimage);
		usernameText = (TextView) view.findViewById(R.id.left_menu_name);
		accountTxt = (TextView) view.findViewById(R.id.left_menu_account);
		blank_layout = (LinearLayout) view.findViewById(R.id.left_menu_blank);
		view.findViewById(R.id.left_menu_layout_personinfo)
				.setOnClickListener(this);
		view.findViewById(R.id.left_menu_layout_setting)
				.setOnClickListener(this);
		view.findViewById(R.id.left_menu_layout_help).setOnClickListener(this);
		// The blank area is registered as a click target, but its clicks reach onClick's default
		// branch and do nothing there.
		view.findViewById(R.id.left_menu_blank).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	public void onClick(View v) {
		// Each entry closes the menu before starting its activity, so the menu is already closed
		// when the user returns.
		switch (v.getId()) {
        case R.id.left_menu_layout_personinfo:
				((MainActivity) getActivity()).closeMenu();
				Intent intent_center = new Intent(getActivity(),
						PersonalCenterActivity.class);
				startActivity(intent_center);
			break;
        case R.id.left_menu_layout_setting:
			((MainActivity) getActivity()).closeMenu();
			Intent intent_about = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intent_about);
            break;
        case R.id.left_menu_layout_help:

			((MainActivity) getActivity()).closeMenu();
			Intent intent = new Intent(getActivity(),
					FeedBackActivity.class);
			startActivity(intent);

            break;
		default:
			break;
		}
	}

}
