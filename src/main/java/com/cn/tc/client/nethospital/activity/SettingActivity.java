/*
 * Hosts a single PersonalCenterFragment that fills the content area, and keeps itself in the
 * application's activity list from creation until destruction.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cn.tc.client.nethospital.fragment.PersonalCenterFragment;

/**
 * 设置：承载 PersonalCenterFragment（头像、密码修改、退出登录等）。Fragment 是 support 包的，
 * 所以用 FragmentActivity。加入 getActivities()，退出登录时随之关闭。
 */
public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HospitalApplication.getInstance().getActivities().add(this);
		// The fragment is added only on first creation; after a restore the fragment manager
		// brings back the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PersonalCenterFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HospitalApplication.getInstance().getActivities().remove(this);
	}
}
