package com.cn.tc.client.nethospital.activity;

import android.app.Activity;

/**
 * 普通页面的基类。
 */
public abstract class BaseActivity extends Activity {
}
