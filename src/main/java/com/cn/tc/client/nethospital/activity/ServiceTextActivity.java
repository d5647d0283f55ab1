/*
 * Shows a bundled HTML page from the app's assets in a WebView below the shared title bar, with
 * only the back button visible, which closes the screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.utils.LogUtils;

public class ServiceTextActivity extends TitleBarActivity{
	private WebView aboutus_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_text_activity);
		initView();
		localHtml();
	}
	
	private void initView() {
		aboutus_webView = (WebView) findViewById(R.id.about_us_webview);
	}

	private void localHtml() {
		try {
			aboutus_webView.loadUrl("file:///android_asset/service_text.html");
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.d("", "loadUrl file:///android_asset/service_text.html error:" + ex.getMessage());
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
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.service_text);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		// The right-hand controls are hidden, which is why onClickTitleRight and
		// onClickTitleTextRight do nothing.
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
