package com.cn.tc.client.nethospital.tmpcore;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.os.SystemClock;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.custom.CityWheelView;
import com.cn.tc.client.nethospital.dao.SQLCityDataDao;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;

import java.util.concurrent.atomic.AtomicReference;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelTmpTest {
	@Test
	public void wheels() {
		HospitalApplication app = (HospitalApplication) RuntimeEnvironment.getApplication();
		SQLCityDataDao.getInstance().initData();
		app.initProvinceDatas();
		final AtomicReference<String> text = new AtomicReference<String>();
		CityWheelView v = CityWheelView.getInstance(app, false, new CallbackListener() {
			public void callback(Object s) { text.set((String) s); }
		});
		assertEquals("杭州市", v.getCurrCity().getName());
		WheelView p = (WheelView) v.findViewById(R.id.id_province);
		WheelView c = (WheelView) v.findViewById(R.id.id_city);
		p.setCurrentItem(1);
		assertEquals("江苏省 南京市 玄武区", text.get());
		c.setCurrentItem(1);
		assertEquals("江苏省 苏州市 虎丘区", text.get());
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 1080, v.getMeasuredHeight());
		System.out.println("wheel h=" + p.getHeight() + " w=" + p.getWidth());
		final int[] events = new int[2];
		p.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) { events[0]++; }
			public void onScrollingFinished(WheelView w) { events[1]++; }
		});
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 300 - i * 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 200, 0));
		for (int i = 0; i < 200; i++) { org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20)); p.computeScroll(); }
		System.out.println("after drag: " + text.get() + " item=" + p.getCurrentItem() + " events=" + events[0] + "," + events[1]);
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(1080, 800, android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(bm));
	}
}
