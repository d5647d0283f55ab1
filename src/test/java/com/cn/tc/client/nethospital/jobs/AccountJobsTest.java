/*
 * Runs the account flows by clicking through real activities under Robolectric: login, auto-login,
 * the hidden environment switch, registration, password reset, password change and logout.
 * AppRunner's static helpers do the navigation, typing, polling and account creation against the
 * local server. Each test checks up to three things: the toasts and screens a user would see, the
 * keys the app keeps in SharedPref, and the server's log or a direct XMPP login. Before each test
 * the XmppManager singleton's session is dropped and networking is turned on, because that
 * singleton outlives a single test.
 */
package com.cn.tc.client.nethospital.jobs;

import static com.cn.tc.client.nethospital.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.InitActivity;
import com.cn.tc.client.nethospital.activity.LoginActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.activity.ModifyPasswordActivity;
import com.cn.tc.client.nethospital.activity.RegisterActivity;
import com.cn.tc.client.nethospital.activity.ResetPwdActivity;
import com.cn.tc.client.nethospital.activity.ServiceTextActivity;
import com.cn.tc.client.nethospital.activity.SettingActivity;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.XmppManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs J1, J5–J8, J18, J20 from the launcher, against the replacement server and prosody. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Wi-Fi up with named networks (IMservice checks the names); no XMPP session left by an earlier test. */
	@Before
	public void wifiUpNoXmppSession() {
		// XmppManager is one instance for the whole JVM. A session left by an earlier login would
		// let j5's connection check pass without this test logging in.
		XmppManager.getInstance().uninitXMPP();
		AppRunner.network(true);
	}

	private static String sp(String key) {
		// An empty string stands for a missing key, so isEmpty checks cover both removed and
		// blanked values.
		return SharedPref.getInstance(RuntimeEnvironment.getApplication()).getSharePrefString(key, "");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for the toast. */
	private static void toast(final String expected) {
		assertEquals(expected, waitFor(new Callable<String>() {
			public String call() {
				// Returns null while the latest toast differs, so an earlier toast is never taken
				// as the expected one.
				return expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null;
			}
		}));
	}

	/** Waits until the server's log has n lines holding every part. */
	private static boolean serverLogHas(final int n, final String... parts) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				int found = 0;
				// Counts the log lines that hold every part. In j1, the login from startLoggedIn
				// plus the automatic login at the next start give two lines with "POST
				// /user/login" and the mobile, which meets n = 2.
				for (String line : AppRunner.serverLog().split("\n")) {
					boolean all = true;
					for (String p : parts) {
						all &= line.contains(p);
					}
					// A matching line counts once, even if a part appears in it several times.
					found += all ? 1 : 0;
				}
				return found >= n;
			}
		});
	}

	/** Logged out: the home page's menu button opens LoginActivity. */
	private static LoginActivity loginFromHome() {
		Activity home = startApp();
		assertEquals(MainActivity.class, home.getClass());
		// While logged out, the title button opens LoginActivity instead of the side menu.
		click(home, R.id.main_btn_title_open);
		return next(home);
	}

	private static String md5(String s) throws Exception {
		// Hex MD5 of the UTF-8 bytes, zero-padded to 32 digits because BigInteger drops leading
		// zeros. j18 expects the XMPP password to be this digest of the app password.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	private static boolean xmppLogin(String user, String password) throws Exception {
		// Connects straight to the loopback XMPP server with TLS off, apart from XmppManager, so
		// the app's own session is left alone.
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection conn = new XMPPTCPConnection(c);
		// Connect errors are thrown, since connect sits outside the try. Only a rejected login is
		// turned into false.
		conn.connect();
		try {
			conn.login(user, password);
			return conn.isAuthenticated();
		} catch (Exception e) {
			return false;
		} finally {
			// Disconnects on every path, so no test leaves a second session open on the server.
			conn.disconnect();
		}
	}

	private static Activity setting(Activity home) {
		// The setting entry lives in the side menu, so the menu is opened first.
		click(home, R.id.main_btn_title_open);
		click(home, R.id.left_menu_layout_setting);
		return next(home);
	}

	@Test
	public void j5_loginFromHomePage() throws Exception {
		String mobile = newAccount("张登录");
		LoginActivity login = loginFromHome();
		type(login, R.id.loginname, mobile);
		type(login, R.id.loginpassword, "wrong999");
		// The server rejects the wrong password with this toast, and the login screen stays open
		// for the second try.
		click(login, R.id.login_bt);
		toast("密码有误，请重新输入");
		type(login, R.id.loginpassword, PASSWORD);
		click(login, R.id.login_bt);
		final Activity home = next(login);
		assertEquals(MainActivity.class, home.getClass());
		assertTrue(login.isFinishing());
		assertEquals(mobile, sp("MOBILE"));
		assertEquals(PASSWORD, sp("PASSWORD"));
		assertEquals("张登录", sp("user_name"));
		final String gid = sp("global_user_id");
		// Global user ids from the server start with "u". The session key and user id must also be
		// stored after login.
		assertTrue(gid.startsWith("u") && !sp("session_key").isEmpty() && !sp("USER_ID").isEmpty());
		// The XMPP login runs after the screen switch, hence the wait. The JID's local part must
		// be the global user id on the localhost domain.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppManager.getInstance().isConnected() && XmppManager.getInstance().getXmppConnection().isAuthenticated()
						&& XmppManager.getInstance().getXmppConnection().getUser().startsWith(gid + "@localhost");
			}
		}));
		assertTrue(serverLogHas(1, "push bound " + gid));
		click(home, R.id.main_btn_title_open);
		assertEquals("张登录", text(home, R.id.left_menu_name));
		// The menu shows the number masked; the last four digits of the 11-digit mobile
		// (substring(7)) must end it.
		assertTrue(text(home, R.id.left_menu_account).endsWith(mobile.substring(7)));
	}

	@Test
	public void j5_loginFormChecks() {
		LoginActivity login = loginFromHome();
		// The checks fire in this order: both fields empty; then password length (a 5-character
		// password with a valid 11-digit number); then number length (10 digits with a 6-character
		// password). Each stops the login, so no activity is started.
		click(login, R.id.login_bt);
		assertEquals(str(R.string.input_acc_psw_not_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginname, "13900000000");
		type(login, R.id.loginpassword, "12345");
		click(login, R.id.login_bt);
		assertEquals(str(R.string.pwd_warning), ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginname, "1390000000");
		type(login, R.id.loginpassword, "123456");
		click(login, R.id.login_bt);
		assertEquals(str(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void j1_autoLoginAtStart() throws Exception {
		String mobile = newAccount("李自动");
		startLoggedIn(mobile);
		// Blanking user_name lets the test see the automatic login at start fill it in again from
		// the server's reply.
		SharedPref.getInstance(RuntimeEnvironment.getApplication()).putSharePrefString("user_name", "");
		Activity home = startApp();
		assertEquals(MainActivity.class, home.getClass());
		assertTrue(serverLogHas(2, "POST /user/login", "mobile=" + mobile));
		assertEquals("李自动", waitFor(new Callable<String>() {
			public String call() {
				return sp("user_name").isEmpty() ? null : sp("user_name");
			}
		}));
		// The version check writes strategy, and a 1.0 client gets 2. The default of -1 keeps a
		// missing key from passing.
		assertEquals(2, SharedPref.getInstance(home).getSharePrefInteger("strategy", -1));

		// 密码已在别处改过：自动登录失败 → 本地退出，应用关闭
		SharedPref.getInstance(home).putSharePrefString("PASSWORD", "other999");
		pointAtThisMachine();
		// InitActivity is built directly, so start-up's automatic login runs with the wrong stored
		// password.
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		toast("密码有误，请重新输入");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp("MOBILE").isEmpty();
			}
		}));
		assertTrue(init.isFinishing());
		// No activity follows the failed automatic login: the app finishes instead of opening the
		// home page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** J6: the hidden server switch; InitActivity re-applies the stored choice at the next start (not run: no test reaches those addresses). */
	@Test
	public void j6_hiddenServerSwitchIsStored() {
		LoginActivity login = loginFromHome();
		// This login name with a six-digit password opens the environment dialog instead of
		// sending a login.
		type(login, R.id.loginname, "1");
		type(login, R.id.loginpassword, "111111");
		click(login, R.id.login_bt);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("更改环境", shadowOf(dlg).getTitle().toString());
		// Choosing item 1 switches the hosts, fills in a login name and stores choice 1 under
		// http_host in the "host" preferences.
		shadowOf(dlg).clickOnItem(1);
		// The hosts are read before pointAtThisMachine, because that call puts the local addresses
		// back for later steps.
		String host = Configuration.HTTP_HOST, xmpp = Configuration.XMPP_SERVER;
		pointAtThisMachine();
		assertEquals("http://10.1.25.119/", host);
		assertEquals("10.1.25.120", xmpp);
		assertEquals("19900000001", text(login, R.id.loginname));
		assertEquals(1, new SharedPref("host", login).getSharePrefInteger("http_host", -1));
	}

	@Test
	public void j7_register() throws Exception {
		LoginActivity login = loginFromHome();
		click(login, R.id.register_bt);
		RegisterActivity reg = next(login);
		click(reg, R.id.register_service_txt);
		Activity terms = next(reg);
		assertEquals(ServiceTextActivity.class, terms.getClass());
		// The terms page is a bundled asset, loaded with no request to the server.
		assertEquals("file:///android_asset/service_text.html", shadowOf((WebView) terms.findViewById(R.id.about_us_webview)).getLastLoadedUrl());

		String mobile = newMobile();
		type(reg, R.id.register_phonenum, mobile);
		click(reg, R.id.register_getsms_button);
		// A click starts a countdown that relabels the button with the seconds left and disables
		// it.
		assertTrue(text(reg, R.id.register_getsms_button).endsWith("s后恢复"));
		assertFalse(reg.findViewById(R.id.register_getsms_button).isEnabled());
		final String m = mobile;
		// Polls until the server has issued a code for this number.
		String code = waitFor(new Callable<String>() {
			public String call() throws Exception {
				return smsCode(m);
			}
		});
		// 61 seconds of main-looper time is enough for the countdown to run out and restore the
		// label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(reg, R.id.register_getsms_button));

		type(reg, R.id.register_getsms_code, code);
		type(reg, R.id.register_username, "赵注册");
		type(reg, R.id.register_phone_pwd, PASSWORD);
		type(reg, R.id.register_phone_pwdaga, PASSWORD);
		click(reg, R.id.btn_register_submit);
		// After registering, LoginActivity opens and logs in with the new account before moving on
		// to MainActivity.
		LoginActivity auto = next(reg);
		toast(str(R.string.user_reg_ok));
		assertEquals(MainActivity.class, next(auto).getClass());
		assertEquals(mobile, sp("MOBILE"));
		assertEquals("赵注册", sp("user_name"));
		assertFalse(sp("global_user_id").isEmpty());
	}

	@Test
	public void j7_registerChecks() throws Exception {
		LoginActivity login = loginFromHome();
		click(login, R.id.register_bt);
		RegisterActivity reg = next(login);
		// The register checks fire in this order: empty number; short number, caught at the SMS
		// button and again on submit; mismatched passwords; a letters-only password
		// (input_new_pwd); and unticking the agreement, which disables submit.
		click(reg, R.id.btn_register_submit);
		assertEquals(str(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phonenum, "1390000");
		click(reg, R.id.register_getsms_button);
		assertEquals(str(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_getsms_code, "123456");
		type(reg, R.id.register_username, "某人");
		type(reg, R.id.register_phone_pwd, "abc123");
		type(reg, R.id.register_phone_pwdaga, "abc124");
		click(reg, R.id.btn_register_submit);
		assertEquals(str(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phonenum, newMobile());
		click(reg, R.id.btn_register_submit);
		assertEquals(str(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phone_pwd, "abcdefg");
		type(reg, R.id.register_phone_pwdaga, "abcdefg");
		click(reg, R.id.btn_register_submit);
		assertEquals(str(R.string.input_new_pwd), ShadowToast.getTextOfLatestToast());
		// The agreement box starts ticked here, so this click unticks it.
		click(reg, R.id.cb_agree);
		assertFalse(reg.findViewById(R.id.btn_register_submit).isEnabled());

		// 已注册的手机号：服务器拒发验证码 → 提示其 error_msg，倒计时取消
		type(reg, R.id.register_phonenum, newAccount("钱已注册"));
		click(reg, R.id.register_getsms_button);
		toast("该手机号已注册");
		assertEquals("获取验证码", text(reg, R.id.register_getsms_button));
		assertTrue(reg.findViewById(R.id.register_getsms_button).isEnabled());
	}

	@Test
	public void j8_resetForgottenPassword() throws Exception {
		final String mobile = newAccount("孙重置");
		LoginActivity login = loginFromHome();
		click(login, R.id.forget_pwd_text);
		ResetPwdActivity reset = next(login);
		type(reset, R.id.resetpwd_phonenum, mobile);
		// The registration code is read first, so the wait below only accepts a newer code issued
		// for the reset.
		final String registration = smsCode(mobile);
		click(reset, R.id.resetpwd_getsms_button);
		// Returns null while the server still holds the registration code, so waitFor keeps
		// polling until the reset code replaces it.
		String code = waitFor(new Callable<String>() {
			public String call() throws Exception {
				String c = smsCode(mobile);
				return registration.equals(c) ? null : c;
			}
		});
		assertNotNull(code);
		type(reset, R.id.resetpwd_getsms_code, code);
		type(reset, R.id.resetpwd_phone_pwd, "new#pass1");
		type(reset, R.id.resetpwd_phone_pwdaga, "new#pass2");
		click(reset, R.id.resetpwd_submit);
		assertEquals(str(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.resetpwd_phone_pwdaga, "new#pass1");
		click(reset, R.id.resetpwd_submit);
		// A successful reset returns to a fresh LoginActivity, where only the new password is
		// tried.
		LoginActivity again = next(reset);
		toast(str(R.string.pwd_reset_ok));
		type(again, R.id.loginname, mobile);
		type(again, R.id.loginpassword, "new#pass1");
		click(again, R.id.login_bt);
		assertEquals(MainActivity.class, next(again).getClass());
		assertEquals("new#pass1", sp("PASSWORD"));
	}

	@Test
	public void j18_changePasswordThroughSetting() throws Exception {
		String mobile = newAccount("周改密");
		Activity home = startLoggedIn(mobile);
		Activity setting = setting(home);
		assertEquals(SettingActivity.class, setting.getClass());
		click(setting, R.id.pwd_setting_layout);
		final ModifyPasswordActivity mp = next(setting);
		// A wrong old password gives pwd_error, a mismatched new pair gives pwd_not_equal and a
		// letters-only qwertyui gives pwd_not_correct. Only a matching qwer5678 pair is saved.
		type(mp, R.id.modifypwd_old, "abc99999");
		click(mp, R.id.modifypwd_save);
		assertEquals(str(R.string.pwd_error), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypwd_old, PASSWORD);
		type(mp, R.id.modifypwd_new, "qwer5678");
		type(mp, R.id.modifypwd_new_again, "qwer5679");
		click(mp, R.id.modifypwd_save);
		assertEquals(str(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypwd_new, "qwertyui");
		type(mp, R.id.modifypwd_new_again, "qwertyui");
		click(mp, R.id.modifypwd_save);
		assertEquals(str(R.string.pwd_not_correct), ShadowToast.getTextOfLatestToast());
		type(mp, R.id.modifypwd_new, "qwer5678");
		type(mp, R.id.modifypwd_new_again, "qwer5678");
		click(mp, R.id.modifypwd_save);
		toast(str(R.string.setting_change_password_success));
		assertTrue(mp.isFinishing());
		assertEquals("qwer5678", sp("PASSWORD"));
		// The XMPP password follows the change: the digest of the new password logs in, and the
		// old one no longer does.
		assertTrue(xmppLogin(sp("global_user_id"), md5("qwer5678")));
		assertFalse(xmppLogin(sp("global_user_id"), md5(PASSWORD)));
	}

	@Test
	public void j20_logoutThroughSetting() throws Exception {
		String mobile = newAccount("吴退出");
		Activity home = startLoggedIn(mobile);
		String gid = sp("global_user_id");
		assertTrue(serverLogHas(1, "push bound " + gid));
		// Waits until a push channel is stored, so logout has a binding to remove.
		assertTrue(waitFor(() -> !sp("baidu_channel_id").isEmpty()));
		Activity setting = setting(home);
		click(setting, R.id.btn_exit);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(str(R.string.setting_exit_hint), shadowOf(dlg).getTitle().toString());
		// The neutral button is the one that confirms logging out in this dialog.
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serverLogHas(1, "push unbound " + gid));
		assertTrue(setting.isFinishing());
		// The four values joined are empty only if every one of those keys was cleared.
		assertEquals("", sp("MOBILE") + sp("global_user_id") + sp("session_key") + sp("PASSWORD"));
		assertFalse(XmppManager.getInstance().isConnected());
		// A pause and resume make the home page run its resume handling again, so the menu
		// reflects the logout.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(home, R.id.left_menu_name));
		click(home, R.id.main_btn_title_open);
		// Logged out again, the title button opens LoginActivity instead of the menu.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
