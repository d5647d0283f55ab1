/*
 * A test helper that runs the real app under Robolectric against servers on the test machine.
 * startApp and startLoggedIn build the launcher or login activity; next then idles the main
 * looper, creates the services the app has asked for, and builds the activity it started. Tests
 * therefore walk through screens the way the app navigates. http, newAccount and smsCode reach the
 * server and its log files directly for set-up and checks, while network, click, type and describe
 * act on or read the UI.
 */
package com.cn.tc.client.nethospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.tc.client.nethospital.activity.InitActivity;
import com.cn.tc.client.nethospital.activity.LoginActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.utils.Configuration;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android would under Robolectric: points it at this machine's servers, starts the
 * launcher activity, and follows the activities and services it starts.
 */
public final class AppRunner {

	/**
	 * Services created so far. A repeat start request reaches the running instance's
	 * onStartCommand, as on a device. startApp clears the list.
	 */
	public static final List<Service> services = new ArrayList<Service>();

	private AppRunner() {
	}

	/** The setting that points the app at the servers of stubs/start.sh. */
	public static void pointAtThisMachine() {
		// System properties override these defaults. This has to run before the app reads
		// Configuration, which is why startApp and newAccount call it first.
		Configuration.HTTP_HOST = System.getProperty("nethospital.http.host", "http://127.0.0.1:18080/");
		Configuration.XMPP_SERVER = System.getProperty("nethospital.xmpp.server", "localhost");
	}

	/** Starts InitActivity and follows it to the screen it opens. */
	public static Activity startApp() {
		pointAtThisMachine();
		services.clear();
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		return next(init);
	}

	/** Runs the main looper until the condition holds (or 20 s pass), then returns its value. */
	public static <T> T waitFor(Callable<T> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// Each pass runs the queued main-thread work first, so callbacks posted from other
				// threads are delivered before the check.
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				// A result counts as done when it is non-null and not Boolean.FALSE. After the
				// deadline the last value, possibly null or false, is returned for the caller to
				// check, as next does.
				if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > deadline) {
					return value;
				}
				// Sleeping gives background threads time to make progress between polls.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates the services started so far and waits for the next activity the app starts, then creates it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from) {
		Intent intent = waitFor(new Callable<Intent>() {
			public Intent call() {
				// Services are drained on every poll, so an activity that appears only after a
				// service has run can still be caught while waiting.
				startServices();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
		if (intent == null) {
			throw new AssertionError("no activity started from " + from + ", toast: " + ShadowToast.getTextOfLatestToast());
		}
		try {
			// The started Intent names the activity class, and the activity is built with that
			// same intent so its extras reach onCreate.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			// Idles once more so that work posted during setup runs before the activity is
			// returned.
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static void startServices() {
		Intent intent;
		// Takes the queued start requests one by one until none remain.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				for (Service s : services) {
					if (s.getClass() == cls) {
						s.onStartCommand(intent, 0, 0);
						// Setting cls to null marks the request as delivered, so no second
						// instance is built.
						cls = null;
					}
				}
				if (cls != null) {
					// A first start goes through create and then onStartCommand, as the system
					// would.
					services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 0).get());
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static final String PASSWORD = "abc12345";

	/** The last code the SMS stand-in "sent" to the mobile (stubs/start.sh's sms.log). */
	public static String smsCode(String mobile) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("nethospital.stubs.dir", "/tmp/nethospital-stubs"), "sms.log"))) {
			// The last matching line wins, so a number asked for twice yields its newest code; the
			// result is null when no line matches.
			if (line.startsWith(mobile + " ")) {
				code = line.substring(mobile.length() + 1).trim();
			}
		}
		return code;
	}

	/** What the replacement server has logged so far. */
	public static String serverLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("nethospital.stubs.dir", "/tmp/nethospital-stubs"),
				"server.log")), StandardCharsets.UTF_8);
	}

	/** A mobile number no test has used yet. */
	public static String newMobile() {
		// 139 followed by eight digits taken from the microsecond clock: 12345678901 µs gives
		// 13945678901. The digits repeat every 100 seconds.
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Test set-up, not a job: registers an account on the replacement server directly. Returns its mobile. */
	public static String newAccount(String name) throws Exception {
		pointAtThisMachine();
		String mobile = newMobile();
		// Asking for a code makes the server write it to sms.log, where smsCode reads it for the
		// registration form.
		http("user/getVerifyCode?mobile=" + mobile + "&code_type=9", null, null);
		http("user/reg", "mobile=" + mobile + "&pwd=" + PASSWORD + "&code=" + smsCode(mobile) + "&user_name="
				+ URLEncoder.encode(name, "UTF-8"), null);
		return mobile;
	}

	/** Test set-up and checks on the server directly; with a mobile, in the session of that account's login. */
	public static String http(String path, String form, String mobile) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Configuration.HTTP_HOST + path).openConnection();
		if (mobile != null) {
			// Each call with a mobile first logs in through a nested http call, then copies
			// global_user_id and session_key from the bizobj reply into this request's headers.
			JSONObject u = new JSONObject(http("user/login", "mobile=" + mobile + "&password=" + PASSWORD, null)).getJSONObject("bizobj");
			c.setRequestProperty("global_user_id", u.getString("global_user_id"));
			c.setRequestProperty("session_key", u.getString("session_key"));
		}
		// With a form the request becomes a urlencoded POST; without one it stays a GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on error statuses, so a failing server call fails the test with an
		// IOException.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts the app and logs in through LoginActivity as a user would; returns the home page. */
	public static MainActivity startLoggedIn(String mobile) {
		// The launcher runs first so its services exist. LoginActivity is then built directly,
		// whichever screen startApp reached.
		startApp();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, mobile);
		type(login, R.id.loginpassword, PASSWORD);
		click(login, R.id.login_bt);
		// next fails with the latest toast in its message unless the login starts another
		// activity.
		return next(login);
	}

	/** Network as a phone reports it (Robolectric's default infos have no type name), broadcast like the system. */
	public static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		String[] names = { "MOBILE", "WIFI" };
		// Mobile (type 0) is always reported as disconnected; Wi-Fi (type 1) is connected, and the
		// active network, only when up is true.
		for (int type = 0; type < 2; type++) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
					up && type == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", names[type]);
			shadowOf(cm).setNetworkInfo(type, info);
			if (type == 1) {
				shadowOf(cm).setActiveNetworkInfo(up ? info : null);
			}
		}
		// The broadcast reaches the app's connectivity receivers, and idling delivers it before
		// this method returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the activity by id and runs the main looper. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " in " + activity);
		}
		v.performClick();
		// Idling runs whatever the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setText fires text watchers but sends no key events.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The screen's name and its visible texts, as a person would read them. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE skips its whole subtree, so GONE and INVISIBLE views are both
		// excluded.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are appended depth-first in child order, giving for example "MainActivity: [a]
		// [b]".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
