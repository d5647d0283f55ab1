/*
 * Drives the app's treatment-tracking list, and each screen its steps open, under Robolectric
 * against the server AppRunner points at. Each test goes through tracking(), which registers the
 * mobile when needed, logs it in, opens the list from the home grid and waits for its five rows.
 * tap() then clicks one row and returns the screen that row started. Server answers arrive
 * asynchronously, so every check on loaded data first goes through waitCount, waitText or
 * AppRunner.waitFor. Row clicks are spaced more than a second apart by the wall clock, so these
 * tests take real time.
 */
package com.cn.tc.client.nethospital.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.ChuzhenReportActivity;
import com.cn.tc.client.nethospital.activity.EMedicalRecordActivity;
import com.cn.tc.client.nethospital.activity.FinalPlanActivity;
import com.cn.tc.client.nethospital.activity.FuzhenActivity;
import com.cn.tc.client.nethospital.activity.GalleryActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.ImageViewActivity;
import com.cn.tc.client.nethospital.activity.MapActivity;
import com.cn.tc.client.nethospital.activity.TreatEndActivity;
import com.cn.tc.client.nethospital.activity.TreatProcessActivity;
import com.cn.tc.client.nethospital.activity.TreatmentPlanActivity;
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.activity.YuyueRemindActivity;
import com.cn.tc.client.nethospital.activity.YuyueWaitActivity;
import com.cn.tc.client.nethospital.activity.ZhengjiActivity;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28–J35: the treatment-tracking list and the screens its steps open, for patients the server holds. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

	/**
	 * Mobiles of patients whose records the server holds, each at a different stage. The first
	 * patient's first three rows open screens; the third patient's first row opens the waiting
	 * screen; the second patient's later rows open the return-visit and end screens.
	 */
	private static final String WANG = "13800000001", LI = "13800000002", ZHAO = "13800000003";
	/**
	 * Expected times are formatted here rather than written out, so the expected text follows the
	 * JVM's default time zone; the pattern has minute precision.
	 */
	private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Test
	public void j28TrackingListShowsStepsRoutesAndReplaysCache() {
		YinxiuActivity list = tracking(WANG, "王小美");
		ListView lv = (ListView) list.findViewById(R.id.yinxiu_home_listView);
		// State per row for this patient: rows 0–1 done, row 2 current, rows 3–4 not reached.
		int[] icons = { R.drawable.state_done, R.drawable.state_done, R.drawable.state_now, R.drawable.state_notdo, R.drawable.state_notdo };
		String[] names = { "初诊检查", "治疗方案", "治疗过程", "复诊", "治疗结束" };
		for (int i = 0; i < 5; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The label is the prefix plus the i-th character of the numeral string, so i = 2
			// gives the third step's label.
			assertEquals("步骤" + "一二三四五".charAt(i), text(row, R.id.yinxiu_step_descr_txt));
			// The drawable's shadow reports the resource id it was loaded from, so the icon is
			// compared by resource rather than by pixels.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.yinxiu_state_iv)).getDrawable()).getCreatedFromResId());
			assertEquals(names[i], text(row, R.id.yinxiu_step_name_txt));
		}
		assertTrue(tap(list, 0) instanceof ChuzhenReportActivity);
		assertTrue(tap(list, 1) instanceof TreatmentPlanActivity);
		assertTrue(tap(list, 2) instanceof TreatProcessActivity);
		// clickRow rather than tap, because no screen is expected to start.
		clickRow(list, 3); // 未到的步骤点了没反应
		// A null next intent shows that the row click queued no activity start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// 缓存的步骤在下次打开时先显示（不等请求）
		assertTrue(SharedPref.getInstance(list).getSharePrefString("yinxiu_home_json", "").contains("治疗过程"));
		// Built with create() alone and read at once, with no wait, so its five rows can only come
		// from the JSON cached above.
		YinxiuActivity again = Robolectric.buildActivity(YinxiuActivity.class).create().get();
		assertEquals(5, ((ListView) again.findViewById(R.id.yinxiu_home_listView)).getAdapter().getCount());
	}

	@Test
	public void j29WaitingForCheckConsultOpensChat() {
		// This patient's first step is still awaiting the check, so row 0 opens the waiting screen
		// instead of the report.
		Activity wait = tap(tracking(ZHAO, "赵静"), 0);
		assertTrue(wait instanceof YuyueWaitActivity);
		assertChat(wait, R.id.yuyuewait_consult);
	}

	@Test
	public void j30ReminderShowsBookingAndMap() throws Exception {
		// A fresh account has no booking, so the reminder this test reads comes only from book().
		String mobile = AppRunner.newAccount("周红");
		// Minutes since the epoch plus 4320 (three days), times 60000: for example, 12:34:56.789
		// now becomes 12:34:00.000 three days later, so FMT's minute-precision text matches the
		// screen exactly.
		long time = (System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000;
		book(mobile, time);
		// A null name skips registration, since newAccount already created the account.
		Activity remind = tap(tracking(mobile, null), 0);
		assertTrue(remind instanceof YuyueRemindActivity);
		waitText(remind, R.id.textview_hospital, "杭州武林口腔门诊部");
		assertEquals(FMT.format(new Date(time)), text(remind.getWindow().getDecorView(), R.id.textview_time));
		AppRunner.click(remind, R.id.btn_viewmap);
		MapActivity map = AppRunner.next(remind);
		BaiduMap bm = ((MapView) map.findViewById(R.id.map_bmapsView)).getMap();
		// The first overlay is taken as the hospital marker; both the marker and the map's centre
		// must sit at the expected coordinates.
		Marker m = (Marker) bm.getOverlays().get(0);
		assertEquals(30.28016, m.getPosition().latitude, 1e-9);
		assertEquals(120.16172, m.getPosition().longitude, 1e-9);
		assertEquals(30.28016, bm.getMapStatus().target.latitude, 1e-9);
		// The reminder answer is cached under its own key, so it must hold the hospital name once
		// loaded.
		assertTrue(SharedPref.getInstance(map).getSharePrefString("yuyue_remind_json", "").contains("杭州武林口腔门诊部"));
	}

	@Test
	public void j31FirstVisitReportTextPhotosAndSavedPicture() {
		final ChuzhenReportActivity report = (ChuzhenReportActivity) tap(tracking(WANG, "王小美"), 0);
		String txt = waitText(report, R.id.chuzhen_report, "主诉牙齿不齐");
		// The report text joins each item and its value with tabs and newlines, and the closing
		// advice follows a blank line.
		assertTrue(txt, txt.contains("口外检查\t面型直面型\t\n") && txt.contains("\n\n适合隐形矫治"));
		// Passing the text as the message makes a failure print the whole report.
		assertTrue(txt, !txt.contains("其它") && !txt.contains("照片") && !txt.contains("on"));
		assertEquals(View.GONE, report.findViewById(R.id.chuzhen_no_data_txt).getVisibility());
		AppRunner.click(report, R.id.chuzhen_xray);
		GalleryActivity xray = AppRunner.next(report);
		// The X-ray gallery shows two images and the photo gallery three; each button starts its
		// own GalleryActivity.
		assertEquals(2, ((AdapterView<?>) xray.findViewById(R.id.gallery_fragment_gridview)).getAdapter().getCount());
		AppRunner.click(report, R.id.chuzhen_photo);
		GalleryActivity gallery = AppRunner.next(report);
		AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.gallery_fragment_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Clicking the first cell passes its picture's address to ImageViewActivity as the url
		// extra.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final ImageViewActivity image = AppRunner.next(gallery);
		String url = image.getIntent().getStringExtra("url");
		assertTrue(url, url.endsWith("/img/640x480/e8c4a8.jpg"));
		// The displayed picture is the first child of the touch container; it has no drawable
		// until the download finishes.
		final ImageView shown = (ImageView) ((ViewGroup) image.findViewById(R.id.image_view_touch)).getChildAt(0);
		// The wait's result is ignored, so the assertion below reports a timeout.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});
		assertTrue(shown.getDrawable() != null);
		AppRunner.click(image, R.id.save_view);
		// The saved file is named after the url's last path segment and placed under
		// Configuration.SAVE_PIC_PATH; a non-zero length shows the bytes were written.
		File saved = new File(Configuration.SAVE_PIC_PATH + "/e8c4a8.jpg");
		assertTrue(saved.getPath(), saved.length() > 0);
		// an https picture is not taken for a local one already saved
		ShadowToast.reset();
		Activity secure = Robolectric.buildActivity(ImageViewActivity.class,
				new Intent().putExtra("url", "https://localhost:1/img/none.jpg")).setup().get();
		AppRunner.click(secure, R.id.save_view);
		// String.valueOf turns "no toast" (null) into "null", so startsWith can run without a null
		// check.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存"));
	}

	@Test
	public void j32TreatmentPlanDetailsAndFinalPlan() {
		// Row 1 opens the plan screen; its time field filling in shows the plan answer arrived.
		Activity plan = tap(tracking(WANG, "王小美"), 1);
		waitText(plan, R.id.treatment_time, "2024-03-18 10:30");
		AppRunner.click(plan, R.id.btn_treatmentplan);
		ZhengjiActivity details = AppRunner.next(plan);
		// Each expected fragment is matched against AppRunner.describe's text of the whole details
		// screen, so one missing field fails with that text shown.
		String all = AppRunner.describe(details);
		for (String s : new String[] { "[临床情况] [安氏II类1分类", "[解除上颌] [扩弓2mm\n邻面去釉1.5mm\n]",
				"[拔牙] [是否拔牙] [不拔牙]", "[左侧] [磨牙关系:维持I类\n尖牙关系:I类\n]", "[覆盖] [改善至正常覆盖",
				"[上颌] [前牙舌侧导板\n]", "[下中线] [向左移动:1mm\n]", "[佩戴时间] [全天佩戴一年，之后夜间佩戴]", "[特殊说明] [每副矫治器" })
			assertTrue(s + " in " + all, all.contains(s));
		AppRunner.click(details, R.id.play);
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_gif).getVisibility());
		// The animation is loaded with loadDataWithBaseURL, and its base URL is the gif's address,
		// so the URL is checked there.
		String gif = shadowOf((android.webkit.WebView) details.findViewById(R.id.webViewGif)).getLastLoadDataWithBaseURL().baseUrl;
		assertTrue(gif, gif.endsWith("/img/320x240/a0c4ff.gif"));
		// 最终方案页：没有谁打开它，但它能打开并链到正畸方案
		Activity fin = Robolectric.buildActivity(FinalPlanActivity.class).setup().get();
		AppRunner.click(fin, R.id.btn_plan);
		assertTrue(AppRunner.describe(AppRunner.next(fin)).contains("[扩弓2mm"));
	}

	@Test
	public void j33TreatmentProgressAndMedicalRecordTabs() {
		TreatProcessActivity process = (TreatProcessActivity) tap(tracking(WANG, "王小美"), 2);
		final ListView lv = (ListView) process.findViewById(R.id.treat_steps_listView);
		// Three progress entries are expected; row 1 is checked against a fixed timestamp
		// formatted with FMT.
		waitCount(lv, 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(FMT.format(new Date(1711938600000L)), text(row, R.id.textview_time));
		assertEquals("方案确认，粘接附件，佩戴第1副矫治器", text(row, R.id.textview_des));
		assertEquals(View.GONE, process.findViewById(R.id.no_data_txt).getVisibility());
		AppRunner.click(process, R.id.btn_viewRecord);
		final EMedicalRecordActivity record = AppRunner.next(process);
		ViewPager pager = (ViewPager) record.findViewById(R.id.pager);
		String[] shown = { "牙齿不齐，前牙前突两年", "换牙后逐渐出现牙齿不齐", "否认系统性疾病史", "深覆合II度", "安氏II类1分类错合畸形", "取模，口内扫描", "粘接附件" };
		// Each of the seven tabs loads its content only after it is selected, so every tab gets
		// its own wait.
		for (int i = 0; i < 7; i++) {
			pager.setCurrentItem(i);
			final String s = shown[i];
			assertTrue(s, AppRunner.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return AppRunner.describe(record).contains(s);
				}
			}));
		}
		assertTrue(AppRunner.describe(record).contains("[治疗计划]"));
	}

	@Test
	public void j34ReturnVisitsListed() {
		// The second patient is at the return-visit stage, so row 3 opens a list of two visits.
		Activity fuzhen = tap(tracking(LI, "李明"), 3);
		assertTrue(fuzhen instanceof FuzhenActivity);
		ListView lv = (ListView) fuzhen.findViewById(R.id.fuzhen_steps_listView);
		waitCount(lv, 2);
		assertEquals(FMT.format(new Date(1702089000000L)), text(lv.getAdapter().getView(1, null, lv), R.id.textview_time));
		assertEquals(View.GONE, fuzhen.findViewById(R.id.fuzhen_no_data_txt).getVisibility());
	}

	@Test
	public void j35TreatmentEndConsultOpensChat() {
		Activity end = tap(tracking(LI, "李明"), 4);
		assertTrue(end instanceof TreatEndActivity);
		assertChat(end, R.id.btn_consult);
	}

	/** A patient with no record sees the no-data texts once each screen's answer has been handled. */
	@Test
	public void emptyRecordsShowNoDataTexts() throws Exception {
		// A brand-new account has no records, so every screen must fall back to its no-data state.
		AppRunner.startLoggedIn(AppRunner.newAccount("吴芳"));
		final Set<String> handled = new HashSet<String>();
		// Keeps the last path segment of each finished request, with the query dropped: for
		// example ".../x/returnVisit?a=1" becomes "returnVisit". The listener is added before any
		// screen is built, so no request is missed.
		HospitalApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> handled.add(r.getUrl().replaceAll("\\?.*", "").replaceAll(".*/", "")));
		Activity report = Robolectric.buildActivity(ChuzhenReportActivity.class).setup().get();
		Activity plan = Robolectric.buildActivity(TreatmentPlanActivity.class).setup().get();
		EMedicalRecordActivity record = Robolectric.buildActivity(EMedicalRecordActivity.class).setup().get();
		Activity process = Robolectric.buildActivity(TreatProcessActivity.class).setup().get();
		Activity fuzhen = Robolectric.buildActivity(FuzhenActivity.class).setup().get();
		// Waiting for all five endpoints ensures that each screen has handled its empty answer
		// before it is checked; on failure, the message lists the endpoints seen.
		assertTrue(handled.toString(), AppRunner.waitFor(() -> handled.containsAll(Arrays.asList("reportDetail", "treatmentplan", "medical", "treatmentProcess", "returnVisit"))));
		assertEquals(View.VISIBLE, report.findViewById(R.id.chuzhen_no_data_txt).getVisibility());
		assertFalse(plan.findViewById(R.id.btn_treatmentplan).isEnabled());
		assertEquals("", text(plan.getWindow().getDecorView(), R.id.treatment_time));
		ViewPager pager = (ViewPager) record.findViewById(R.id.pager);
		for (int i = 0; i < 7; i++) {
			pager.setCurrentItem(i);
			// Idling the main looper lets the selected tab's fragment build its view before the
			// view is read.
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup tab = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.emedia_fragment_layout);
			// Exactly one child means the tab holds only the no-data text and no empty lists.
			assertEquals(1, tab.getChildCount());
			assertEquals("暂无数据", ((TextView) tab.getChildAt(0)).getText().toString());
		}
		assertEquals(View.VISIBLE, process.findViewById(R.id.no_data_txt).getVisibility());
		assertEquals(View.VISIBLE, fuzhen.findViewById(R.id.fuzhen_no_data_txt).getVisibility());
	}

	/** A record with parts left out: a report item without its dict, a medical record without its lists. */
	@Test
	public void partialRecordsShowWhatTheyHold() {
		// This patient's report lacks part of an item's data, yet its text must still appear.
		Activity report = tap(tracking(LI, "李明"), 0);
		waitText(report, R.id.chuzhen_report, "主诉牙列拥挤");
		// Opened directly, this screen uses the account logged in by tracking().
		final EMedicalRecordActivity record = Robolectric.buildActivity(EMedicalRecordActivity.class).setup().get();
		assertTrue(AppRunner.waitFor(() -> AppRunner.describe(record).contains("牙齿拥挤三年")));
		ViewPager pager = (ViewPager) record.findViewById(R.id.pager);
		// Tab 3 has no lists in this record, so it must show the no-data text while the other tabs
		// carry content.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup tab = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.emedia_fragment_layout);
		assertEquals("暂无数据", ((TextView) tab.getChildAt(0)).getText().toString());
	}

	// ---- helpers ----

	/** Set-up: the server's patient registered (once per server) under its mobile; then the tracking list. */
	private static YinxiuActivity tracking(String mobile, String name) {
		// Checked exceptions from the HTTP calls are wrapped, so tests need not declare them.
		try {
			AppRunner.pointAtThisMachine();
			// Registration is attempted only when a name is given and the verify-code request
			// reports error_code 0; otherwise the mobile is logged in as it stands. The name is
			// URL-encoded as UTF-8 because it goes into a form body.
			if (name != null && AppRunner.http("user/getVerifyCode?mobile=" + mobile + "&code_type=9", null, null).contains("\"error_code\":0"))
				AppRunner.http("user/reg", "mobile=" + mobile + "&pwd=" + AppRunner.PASSWORD + "&code=" + AppRunner.smsCode(mobile)
						+ "&user_name=" + URLEncoder.encode(name, "UTF-8"), null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Clicking the home grid's first cell, with a null view, opens the tracking list.
		Activity home = AppRunner.startLoggedIn(mobile);
		((AdapterView<?>) home.findViewById(R.id.sub_home_gridview)).performItemClick(null, 0, 0);
		YinxiuActivity list = AppRunner.next(home);
		// Waiting for all five rows means callers always receive a filled list; tap() depends on
		// this.
		waitCount((ListView) list.findViewById(R.id.yinxiu_home_listView), 5);
		return list;
	}

	/** Set-up: a future booking (patient + doctor 101) made on the server for the account. */
	private static void book(String mobile, long time) throws Exception {
		// The patient is created first, because the booking needs the patient_id that the answer
		// returns under bizobj.
		String pid = new JSONObject(AppRunner.http("hibeauty/savePatient", "name=%E5%91%A8%E7%BA%A2&identity_card=33010219900101001X&sex=0&birthday=1990-01-01&mobile="
				+ mobile + "&city_code=330100&is_default=1", mobile)).getJSONObject("bizobj").getString("patient_id");
		assertTrue(AppRunner.http("hibeauty/yuyue", "patient_id=" + pid + "&doctor_id=101&appointment_time=" + time, mobile).contains("\"error_code\":0"));
	}

	/**
	 * Sleeps first so that consecutive row clicks, even across tests, are over a second apart. The
	 * row's view is built from the adapter because performItemClick takes a view, and the row is
	 * passed as both position and id.
	 */
	private static void clickRow(Activity list, int row) {
		try {
			Thread.sleep(1100); // Utils.checkTime: one tap a second (wall clock)
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ListView lv = (ListView) list.findViewById(R.id.yinxiu_home_listView);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	/**
	 * Returns the screen that the row click started, as AppRunner.next reports it from the list
	 * activity.
	 */
	private static Activity tap(Activity list, int row) {
		clickRow(list, row);
		return AppRunner.next(list);
	}

	/**
	 * Waits for a non-empty ENT_GLOBAL__ID before clicking, so the click comes after the screen
	 * has stored that value. The wait's result is not checked, so on a timeout the click still
	 * happens, and the chat extras are checked from the next started intent.
	 */
	private static void assertChat(Activity from, int button) {
		final SharedPref sp = SharedPref.getInstance(from);
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getSharePrefString("ENT_GLOBAL__ID", "").length() > 0;
			}
		});
		AppRunner.click(from, button);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kefu01", chat.getStringExtra("called_people"));
		assertEquals("正畸客服小美", chat.getStringExtra("name"));
	}

	private static void waitCount(final ListView lv, final int n) {
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n;
			}
		});
		// The message carries the latest toast, so a failed wait shows any error text the app
		// displayed.
		assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), n, lv.getAdapter().getCount());
	}

	private static String waitText(final Activity a, final int id, final String part) {
		// The callable returns null until the view's text contains the fragment. The full text it
		// returns becomes s, and a null s fails the assertion below with the current text and
		// toast.
		String s = AppRunner.waitFor(new Callable<String>() {
			public String call() {
				String t = text(a.getWindow().getDecorView(), id);
				return t.contains(part) ? t : null;
			}
		});
		assertTrue(text(a.getWindow().getDecorView(), id) + " / toast: " + ShadowToast.getTextOfLatestToast(), s != null);
		return s;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * missing under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
