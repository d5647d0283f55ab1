/*
 * Shows a web page in a WebView with its own title bar, back and close buttons, and a looping
 * loading animation. onCreate binds the views and reads the target URL and title from the intent
 * extras and the user id from SharedPref. It then configures the WebView and loads the URL. That
 * order matters, because initWebView puts the encrypted user id into the user agent.
 * MyWebViewClient routes every navigation: tel: links open the dialer, URLs containing
 * "gohome=yes" close the screen, and all others load in the same view. The isexit flag, set just
 * before finishing, stops JavaScript dialogs and loading-indicator updates while the screen
 * closes.
 */
package com.cn.tc.client.nethospital.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

/**
 * loading网页的页面
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private SharedPref mSharedPreferences;
	private WebView webView;
	private TextView titleTextView;
	private ImageView btnBack;
	private TextView btnClose;
	private ImageView btnMore;
	/**
	 * Set to true only on the two paths that call finish(), and never reset.
	 */
	private boolean isexit = false;
	private ImageView waitprogress;
	private String global_user_id;
	private String mHomeUrl;

	/**
	 * Pending upload callback; it is non-null only between openFileChooser and the matching
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	private final int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);
		intView();
		intData();
		// Must follow intData so that global_user_id is already set when the user agent string is
		// built.
		initWebView();
		loadUrl();
	}

	private void intView() {
		webView = (WebView) findViewById(R.id.webview_activity_webview);
		btnBack = (ImageView) findViewById(R.id.webview_title_btn_left);
		btnClose = (TextView) findViewById(R.id.webview_title_btn_close);
		btnClose.setVisibility(View.INVISIBLE);
		btnMore = (ImageView) findViewById(R.id.webview_title_btn_right);
		titleTextView = (TextView) findViewById(R.id.webview_activity_title);
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnMore.setOnClickListener(this);

		waitprogress = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, otherwise this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) waitprogress
				.getBackground();
		animationDrawable.start();
	}

	private void initWebView() {
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.setVerticalScrollbarOverlay(true);
		webView.setOnTouchListener(this);
		WebSettings setting = webView.getSettings();
		setting.setAllowFileAccess(true);
		setting.setDatabaseEnabled(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setSavePassword(true);
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);

		setting.setDomStorageEnabled(true);
		// Pages are always fetched from the network, so every visit shows the server's current
		// content.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setPluginState(WebSettings.PluginState.ON);
		String useragent = setting.getUserAgentString();
		// Replaces the default agent with a query-like string holding the original agent plus the
		// encrypted user id; every request from this view then carries it.
		setting.setUserAgentString("user_agent=" + useragent
				+ "&global_user_id=" + Utils.getEncryptString(global_user_id));
	}

	private void intData() {
		mHomeUrl = getIntent().getStringExtra("INTENT_WEBVIEW_URL");
		mSharedPreferences = SharedPref.getInstance(this);
		global_user_id = mSharedPreferences.getSharePrefString("global_user_id", "");
		String title = getIntent().getStringExtra("title");
		titleTextView.setText(title);
		btnMore.setVisibility(View.INVISIBLE);

	}

	private void loadUrl() {
		if (mHomeUrl != null
				&& (mHomeUrl.startsWith("http://", 0) || mHomeUrl.startsWith(
						"https://", 0))) {
		} else {
			mHomeUrl = "http://" + mHomeUrl;
		}
		webView.loadUrl(mHomeUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_title_btn_left:
			exit();

			break;
		case R.id.webview_title_btn_close:
			// Close finishes the screen at once, whatever history the WebView holds.
			webView.setVisibility(View.GONE);
			isexit = true;
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	private void exit() {
		// Back walks the page history first and shows the close button, so after one step back the
		// user can leave in a single tap.
		if (webView.canGoBack()) {
			webView.goBack();
			btnClose.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.INVISIBLE);
			isexit = true;
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed, so it goes through exit() and never finishes the
		// activity directly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the WebView still handle the touch; the focus request only makes
		// sure the view holds focus first.
		webView.requestFocus();
		return false;
	}

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * Progress is ignored here; the loading image is driven by onPageStarted and
		 * onPageFinished.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// 在这里实现 修改标题的代码
			titleTextView.setText(title);
		}

		/**
		 * The callback is never invoked here, so the page's location request is not granted.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// While closing, returning true reports the alert as handled, so no dialog is raised
			// over a finishing activity; the same rule applies to prompts and confirms below.
			return isexit ? true : super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return isexit ? true : super.onJsPrompt(view, url, message,
					defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return isexit ? true : super.onJsConfirm(view, url, message, result);
		}

		/**
		 * The one- and three-argument overloads both delegate to the two-argument form, which
		 * stores the callback and opens a chooser for any file type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("", "shouldOverrideUrlLoading onReceivedError= " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Log.d("", "shouldOverrideUrlLoading onReceivedSslError= " + error.toString());
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("", "shouldOverrideUrlLoading url= " + url);
			// Checked in order: a URL containing "tel:" but not "http" goes to the dialer, then
			// "gohome=yes" anywhere in the URL closes the screen.
			if (!url.contains("http") && url.contains("tel:"))
				goTelActivity(url.trim());
			else if(url.contains("gohome=yes")){
				finish();
			}
			else
				view.loadUrl(url);

			// Always returns true, so every load goes through the branches above rather than the
			// WebView's default handling.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("", "start time=" + System.currentTimeMillis() + ",url= " + url);
			// After exit has begun, the loading image is left alone so it does not flash while the
			// screen closes.
			if (!isexit) {
				waitprogress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("", "finish time=" + System.currentTimeMillis() + ",url= " + url);
			if (!isexit) {
				waitprogress.setVisibility(View.GONE);
			}
		}
	}

	public void goTelActivity(String tel) {
		if (!TextUtils.isEmpty(tel)) {

			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
			callintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				startActivity(callintent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.function_nosupport,
						Toast.LENGTH_SHORT).show();
			} catch (SecurityException e) {
				Toast.makeText(this, R.string.permission_denial,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled chooser or a missing intent yields null, which is still delivered so the
			// page's upload request completes; the callback is then cleared so it is used only
			// once.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

}
