/*
 * Instrumented booking tests that start the app under Robolectric and drive real screens against a
 * live HTTP server through AppRunner. Each test builds a fresh account, navigates by clicks and
 * taps, waits for asynchronous answers with waitFor, and then checks views, shared preferences and
 * the server's own records. Shared helpers read Robolectric's queues of started intents and
 * popups, and those queues are consumed in order, so helper calls must follow the order in which
 * screens open them. The tap helper sleeps past the app's double-tap guard before any click that a
 * previous click could otherwise swallow.
 */
package com.cn.tc.client.nethospital.jobs;

import static com.cn.tc.client.nethospital.AppRunner.click;
import static com.cn.tc.client.nethospital.AppRunner.next;
import static com.cn.tc.client.nethospital.AppRunner.type;
import static com.cn.tc.client.nethospital.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.AddPatientActivity;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.activity.MapDoctorActivity;
import com.cn.tc.client.nethospital.activity.QuickYuyueActivity;
import com.cn.tc.client.nethospital.activity.SelectDoctorActivity;
import com.cn.tc.client.nethospital.activity.WebViewActivity;
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.activity.YuyueActivity;
import com.cn.tc.client.nethospital.activity.YuyueSuccessActivity;
import com.cn.tc.client.nethospital.custom.PullToRefreshListView;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.entity.YinXiuHomeItem;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21–J27: the home page and booking, run from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	@Test
	public void homePageShowsBannersGridAndReplaysCache() throws Exception {
		// A newly registered account starts at MainActivity; the pager must reach three pages once
		// the home index request answers, and that answer is also written to shared preferences
		// under home_index_json.
		final MainActivity home = AppRunner.startLoggedIn(AppRunner.newAccount("首页甲"));
		final ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_viewpager);
		assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3));
		assertTrue(sp("home_index_json").contains("banners"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_indicator).getVisibility());
		// Advancing the main looper's clock by eleven seconds runs the banner pager's timed
		// scrolling, so the current page must have moved off page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNotEquals(0, pager.getCurrentItem());
		assertTrue(waitFor(() -> !sp("ENT_GLOBAL__ID").isEmpty()));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.sub_home_gridview);
		// Each grid item starts a different screen; nextIntent pops intents in start order, so
		// every click is checked before the next one.
		grid.performItemClick(null, 0, 0);
		assertEquals(YinxiuActivity.class.getName(), nextIntent().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		Intent chat = nextIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kefu01", chat.getStringExtra("called_people"));
		grid.performItemClick(null, 2, 2);
		Intent web = nextIntent();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("微笑评测", web.getStringExtra("title"));
		// next start without the server: the cached index still fills the pager
		Configuration.HTTP_HOST = "http://127.0.0.1:9/";
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, ((ViewPager) again.findViewById(R.id.homepage_viewpager)).getAdapter().getCount());
		AppRunner.pointAtThisMachine();
	}

	@Test
	public void doctorListOfUsersCityPagesAndOpensBooking() throws Exception {
		// The account's city is set to 330100 before the list opens, and the list is expected to
		// show only hospitals whose names start with 杭州.
		SelectDoctorActivity list = doctorList("330100");
		final ListView lv = listView(list);
		// The first page holds ten doctors, and the no-doctor hint stays hidden while rows exist.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 10));
		assertEquals(View.GONE, list.findViewById(R.id.no_doctor_txt).getVisibility());
		// Selecting the last row puts the list at its end, so the pull-up gesture asks for the
		// next page instead of a refresh.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp((ViewGroup) list.findViewById(R.id.select_doctor_listView));
		// The second page adds one doctor, giving eleven rows.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 11));
		for (int i = 0; i < 11; i++) {
			assertTrue(((DoctorItem) lv.getAdapter().getItem(i)).getHospital_name().startsWith("杭州"));
		}
		lv.performItemClick(null, 1, 1);
		QuickYuyueActivity quick = next(list);
		assertEquals("陈静", text(quick, R.id.name_txt));

		// City 320100 has no doctors: the hint shows and the adapter stays empty.
		final SelectDoctorActivity none = doctorList("320100");
		assertTrue(waitFor(() -> none.findViewById(R.id.no_doctor_txt).getVisibility() == View.VISIBLE));
		assertEquals(0, listView(none).getAdapter().getCount());
	}

	@Test
	public void doctorMapShowsCityHospitalsAndTheirDoctors() throws Exception {
		SelectDoctorActivity list = doctorList("330100");
		click(list, R.id.title_btn_right);
		final MapDoctorActivity map = next(list);
		final BaiduMap bm = ((MapView) map.findViewById(R.id.map_bmapsView)).getMap();
		final ViewPager pager = (ViewPager) map.findViewById(R.id.map_doctor_viewpager);
		// The map expects three hospital markers and four doctor cards for the hospital shown
		// first.
		assertTrue(waitFor(() -> bm.getOverlays().size() == 3 && pager.getAdapter().getCount() == 4));
		// Tapping the marker at index 1 opens its info window and reloads the pager with that
		// hospital's three doctors, cached in getmDoctorListMap under key "2".
		bm.performMarkerClick((Marker) bm.getOverlays().get(1));
		assertEquals("杭州滨江口腔门诊部", ((TextView) bm.getInfoWindow().getView().findViewById(R.id.map_doctor_name)).getText().toString());
		assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3));
		assertEquals(3, HospitalApplication.getInstance().getmDoctorListMap().get("2").size());
		View card = pager.getChildAt(0);
		assertEquals("刘洋", ((TextView) card.findViewById(R.id.name)).getText().toString());
		card.performClick();
		QuickYuyueActivity quick = next(map);
		assertEquals("刘洋", text(quick, R.id.name_txt));

		// again, with the hospitals cached: their answer replaces the markers, and hospital 3, tapped
		// before hospital 1's doctors arrive, keeps its own list
		click(list, R.id.title_btn_right);
		// The activity is built from the intent the click started but not yet set up, so the
		// finished-request listener is in place before its first request leaves.
		ActivityController<MapDoctorActivity> second = Robolectric.buildActivity(MapDoctorActivity.class, nextIntent());
		final MapDoctorActivity again = second.get();
		final List<String> done = new ArrayList<String>();
		HospitalApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
			// The listener keeps only the last path segment of each finished URL, with the query
			// stripped; for example, ".../doctors?id=1" is recorded as "doctors".
			done.add(r.getUrl().replaceAll("\\?.*", "").replaceAll(".*/", ""));
			if (done.get(done.size() - 1).equals("hospitals")) {
				BaiduMap m = ((MapView) again.findViewById(R.id.map_bmapsView)).getMap();
				// When the hospitals answer arrives, the marker at index 2 (hospital 3) is tapped
				// at once, before hospital 1's doctor request has finished.
				m.performMarkerClick((Marker) m.getOverlays().get(2));
			}
		});
		second.setup();
		// Two doctor requests must finish, one for hospital 1 and one for hospital 3; the later
		// answer for hospital 1 must not replace hospital 3's four cards in the pager.
		assertTrue(waitFor(() -> Collections.frequency(done, "doctors") == 2));
		assertEquals(3, ((MapView) again.findViewById(R.id.map_bmapsView)).getMap().getOverlays().size());
		assertEquals("林晓", HospitalApplication.getInstance().getmDoctorListMap().get("1").get(0).getName());
		assertEquals(4, HospitalApplication.getInstance().getmDoctorListMap().get("3").size());
		assertEquals(4, ((ViewPager) again.findViewById(R.id.map_doctor_viewpager)).getAdapter().getCount());
	}

	@Test
	public void bookWithNewPatientThenConfirmationAndTracking() throws Exception {
		String mobile = AppRunner.newAccount("预约甲");
		QuickYuyueActivity quick = quickYuyue(mobile);
		click(quick, R.id.patient_layout);
		latestPopup().getContentView().findViewById(R.id.txt_add_patient).performClick();
		AddPatientActivity add = next(quick);
		// The new patient is a woman; the birth wheel is left at its default, city item 1 is
		// chosen, and a mobile number is filled in.
		fillPatient(add, "李四", "330106199001011234", true, 1, "13912345678");
		click(add, R.id.btn_save);
		assertTrue(waitFor(() -> add.isFinishing()));
		// The result of AddPatientActivity is handed to quick by hand, which is how the new
		// patient reaches patient_txt.
		shadowOf(quick).receiveResult(add.getIntent(), 0, shadowOf(add).getResultIntent());
		assertEquals("李四", text(quick, R.id.patient_txt));
		click(quick, R.id.time_layout);
		// Opening the time row fills a default time of the form yyyy-MM-dd HH:00.
		assertTrue(text(quick, R.id.time_txt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00"));
		tap(quick, R.id.btn_yuyue);
		// A valid booking opens YuyueSuccessActivity; its consult button opens a chat and its back
		// button returns home.
		YuyueSuccessActivity ok = next(quick);

		click(ok, R.id.btn_consult);
		assertEquals(ChatActivity.class.getName(), nextIntent().getComponent().getClassName());
		click(ok, R.id.title_btn_left);
		MainActivity home = next(ok);
		assertTrue(ok.isFinishing());
		((AdapterView<?>) home.findViewById(R.id.sub_home_gridview)).performItemClick(null, 0, 0);
		// The first grid item opens YinxiuActivity, whose step list reflects the booking made
		// above.
		final ListView steps = (ListView) next(home).findViewById(R.id.yinxiu_home_listView);
		// the booking turns the first row (初诊检查) to its reminder
		assertTrue(waitFor(() -> steps.getAdapter().getCount() == 5 && ((YinXiuHomeItem) steps.getAdapter().getItem(0)).getState() == 3));
	}

	@Test
	public void bookingChecksPatientTimeAndDefaultPatient() throws Exception {
		String mobile = AppRunner.newAccount("预约乙");
		QuickYuyueActivity quick = quickYuyue(mobile);
		// With no patient chosen, booking stops at the first check.
		tap(quick, R.id.btn_yuyue);
		assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
		// Saving a patient with is_default=1 through the API makes the next QuickYuyueActivity
		// preselect that patient.
		api("hibeauty/savePatient", "name=" + URLEncoder.encode("王五", "UTF-8")
				+ "&identity_card=330106199001011234&sex=1&birthday=1990-01-01&mobile=13912345678&city_code=330100&province_code=330000&is_default=1", mobile);
		final QuickYuyueActivity again = quickYuyue(mobile);
		assertTrue(waitFor(() -> "王五".equals(text(again, R.id.patient_txt))));
		tap(again, R.id.btn_yuyue);
		assertEquals("请选择就诊日期", ShadowToast.getTextOfLatestToast());
		click(again, R.id.time_layout);
		// Setting all three wheels to item 0 picks the earliest time they offer, which the form
		// rejects as earlier than now.
		ViewGroup wheel = (ViewGroup) latestPopup().getContentView();
		((WheelView) wheel.getChildAt(0)).setCurrentItem(0);
		((WheelView) wheel.getChildAt(1)).setCurrentItem(0);
		((WheelView) wheel.getChildAt(2)).setCurrentItem(0);
		tap(again, R.id.btn_yuyue);
		assertEquals("预约时间不能比当前时间早！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addPatientChecksEachField() throws Exception {
		QuickYuyueActivity quick = quickYuyue(AppRunner.newAccount("就诊丙"));
		click(quick, R.id.patient_layout);
		latestPopup().getContentView().findViewById(R.id.txt_add_patient).performClick();
		AddPatientActivity add = next(quick);
		// Each step types steps[i][0] into fields[i] (0 means no typing), presses save and expects
		// toast steps[i][1]; fields are filled in order, so each step's check fails only because
		// the next field is still empty or invalid.
		String[][] steps = {{"", "请输入姓名！"}, {"李4", "请输入真实姓名！"}, {"李四", "请输入身份证号！"},
				{"12345", "请输入正确的身份证号！"}, {"33010619900101123X", "请输入性别！"}, {null, "请输入出生年月！"},
				{null, "出生年月不能晚于当前时间！"}, {null, "请输入所在城市！"}, {null, "请输入手机号！"}, {"1391234567", "请输入正确的手机号！"}};
		int[] fields = {R.id.editText_name, R.id.editText_name, R.id.editText_name, R.id.editText_idCard, R.id.editText_idCard,
				0, 0, 0, 0, R.id.editText_mobile};
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) {
				type(add, fields[i], steps[i][0]);
			}
			if (i == 5) {
				// Step 5 sets sex only; the birth date, city and mobile stay empty.
				fillPatient(add, null, null, false, -1, null);
			} else if (i == 6) {
				// Step 6 picks tomorrow on the birth wheels: the year item is year minus 1920,
				// MONTH is already zero-based like the month wheel, and the day item is day minus
				// 1.
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.add(Calendar.DAY_OF_YEAR, 1);
				if (tomorrow.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
					// continue skips the save and the assertion for this step.
					continue; // 31 December: the wheel (1920 to this year) offers no later date
				}
				click(add, R.id.birth_layout);
				PopupWindow birth = latestPopup();
				ViewGroup wheel = (ViewGroup) birth.getContentView();
				((WheelView) wheel.getChildAt(0)).setCurrentItem(tomorrow.get(Calendar.YEAR) - 1920);
				((WheelView) wheel.getChildAt(1)).setCurrentItem(tomorrow.get(Calendar.MONTH));
				((WheelView) wheel.getChildAt(2)).setCurrentItem(tomorrow.get(Calendar.DAY_OF_MONTH) - 1);
				birth.dismiss();
			} else if (i == 7) {
				click(add, R.id.birth_layout);
				((WheelView) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).setCurrentItem(70);
				latestPopup().dismiss();
			} else if (i == 8) {
				click(add, R.id.city_layout);
				((WheelView) latestPopup().getContentView().findViewById(R.id.id_city)).setCurrentItem(1);
			}
			click(add, R.id.btn_save);
			// The typed value serves as the failure message, naming the step that failed.
			assertEquals(steps[i][0], steps[i][1], ShadowToast.getTextOfLatestToast());
		}
		// The last step fails validation, so the form is never closed.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void bookingFormChecksThenSendsItsBooking() throws Exception {
		String mobile = AppRunner.newAccount("表单丁");
		AppRunner.startLoggedIn(mobile);
		// opened as YinxiuActivity's branch for step 1 (在线预约) not yet done, which the list itself no longer shows
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YuyueActivity.class).putExtra("title", "预约");
		// setup runs the full lifecycle so that the form's views and listeners exist before
		// submit.
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class, intent).setup().get();
		submit(form, "时间不能为空！");
		click(form, R.id.yuyue_layout_date);
		// The time popup's content is kept so that its wheels can be changed after dismissal.
		// Dismissing it sets a time, since the next check moves on to the region.
		ViewGroup time = (ViewGroup) latestPopup().getContentView();
		latestPopup().dismiss();
		submit(form, "区域不能为空！");
		click(form, R.id.yuyue_layout_highlevel);
		((WheelView) latestPopup().getContentView().findViewById(R.id.id_district)).setCurrentItem(3);
		latestPopup().dismiss();
		assertEquals("浙江省 杭州市 滨江区", text(form, R.id.yuyue_edittext_highlevel));
		submit(form, "地址不能为空！");
		type(form, R.id.yuyue_edittext_lowlevel, "江南大道1号");
		((WheelView) time.getChildAt(0)).setCurrentItem(0);
		((WheelView) time.getChildAt(1)).setCurrentItem(0);
		submit(form, "预约时间不能比当前时间早！");
		((WheelView) time.getChildAt(0)).setCurrentItem(2);
		((WheelView) time.getChildAt(1)).setCurrentItem(10);
		// The click helper does not wait, so this sleep clears the 1-second double-tap guard after
		// the previous submit.
		Thread.sleep(1100);
		click(form, R.id.title_text_right);
		assertEquals(YuyueSuccessActivity.class, next(form).getClass());
		assertEquals("330100", sp("CITY_CODE"));
		assertEquals("330108", sp("AREA_CODE"));
		assertEquals("江南大道1号", sp("AREA_DETAIL"));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 2);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		JSONObject visit = api("hibeauty/appointmentWarning?version=" + Configuration.HTTP_VERSION + "&mobile=" + mobile, null, mobile)
				.getJSONObject("bizobj");
		// Both times are divided by 60000, so they are compared to the minute and seconds and
		// milliseconds are ignored.
		assertEquals(day.getTimeInMillis() / 60000, visit.getLong("appointmentTime") / 60000);
		assertEquals("杭州武林口腔门诊部", visit.getString("subHospitalName"));
	}

	/**
	 * Submits the form and checks that the latest toast names the first field still failing.
	 */
	private static void submit(YuyueActivity form, String toast) {
		click(form, R.id.title_text_right);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Name, ID card, sex (female) through SexSettingActivity, birth (wheel default), city wheel item, mobile. */
	private static void fillPatient(AddPatientActivity add, String name, String id, boolean birth, int city, String mobile) {
		if (name != null) {
			type(add, R.id.editText_name, name);
			type(add, R.id.editText_idCard, id);
		}
		click(add, R.id.sex_layout);
		Activity sex = next(add);
		click(sex, R.id.female_layout);
		shadowOf(add).receiveResult(sex.getIntent(), 0, shadowOf(sex).getResultIntent());
		if (birth) {
			click(add, R.id.birth_layout);
			latestPopup().dismiss();
		}
		if (city >= 0) {
			click(add, R.id.city_layout);
			((WheelView) latestPopup().getContentView().findViewById(R.id.id_city)).setCurrentItem(city);
		}
		if (mobile != null) {
			type(add, R.id.editText_mobile, mobile);
		}
	}

	/**
	 * Logs in through the API for user_id, stores the city on the account, then opens the doctor
	 * list from the home page's booking button.
	 */
	private static SelectDoctorActivity doctorList(String cityCode) throws Exception {
		String mobile = AppRunner.newAccount("选医生");
		JSONObject u = api("user/login", "mobile=" + mobile + "&password=" + AppRunner.PASSWORD, null).getJSONObject("bizobj");
		api("user/updateInfo", "user_id=" + u.getString("user_id") + "&city_code=" + cityCode, mobile);
		MainActivity home = AppRunner.startLoggedIn(mobile);
		tap(home, R.id.btn_yuyue);
		return next(home);
	}

	/**
	 * Opens the doctor list with the account's own city and books the first doctor once any row
	 * has loaded.
	 */
	private static QuickYuyueActivity quickYuyue(String mobile) {
		MainActivity home = AppRunner.startLoggedIn(mobile);
		tap(home, R.id.btn_yuyue);
		SelectDoctorActivity list = next(home);
		final ListView lv = listView(list);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() > 0));
		lv.performItemClick(null, 0, 0);
		return next(list);
	}

	private static ListView listView(SelectDoctorActivity list) {
		// The pull-to-refresh wrapper holds the real ListView that owns the adapter.
		return ((PullToRefreshListView) list.findViewById(R.id.select_doctor_listView)).getRefreshableView();
	}

	/** Drags the list up by a finger, as a user pulls it for the next page. */
	private static void pullUp(ViewGroup v) {
		// Five events, 20 ms apart at x=50, move the finger from y=400 to y=0 and lift it there;
		// the looper is then idled so the load starts.
		long t = android.os.SystemClock.uptimeMillis();
		float[] ys = {400, 380, 200, 0, 0};
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, acts[i], 50, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap after the app's 1-second double-tap guard (Utils.checkTime). */
	private static void tap(Activity a, int id) {
		try {
			// 1100 ms is longer than the 1-second guard, so the next click counts as a new tap.
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		click(a, id);
	}

	private static PopupWindow latestPopup() {
		// Returns the popup the app opened last, so it must be called right after the click that
		// opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent nextIntent() {
		// Pops the oldest intent not yet read from Robolectric's queue of started activities; each
		// intent is returned once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String sp(String key) {
		// Missing keys read as "", so callers can test isEmpty or contains.
		return SharedPref.getInstance(RuntimeEnvironment.getApplication()).getSharePrefString(key, "");
	}

	private static JSONObject api(String path, String form, String mobile) throws Exception {
		JSONObject r = new JSONObject(AppRunner.http(path, form, mobile));
		// Every API answer must carry error_code 0; the whole response becomes the failure
		// message.
		assertEquals(r.toString(), 0, r.getJSONObject("status").getInt("error_code"));
		return r;
	}
}
