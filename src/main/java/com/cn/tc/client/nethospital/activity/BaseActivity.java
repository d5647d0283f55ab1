package com.cn.tc.client.nethospital.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有普通页面的基类：统一做友盟页面统计。不加入 HospitalApplication.getActivities()。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
