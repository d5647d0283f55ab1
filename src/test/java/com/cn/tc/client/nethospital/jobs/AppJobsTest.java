/*
 * Covers app-wide behaviour, starting from the launcher or a logged-in home page: the version
 * check and the stored customer-service contact, the two-press back exit, the smile-test web page,
 * push binding with its retry and notifications, and the older tabbed main screen. State is read
 * through SharedPref and Robolectric shadows, not only through the UI. Helpers at the end find the
 * update dialog by its title, press one of its buttons, and detect System.exit by installing a
 * SecurityManager that turns an exit into an exception. aes applies the same cipher the app uses,
 * so the expected URLs and user agent can be built and compared.
 */
package com.cn.tc.client.nethospital.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.activity.MainActivityPre_;
import com.cn.tc.client.nethospital.activity.WebViewActivity;
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.activity.YuyueRemindActivity;
import com.cn.tc.client.nethospital.dao.SQLSubHomeDao;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** App-level jobs: update check, customer-service contact, exit, smile test, push, the older main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/** J2 + J3: the version check's strategy, the customer service stored, and a forced update's dialog exiting. */
	@Test
	public void updateCheckAndCustomerService() throws Exception {
		// Starting logged in makes the version check and the customer-service fetch run.
		final MainActivity main = AppRunner.startLoggedIn(AppRunner.newAccount("升级"));
		final SharedPref sp = SharedPref.getInstance(main);
		// the replacement server's version check: 1.0 is below the forced-update line
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The default of 3 keeps a missing key from counting as the expected 2.
				return sp.getSharePrefInteger("strategy", 3) == 2;
			}
		}));
		// Returns null until the contact is stored, so waitFor keeps polling.
		assertEquals("kefu01", AppRunner.waitFor(new Callable<String>() {
			public String call() {
				return sp.getSharePrefString("ENT_GLOBAL__ID", null);
			}
		}));
		assertEquals("正畸客服小美", sp.getSharePrefString("ENT_USER_NAME", ""));
		assertEquals("9001", sp.getSharePrefString("ENT_USER_ID", ""));
		assertTrue(sp.getSharePrefString("ENT_AVATAR", "").startsWith(Configuration.HTTP_HOST + "img/"));
		// no newer version published: no dialog, the home page stays
		assertNull(updateDialog());
		assertFalse(main.isFinishing());
		try {
			// Makes a newer version visible to the update check. The finally block takes it away,
			// so later tests see no update.
			UmengUpdateAgent.publish("2.1.0");
			// strategy 3: the update dialog's buttons don't exit
			sp.putSharePrefInteger("strategy", 3);
			// A new MainActivity reads strategy 3 when created, so its dialog can be dismissed.
			Activity free = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Under strategy 3 the negative button only closes the dialog; no exit happens.
			assertFalse(exits(button(DialogInterface.BUTTON_NEGATIVE)));
			assertFalse(free.isFinishing());
			sp.putSharePrefInteger("strategy", 2);
			// the next start (auto-login, strategy 2 again): "not now" exits the app
			final Activity forced = AppRunner.startApp();
			assertEquals(MainActivity.class, forced.getClass());
			// Under strategy 2, declining the update calls System.exit, which exits() catches.
			assertTrue(exits(button(DialogInterface.BUTTON_NEGATIVE)));
			assertTrue(forced.isFinishing());
		} finally {
			UmengUpdateAgent.publish(null);
		}
	}

	/** J4: back once warns, back again exits. */
	@Test
	public void backTwiceExits() {
		final Activity main = AppRunner.startApp();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only warns; the activity stays open.
		assertEquals("再按一次返回键,退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press calls System.exit, which exits() stops and reports as true.
		assertTrue(exits(new Runnable() {
			public void run() {
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}));
		assertTrue(main.isFinishing());
	}

	/** J39: the smile test page with the encrypted mobile, its title, tel: and gohome links, back through history. */
	@Test
	public void smileTest() throws Exception {
		String mobile = AppRunner.newAccount("微笑");
		MainActivity main = AppRunner.startLoggedIn(mobile);
		String userId = SharedPref.getInstance(main).getSharePrefString("USER_ID", "");
		GridView grid = (GridView) main.findViewById(R.id.sub_home_gridview);
		// Grid position 2 is the smile-test entry, which opens WebViewActivity.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		WebViewActivity web = AppRunner.next(main);
		WebView wv = (WebView) web.findViewById(R.id.webview_activity_webview);
		ShadowWebView sw = shadowOf(wv);
		// Pushing the loaded URL makes it the first history entry, so the later back press has a
		// page to go back to.
		sw.pushEntryToHistory(sw.getLastLoadedUrl());
		// The mobile gets five zeros appended before encryption: an 11-digit number becomes 16
		// characters, one AES block. The result is URL-encoded because Base64 may contain + and /.
		String aes = URLEncoder.encode(aes(mobile + "00000"), "UTF-8");
		String url = Configuration.HTTP_HOST + "h5/index.php?r=smileTest/step1";
		assertEquals(url + "&wifiMobile=" + aes + "&user_id=" + userId + "&wecha_id=" + aes, sw.getLastLoadedUrl());
		assertEquals("微笑评测", ((TextView) web.findViewById(R.id.webview_activity_title)).getText().toString());
		String gid = SharedPref.getInstance(main).getSharePrefString("global_user_id", "");
		// The user agent ends with the global user id, padded with 28 zeros and encrypted the same
		// way.
		assertTrue(wv.getSettings().getUserAgentString().endsWith("&global_user_id=" + aes(gid + "0000000000000000000000000000")));
		// the page as the replacement server serves it; the WebView engine reports its title
		String page;
		// The page is fetched straight from the local server, because the shadow WebView only
		// records URLs and loads nothing.
		try (InputStream in = new URL(sw.getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// (?s) lets .* span line breaks, so the whole document collapses to the text inside the
		// title tags.
		String title = page.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
		sw.getWebChromeClient().onReceivedTitle(wv, title);
		assertEquals("微笑评测", ((TextView) web.findViewById(R.id.webview_activity_title)).getText().toString());
		String tel = page.replaceAll("(?s).*href=\"(tel:[^\"]*)\".*", "$1");
		// A tel: link counts as handled: instead of loading, it starts ACTION_DIAL with the same
		// URI.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, tel));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
		// an ordinary link loads in place; back goes back through the history and shows the close button
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, url + "&page=2");
		assertEquals(url + "&page=2", sw.getLastLoadedUrl());
		sw.pushEntryToHistory(url + "&page=2");
		// With history present, back calls goBack once instead of finishing, and the close button
		// appears.
		web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(web.isFinishing());
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview_title_btn_close).getVisibility());
		String home = page.replaceAll("(?s).*href=\"([^\"]*gohome=yes)\".*", "$1");
		// A link ending in gohome=yes, resolved against the h5/ path, finishes the activity.
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, Configuration.HTTP_HOST + "h5/" + home);
		assertTrue(web.isFinishing());
	}

	/** B3: binding after login, the appointment notification and its tap (logout unbinds: AccountJobsTest J20). */
	@Test
	public void pushBindAndNotice() throws Exception {
		MainActivity main = AppRunner.startLoggedIn(AppRunner.newAccount("推送"));
		final SharedPref sp = SharedPref.getInstance(main);
		final String gid = sp.getSharePrefString("global_user_id", "");
		final String channel = AppRunner.waitFor(new Callable<String>() {
			public String call() throws Exception {
				String c = sp.getSharePrefString("baidu_channel_id", "");
				// Both must be true: the app has stored a channel, and the server logged a bind
				// for this user with that same channel.
				return !c.isEmpty() && AppRunner.serverLog().contains("push bound " + gid + " {baidu_channel_id=" + c) ? c : null;
			}
		});
		assertNotNull(channel);
		// a pass-through message → the appointment notification; its tap opens the home page
		Context app = RuntimeEnvironment.getApplication();
		// Limiting the broadcast to the app's package delivers the message only to the app's own
		// receiver.
		Intent msg = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName());
		msg.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				"{\"subHospitalName\":\"杭州武林口腔门诊部\",\"apponintTime\":\"2026-12-20 10:00\",\"appointmentContent\":null}");
		app.sendBroadcast(msg);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals("杭州武林口腔门诊部", n.extras.getString(Notification.EXTRA_TITLE));
		// The text is the time followed by one space and nothing more, since the content field is
		// null.
		assertEquals("2026-12-20 10:00 ", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// CLEAR_TOP on the tap intent brings back an existing MainActivity instead of stacking a
		// new one.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** B3: a failed bind (no login) is retried three times, and tried again at the next bind of that channel. */
	@Test
	public void pushBindRetries() throws Exception {
		// No login, so every bind request fails on the server.
		AppRunner.startApp();
		Context app = RuntimeEnvironment.getApplication();
		// nanoTime makes the channel unique, so log lines from other tests can't add to the count.
		final String channel = "retry" + System.nanoTime();
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName());
		bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channel);
		bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, "1");
		bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, "2");
		app.sendBroadcast(bind);
		// Each broadcast produces four bind requests, the first try plus three retries: 4 after
		// the first broadcast, 8 after the second.
		for (final int n : new int[] { 4, 8 }) {
			assertEquals(n, (int) AppRunner.waitFor(new Callable<Integer>() {
				public Integer call() throws Exception {
					// A limit of -1 keeps trailing empty pieces, so pieces minus one is the exact
					// number of occurrences even when the log ends with the channel.
					int sent = AppRunner.serverLog().split("baidu_channel_id=" + channel, -1).length - 1;
					return sent >= n ? sent : null;
				}
			}));
			// No bind succeeded, so the channel is never stored.
			assertEquals("", SharedPref.getInstance(app).getSharePrefString("baidu_channel_id", ""));
			app.sendBroadcast(bind);
		}
	}

	/** J40–J42: the older main screen's tabs, item list and cache, tracking routing, new-message dot. */
	@Test
	public void olderMainScreen() throws Exception {
		String mobile = AppRunner.newAccount("旧版");
		MainActivity main = AppRunner.startLoggedIn(mobile);
		// set-up: two future bookings on the server, the carousel's notices
		String pid = AppRunner.http("hibeauty/savePatient", "name=%E6%97%A7%E7%89%88&identity_card=330102199001011234&sex=1&birthday=1990-01-01&mobile="
				+ mobile + "&city_code=330100&is_default=1", mobile).replaceAll("(?s).*\"patient_id\":\"?(\\d+).*", "$1");
		for (String doctor : new String[] { "101", "102" }) {
			// Both bookings are one day ahead (86,400,000 ms), so they count as future visits.
			AppRunner.http("hibeauty/yuyue", "patient_id=" + pid + "&doctor_id=" + doctor + "&appointment_time=" + (System.currentTimeMillis() + 86400000L), mobile);
		}
		final MainActivityPre_ pre = Robolectric.buildActivity(MainActivityPre_.class).setup().get();
		final ListView list = (ListView) pre.findViewById(R.id.treat_steps_listView);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the sub-home cache holds rows and the list shows its item.
				return SQLSubHomeDao.getInstance().countof() > 0 && AppRunner.describe(pre).contains("[隐形矫正]");
			}
		}));
		assertEquals(View.VISIBLE, pre.findViewById(R.id.sub_home_layout_notice).getVisibility());
		assertEquals(View.VISIBLE, pre.findViewById(R.id.notice_indicator).getVisibility());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pre.findViewById(R.id.notice_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(AppRunner.describe(pre).contains("[杭州武林口腔门诊部]"));
		// Ten seconds of looper time moves the two-page carousel from page 0 to page 1.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		// a row tap: the tracking steps → the first open step (the booked visit's reminder), on return → tracking home
		while (shadowOf(pre).getNextStartedActivityForResult() != null) {
		}
		// The empty loop above drained any activity starts already recorded, so the first one
		// found after this tap belongs to it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Peeking first keeps the polling from using up an intent before one exists.
		Intent step = AppRunner.waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(pre).peekNextStartedActivityForResult() == null ? null
						: shadowOf(pre).getNextStartedActivityForResult().intent;
			}
		});
		assertEquals(YuyueRemindActivity.class.getName(), step.getComponent().getClassName());
		assertTrue(SharedPref.getInstance(pre).getSharePrefString("yinxiu_home_json", "").contains("初诊检查"));
		// A cancelled result from the reminder step makes the screen open YinxiuActivity.
		shadowOf(pre).receiveResult(step, Activity.RESULT_CANCELED, null);
		assertEquals(YinxiuActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
		// the chat unread signal (tab_type 2) lights the chat tab's dot
		pre.sendBroadcast(new Intent("NETHOSPITAL_ACTION_UPDATE_MAINTAB_NEWPOINT").putExtra("is_show", true).putExtra("tab_type", 2));
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pre.findViewById(R.id.main_tab_new_2).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, pre.findViewById(R.id.main_tab_new_2).getVisibility());
		// chat tab → ChatActivity; on return the home tab is checked again
		AppRunner.click(pre, R.id.main_radio_chat);
		Intent chat = shadowOf(pre).getNextStartedActivityForResult().intent;
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the customer-service id that the version check stored.
		assertEquals("kefu01", chat.getStringExtra("called_people"));
		shadowOf(pre).receiveResult(chat, Activity.RESULT_OK, null);
		// Returning from the chat re-checks the home tab.
		assertTrue(((android.widget.RadioButton) pre.findViewById(R.id.main_radio_homepage)).isChecked());
		// profile tab: the account row shows the mobile
		AppRunner.click(pre, R.id.main_radio_center);
		assertTrue(AppRunner.describe(pre).contains("[" + mobile + "]"));
	}

	private static Runnable button(final int which) {
		return new Runnable() {
			public void run() {
				AlertDialog d = AppRunner.waitFor(new Callable<AlertDialog>() {
					public AlertDialog call() {
						return updateDialog();
					}
				});
				// The dialog is awaited first, because it may appear only after the version
				// check's reply arrives.
				d.getButton(which).performClick();
				// Idling runs the work the click posts, so an exit triggered by it happens inside
				// exits().
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
		};
	}

	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only an AlertDialog that is still showing and has this title counts; dismissed
			// dialogs stay in the shadow's list.
			if (d.isShowing() && d instanceof AlertDialog && "发现新版本".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Runs r; true if it called System.exit (which is stopped here). */
	private static boolean exits(Runnable r) {
		// The previous manager is saved here and put back in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// All permission checks pass, so only the exit check changes what the running code can
			// do.
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				// Turning the exit into an exception unwinds r instead of ending the JVM.
				throw new SecurityException("System.exit");
			}
		});
		try {
			r.run();
			return false;
		} catch (Throwable t) {
			// The exception may come wrapped by code between r and the exit call, so the whole
			// cause chain is searched.
			for (; t != null; t = t.getCause()) {
				if ("System.exit".equals(t.getMessage())) {
					return true;
				}
			}
			// Any other throwable counts as a test failure, and its details are dropped.
			throw new AssertionError("not an exit");
		} finally {
			System.setSecurityManager(old);
		}
	}

	private static String aes(String text) throws Exception {
		// ECB mode with PKCS5 padding. NO_WRAP keeps the Base64 on one line, so it can go into a
		// URL or user agent as one value.
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(c.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

}
