/*
 * Drives the side menu and profile screens under Robolectric from a logged-in MainActivity, each
 * test registering a new account through AppRunner so server state starts clean. Changes are made
 * through the real views, then checked three ways: the toast shown, the value in SharedPref, and
 * the user record the server returns on a fresh login through user. Screens opened with
 * startActivity are fetched with AppRunner.next, requests started for a result are answered by
 * answer, popups are reached through the shadow application, and wheel pickers are set directly by
 * wheels.
 */
package com.cn.tc.client.nethospital.jobs;

import static com.cn.tc.client.nethospital.AppRunner.click;
import static com.cn.tc.client.nethospital.AppRunner.next;
import static com.cn.tc.client.nethospital.AppRunner.type;
import static com.cn.tc.client.nethospital.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.*;

import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.*;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J9–J17, J19: the side menu and the profile screens, run from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Opening the menu shows the name and masked mobile, and each menu row starts its own screen.
	 */
	@Test
	public void sideMenuShowsUserAndOpensItsScreens() throws Exception {
		String mobile = AppRunner.newAccount("菜单甲");
		MainActivity main = menu(mobile);
		assertEquals("菜单甲", text(main, R.id.left_menu_name));
		// The account line shows the mobile through mask, with four middle digits hidden.
		assertEquals(mask(mobile), text(main, R.id.left_menu_account));
		click(main, R.id.left_menu_layout_personinfo);
		assertEquals(PersonalCenterActivity.class, next(main).getClass());
		click(main, R.id.left_menu_layout_setting);
		assertEquals(SettingActivity.class, next(main).getClass());
		click(main, R.id.left_menu_layout_help);
		assertEquals(FeedBackActivity.class, next(main).getClass());
	}

	@Test
	public void personalCenterShowsProfileAndOpensSettings() throws Exception {
		String mobile = AppRunner.newAccount("中心甲");
		Activity center = center(mobile);
		assertEquals("中心甲", text(center, R.id.textview_name));
		assertEquals(mask(mobile), text(center, R.id.textview_account));
		assertEquals("未填写", text(center, R.id.textview_birth));
		// Each row in rows must open the screen at the same index in screens.
		int[] rows = {R.id.nickname_setting_layout, R.id.sex_setting_layout, R.id.account_setting_layout,
				R.id.name_setting_layout, R.id.address_setting_layout};
		Class<?>[] screens = {NicknameSettingActivity.class, SexSettingActivity.class, BindingMobileActivity.class,
				NameSettingActivity.class, AddressSettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(center, rows[i]);
			assertEquals(screens[i], next(center).getClass());
		}
	}

	@Test
	public void avatarFromAlbumAndFromCameraIsUploadedAndStored() throws Exception {
		String mobile = AppRunner.newAccount("头像甲");
		Activity center = center(mobile);
		click(center, R.id.headimage_setting_layout);
		// Picks the album entry in the avatar popup, which starts a GET_CONTENT request.
		popupClick(R.id.txt_choose_from_album);
		// Answers with the file URI of a red PNG; the screen then starts a crop.
		answer(center, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picture(Color.RED, null))));
		// Answers the crop with a 132 by 132 bitmap in the data extra; the crop request itself
		// asked for 132-pixel output.
		Intent crop = answer(center, "com.android.camera.action.CROP", new Intent().putExtra("data", bitmap(Color.BLUE)));
		assertEquals(132, crop.getIntExtra("outputX", 0));
		toast(center.getString(R.string.modify_avatar_success));
		// The server's avatar_url must equal the stored AVATARPATH and serve exactly the bytes of
		// the saved person_avatar.jpg.
		String url = user(mobile).getString("avatar_url");
		assertEquals(url, sp("AVATARPATH"));
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(Configuration.pic_dir, "person_avatar.jpg")),
				new URL(url).openStream().readAllBytes()));

		MainActivity main = menu(mobile);
		click(main, R.id.left_menu_layout_setting);
		Activity setting = next(main);
		click(setting, R.id.headimage_setting_layout);
		Activity head = next(setting);
		assertEquals(HeadimageSettingActivity.class, head.getClass());
		ShadowToast.reset();
		// The camera path reaches the media provider, so the Media provider is registered under
		// MediaStore's authority.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(head, R.id.take_photo);
		// Peeks rather than takes, so answer can still take the same request; the picture is
		// written at its EXTRA_OUTPUT first.
		Intent shot = shadowOf(head).peekNextStartedActivityForResult().intent;
		picture(Color.GREEN, (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(head, MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
		answer(head, "com.android.camera.action.CROP", new Intent().putExtra("data", bitmap(Color.BLACK)));
		toast(head.getString(R.string.modify_avatar_success));
		// The second upload gives a new URL, and server and local preferences agree on it.
		assertTrue(!url.equals(sp("AVATARPATH")) && user(mobile).getString("avatar_url").equals(sp("AVATARPATH")));
		final ImageView face = (ImageView) menu(mobile).findViewById(R.id.left_menu_headimage);
		// Waits until the menu head image is a bitmap not created from the face_per resource,
		// meaning the uploaded avatar replaced the default.
		assertTrue("menu shows the uploaded avatar", waitFor(() -> face.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) face.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.face_per));
	}

	@Test
	public void birthdayBackKeyRestoresAndSendsNothing() throws Exception {
		String mobile = AppRunner.newAccount("生日乙");
		Activity center = center(mobile);
		click(center, R.id.birth_setting_layout);
		// Only the first wheel is turned, to index 3; with index 0 being 1920 and the others left
		// at 0, the label reads 1923-01-01.
		wheels((ViewGroup) latestPopup().getContentView(), 3);
		assertEquals("1923-01-01", text(center, R.id.textview_birth));
		// Back while the popup is up must dismiss it, restore the earlier label and send nothing,
		// so the server keeps an empty birthday.
		center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// One second of looper time lets the dismiss run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!latestPopup().isShowing());
		assertEquals("未填写", text(center, R.id.textview_birth));
		assertEquals("", user(mobile).getString("birthday"));
	}

	@Test
	public void nameIsSavedAndForcedWhileEmpty() throws Exception {
		String mobile = AppRunner.newAccount("姓名甲");
		Activity center = center(mobile);
		click(center, R.id.name_setting_layout);
		Activity name = next(center);
		type(name, R.id.edittext_name, "王小二");
		click(name, R.id.title_text_right);
		toast(name.getString(R.string.person_info_modify_success));
		assertEquals("王小二", sp("user_name"));
		assertEquals("王小二", user(mobile).getString("user_name"));

		// Clearing the stored name makes the next home screen force the name screen.
		SharedPref.getInstance(center).putSharePrefString("user_name", "");
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		name = next(home);
		assertEquals(NameSettingActivity.class, name.getClass());
		assertEquals("请先设置姓名！", lastToast());
		ShadowToast.reset();
		// Back is refused while the name is empty: the toast repeats and the screen stays open.
		click(name, R.id.title_btn_left);
		assertEquals("请先设置姓名！", lastToast());
		assertTrue(!name.isFinishing());
	}

	@Test
	public void nameChecks() throws Exception {
		Activity name = center(AppRunner.newAccount("姓名乙"));
		click(name, R.id.name_setting_layout);
		name = next(name);
		type(name, R.id.edittext_name, "");
		click(name, R.id.title_text_right);
		assertEquals(name.getString(R.string.name_cannot_empty), lastToast());
		// Sixteen characters trip the limit: a toast, and the field keeps at most 15.
		type(name, R.id.edittext_name, "1234567890123456");
		assertEquals(name.getString(R.string.name_max_num), lastToast());
		assertTrue(text(name, R.id.edittext_name).length() <= 15);
		// A space is not allowed in a name.
		type(name, R.id.edittext_name, "张 三");
		assertEquals(name.getString(R.string.name_character), lastToast());
	}

	@Test
	public void sexIsSavedOnServerAndShown() throws Exception {
		String mobile = AppRunner.newAccount("性别甲");
		Activity center = center(mobile);
		click(center, R.id.sex_setting_layout);
		Activity sex = next(center);
		click(sex, R.id.female_layout);
		toast(sex.getString(R.string.sex_modify_success));
		// Female is stored as 0 in preferences and on the server, and shown as 女 when the centre
		// reopens.
		assertEquals("0", sp("SEX"));
		assertEquals("0", user(mobile).getString("sex"));
		assertEquals("女", text(center(mobile), R.id.textview_sex));
	}

	@Test
	public void birthdayFromWheelIsSaved() throws Exception {
		String mobile = AppRunner.newAccount("生日甲");
		Activity center = center(mobile);
		click(center, R.id.birth_setting_layout);
		PopupWindow pop = latestPopup();
		// Year index 70 (1990 minus 1920), month index 4 and day index 20 give 1990-05-21, each
		// index being one less than the month or day shown.
		wheels((ViewGroup) pop.getContentView(), 1990 - 1920, 4, 20);
		assertEquals("1990-05-21", text(center, R.id.textview_birth));
		// Dismissing the popup is what saves the date.
		pop.dismiss();
		toast(center.getString(R.string.birth_modify_success));
		assertEquals("1990-05-21", sp("BIRTHDAY"));
		assertEquals("1990-05-21", user(mobile).getString("birthday"));
	}

	@Test
	public void addressFromCityWheelIsSaved() throws Exception {
		String mobile = AppRunner.newAccount("地址甲");
		Activity center = center(mobile);
		click(center, R.id.address_setting_layout);
		Activity addr = next(center);
		click(addr, R.id.btn_modify);
		assertEquals(addr.getString(R.string.haddress_cannot_empty), lastToast());
		click(addr, R.id.address_layout_highlevel);
		// The three wheels are the children of id_province's parent, turned to items 1, 1 and 2.
		wheels((ViewGroup) latestPopup().getContentView().findViewById(R.id.id_province).getParent(), 1, 1, 2);
		String picked = text(addr, R.id.edittext_highlevel);
		// The picked text is province, city and district separated by spaces.
		assertTrue(picked, picked.trim().split(" ").length == 3);
		// With the area picked but no street text, saving is refused with a different toast.
		click(addr, R.id.btn_modify);
		assertEquals(addr.getString(R.string.laddress_cannot_empty), lastToast());
		type(addr, R.id.edittext_lowlevel, "人民路8号");
		click(addr, R.id.btn_modify);
		toast(addr.getString(R.string.address_modify_success));
		JSONObject u = user(mobile);
		assertEquals("人民路8号", u.getString("area_detail"));
		// The server's city and area codes match those kept in preferences, and an area code
		// longer than one character shows a district was really set.
		assertEquals(u.getString("city_code"), sp("CITY_CODE"));
		assertEquals(u.getString("area_code"), sp("AREA_CODE"));
		assertTrue(u.getString("area_code").length() > 1);
		center = center(mobile);
		click(center, R.id.address_setting_layout);
		addr = next(center);
		assertEquals(picked, text(addr, R.id.edittext_highlevel));
		assertEquals("人民路8号", text(addr, R.id.edittext_lowlevel));
		// the wheels open at the saved province, city and district, and saving again keeps them
		click(addr, R.id.address_layout_highlevel);
		assertEquals(picked, text(addr, R.id.edittext_highlevel));
		// Saving again after the wheels reopen must keep the same codes on the server.
		ShadowToast.reset();
		click(addr, R.id.btn_modify);
		toast(addr.getString(R.string.address_modify_success));
		assertEquals(u.getString("area_code"), sp("AREA_CODE"));
		assertEquals(u.getString("city_code"), user(mobile).getString("city_code"));
		assertEquals(u.getString("area_code"), user(mobile).getString("area_code"));
	}

	@Test
	public void boundMobileIsChanged() throws Exception {
		// fresh is a mobile not yet registered.
		String mobile = AppRunner.newAccount("换号甲"), fresh = AppRunner.newMobile();
		Activity center = center(mobile);
		click(center, R.id.account_setting_layout);
		Activity a = next(center);
		click(a, R.id.btn_changenum);
		a = next(a);
		type(a, R.id.edittext_prepwd, AppRunner.PASSWORD);
		click(a, R.id.title_text_right);
		a = next(a);
		type(a, R.id.edittext_newmobile, fresh);
		click(a, R.id.title_text_right);
		a = next(a);
		// The SMS code is read from the server for the new number.
		type(a, R.id.edittxt_getsms_code, AppRunner.smsCode(fresh));
		click(a, R.id.title_text_right);
		a = next(a);
		assertEquals(MobChangeSuccessActivity.class, a.getClass());
		// The success text ends with the new number masked.
		assertTrue(text(a, R.id.mobtext).endsWith(mask(fresh)));
		assertEquals(fresh, sp("MOBILE"));
		click(a, R.id.btn_success);
		assertEquals(PersonalCenterActivity.class, next(a).getClass());
		assertEquals("换号甲", user(fresh).getString("user_name"));
		// Logging in with the new number reaches the home screen, showing the account moved.
		assertEquals(MainActivity.class, AppRunner.startLoggedIn(fresh).getClass());
	}

	@Test
	public void mobileChangeChecks() throws Exception {
		String mobile = AppRunner.newAccount("换号乙");
		Activity a = center(mobile);
		click(a, R.id.account_setting_layout);
		a = next(a);
		click(a, R.id.btn_changenum);
		a = next(a);
		type(a, R.id.edittext_prepwd, "wrong123");
		click(a, R.id.title_text_right);
		assertEquals(a.getString(R.string.pwd_error), lastToast());
		type(a, R.id.edittext_prepwd, AppRunner.PASSWORD);
		click(a, R.id.title_text_right);
		a = next(a);
		click(a, R.id.title_text_right);
		assertEquals(a.getString(R.string.phone_not_null), lastToast());
		// This number is rejected by the screen's format check.
		type(a, R.id.edittext_newmobile, "17012345678");
		click(a, R.id.title_text_right);
		assertEquals(a.getString(R.string.phone_not_correct), lastToast());
		// The account's own number is refused by the server as already registered.
		type(a, R.id.edittext_newmobile, mobile);
		click(a, R.id.title_text_right);
		toast("该手机号已注册");
		String fresh = AppRunner.newMobile();
		type(a, R.id.edittext_newmobile, fresh);
		click(a, R.id.title_text_right);
		a = next(a);
		// Enters whichever of two six-digit codes differs from the one the server issued, so the
		// code is always wrong.
		type(a, R.id.edittxt_getsms_code, "000000".equals(AppRunner.smsCode(fresh)) ? "111111" : "000000");
		click(a, R.id.title_text_right);
		toast("验证码错误或已失效");
		// After the failure the stored mobile is unchanged.
		assertEquals(mobile, sp("MOBILE"));
	}

	@Test
	public void nicknameIsSavedOnServerAndShown() throws Exception {
		String mobile = AppRunner.newAccount("昵称甲");
		Activity center = center(mobile);
		click(center, R.id.nickname_setting_layout);
		Activity nick = next(center);
		type(nick, R.id.edittext_nickname, "小明_01");
		click(nick, R.id.title_text_right);
		toast(nick.getString(R.string.nickname_modify_success));
		// Success finishes the nickname screen.
		assertTrue(nick.isFinishing());
		assertEquals("小明_01", sp("NICKNAME"));
		assertEquals("小明_01", user(mobile).getString("nickname"));
		assertEquals("小明_01", text(center(mobile), R.id.textview_nickname));
	}

	@Test
	public void nicknameChecks() throws Exception {
		Activity nick = center(AppRunner.newAccount("昵称乙"));
		click(nick, R.id.nickname_setting_layout);
		nick = next(nick);
		type(nick, R.id.edittext_nickname, "");
		click(nick, R.id.title_text_right);
		assertEquals(nick.getString(R.string.nickname_cannot_empty), lastToast());
		// A space is rejected in a nickname.
		type(nick, R.id.edittext_nickname, "a b");
		click(nick, R.id.title_text_right);
		assertEquals(nick.getString(R.string.nickname_character), lastToast());
		// Seventeen characters trip the limit: a toast, and the field holds at most 16.
		type(nick, R.id.edittext_nickname, "12345678901234567");
		assertEquals(nick.getString(R.string.nickname_max_num), lastToast());
		assertTrue(text(nick, R.id.edittext_nickname).length() <= 16);
	}

	@Test
	public void feedbackIsStoredByServer() throws Exception {
		String mobile = AppRunner.newAccount("反馈甲");
		MainActivity main = menu(mobile);
		click(main, R.id.left_menu_layout_help);
		Activity fb = next(main);
		String content = "预约页面很好用 " + mobile;
		type(fb, R.id.feedback_edittext_content, content);
		click(fb, R.id.title_text_right);
		toast(fb.getString(R.string.setting_feedback_success));
		assertTrue(fb.isFinishing());
		// The server log must hold the feedback JSON with content and mobile side by side in that
		// order.
		String log = AppRunner.serverLog();
		assertTrue(log.contains("\"content\":\"" + content + "\",\"mobile\":\"" + mobile + "\""));
	}

	@Test
	public void feedbackIsCappedAt1000() throws Exception {
		MainActivity main = menu(AppRunner.newAccount("反馈乙"));
		click(main, R.id.left_menu_layout_help);
		Activity fb = next(main);
		StringBuilder sb = new StringBuilder();
		// 999 characters, then six appended at the end: the field keeps the 999 plus the first two
		// appended, and the rest is cut with a toast.
		for (int i = 0; i < 999; i++) {
			sb.append('字');
		}
		EditText et = (EditText) fb.findViewById(R.id.feedback_edittext_content);
		et.setText(sb);
		et.setSelection(et.length());
		et.append("abcdef");
		assertEquals("最多允许输入1000字", lastToast());
		assertEquals(sb + "ab", text(fb, R.id.feedback_edittext_content));
	}

	// ---- helpers

	/** Stand-in for the system media provider, which Android asks (MediaStore.scanFile) about a camera's file:// output. */
	public static class Media extends ContentProvider {
		/**
		 * Returns the scanned path as a file URI under EXTRA_STREAM, so the camera's file output
		 * comes back as the same file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		/**
		 * query answers null; the screens here reach this provider only through call.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static MainActivity menu(String mobile) {
		MainActivity main = AppRunner.startLoggedIn(mobile);
		// Opens the side menu of a freshly started logged-in home screen.
		click(main, R.id.main_btn_title_open);
		return main;
	}

	private static Activity center(String mobile) {
		MainActivity main = menu(mobile);
		click(main, R.id.left_menu_layout_personinfo);
		return next(main);
	}

	private static PopupWindow latestPopup() {
		// The popup shown last anywhere in the app, as tracked by the shadow application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void popupClick(int id) {
		latestPopup().getContentView().findViewById(id).performClick();
		// Idles the looper so the click's posted work runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the activity-for-result the screen started last (checks its action) with RESULT_OK and data. */
	private static Intent answer(Activity a, String action, Intent data) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The same start is also queued on the application; taking it here keeps a later next()
		// from returning this request instead of the screen that follows.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, so next() won't meet it
		// Checks the action so the answer goes to the expected request.
		assertEquals(action, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		// Idles so the screen finishes handling the result before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return r.intent;
	}

	private static Bitmap bitmap(int color) {
		// 132 pixels each way, the size the crop request asks for.
		Bitmap b = Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A PNG picture at the Uri's path, or in a new temp file. */
	private static File picture(int color, Uri uri) throws Exception {
		// With a Uri, writes at its path after making parent folders; without one, into a new temp
		// .png file.
		File f = uri != null ? new File(uri.getPath()) : File.createTempFile("pic", ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String sp(String key) {
		// The null default makes a missing key read as null rather than empty.
		return SharedPref.getInstance(RuntimeEnvironment.getApplication()).getSharePrefString(key, null);
	}

	private static void toast(String text) {
		// Compares the text with what waitFor returns, so a toast that never matches fails the
		// test.
		assertEquals(text, waitFor(() -> text.equals(lastToast()) ? text : null));
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String mask(String m) {
		// Replaces characters 3 to 6: an 11-digit abcdefghijk becomes abc****hijk.
		return m.substring(0, 3) + "****" + m.substring(7);
	}

	/** Turns the wheels (the group's children, in order) to the items, as a finger would. */
	private static void wheels(ViewGroup g, int... items) {
		// Wheel i of the group takes items[i]; wheels beyond the given items stay where they are.
		for (int i = 0; i < items.length; i++) {
			((WheelView) g.getChildAt(i)).setCurrentItem(items[i]);
		}
	}

	/** The user as the server stores it: the bizobj of a fresh login. */
	private static JSONObject user(String mobile) throws Exception {
		// Logs in again over HTTP with the shared test password and returns the bizobj part of the
		// JSON reply.
		return new JSONObject(AppRunner.http("user/login", "mobile=" + mobile + "&password=" + AppRunner.PASSWORD, null)).getJSONObject("bizobj");
	}
}
