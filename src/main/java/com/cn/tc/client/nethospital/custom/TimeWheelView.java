/*
 * Builds a row of three wheels that picks either a birthday (year, month, day) or an appointment
 * slot (one of the next DAYS days, an hour, and a minute in steps of MINUTE_STEP). The constructor
 * fixes the mode and calls init, which fills the wheels and then places them through initPos.
 * Every wheel change goes through onChanged. In birthday mode onChanged first rebuilds the day
 * wheel for the chosen month and then reports the text to the callback. getCalendar turns the
 * three wheel indexes back into a Calendar, and getTime and getTimeMilli both read it.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.cn.tc.client.nethospital.interfaces.CallbackListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 当前类注释: 选择时间的滚轮（调用者放进 PopupWindow）。生日模式为 年/月/日，文本 "yyyy-MM-dd"；
 * 预约模式为 日期/时/分（今天起 DAYS 天），文本 "yyyy-MM-dd HH:mm"。
 * 每次滚动和 initPos 都把文本交给 CallbackListener。
 */
public class TimeWheelView extends LinearLayout implements OnWheelChangedListener {

	/**
	 * Length of the appointment date wheel: index 0 is today and index 89 is 89 days later.
	 */
	private static final int DAYS = 90;
	/**
	 * Minute wheel granularity. 60 / 10 gives 6 items: 00, 10, ..., 50.
	 */
	private static final int MINUTE_STEP = 10;

	private final boolean mDateOnly;
	private int mStartYear;
	private int mEndYear;
	/** 预约模式：今天 0 点 */
	private long mToday;
	/** 年/月/日 或 日期/时/分 */
	private WheelView mWheel1;
	private WheelView mWheel2;
	private WheelView mWheel3;
	private CallbackListener mCallback;

	/** 生日：startYear 到 endYear */
	public TimeWheelView(Context context, int startYear, int endYear, CallbackListener callback) {
		super(context);
		mDateOnly = true;
		mStartYear = startYear;
		mEndYear = endYear;
		init(callback);
	}

	/** 预约日期和时间 */
	public TimeWheelView(Context context, CallbackListener callback) {
		super(context);
		mDateOnly = false;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mToday = c.getTimeInMillis();
		init(callback);
	}

	private void init(CallbackListener callback) {
		setBackgroundColor(Color.WHITE);
		// The appointment date labels ("MM月dd日 EEE") are wider than plain numbers, so that wheel
		// gets twice the width weight.
		mWheel1 = addWheel(mDateOnly ? 1 : 2);
		mWheel2 = addWheel(1);
		mWheel3 = addWheel(1);
		if (mDateOnly) {
			// Year count is inclusive: startYear 1950 and endYear 1959 give 10 items, and index i
			// maps to year 1950 + i.
			mWheel1.setViewAdapter(numbers(mStartYear, mEndYear - mStartYear + 1, 1, "年"));
			mWheel2.setViewAdapter(numbers(1, 12, 1, "月"));
			updateDays();
		} else {
			// Labels are made by stepping one calendar day at a time from today's midnight, so
			// getCalendar's add(DAY_OF_YEAR, index) lands on the same day that is shown.
			String[] dates = new String[DAYS];
			SimpleDateFormat f = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mToday);
			for (int i = 0; i < DAYS; i++) {
				dates[i] = f.format(c.getTime());
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			mWheel1.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), dates));
			// Hours 00 to 23. The wheel index is used directly as HOUR_OF_DAY in getCalendar.
			mWheel2.setViewAdapter(numbers(0, 24, 1, "时"));
			mWheel3.setViewAdapter(numbers(0, 60 / MINUTE_STEP, MINUTE_STEP, "分"));
		}
		// 先定到默认位置再挂回调，创建时不回调
		initPos("");
		mCallback = callback;
	}

	private WheelView addWheel(float weight) {
		WheelView wheel = new WheelView(getContext());
		wheel.setVisibleItems(5);
		wheel.addChangingListener(this);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/**
	 * Labels are zero-padded start + i·step followed by the unit. For example numbers(0, 6, 10,
	 * "分") gives "00分", "10分" … "50分". Only the index is read back, never the label.
	 */
	private ArrayWheelAdapter<String> numbers(int start, int count, int step, String unit) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.format(Locale.CHINA, "%02d%s", start + i * step, unit);
		}
		return new ArrayWheelAdapter<String>(getContext(), items);
	}

	/** 按年月重建日的滚轮 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The month wheel index is 0-based like Calendar.MONTH, so it is passed through unchanged.
		// clear() removes the current time so only the chosen year, month and day 1 remain.
		c.set(mStartYear + mWheel1.getCurrentItem(), mWheel2.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		mWheel3.setViewAdapter(numbers(1, days, 1, "日"));
		// After a switch to a shorter month the old day index may no longer exist. For example,
		// from day 31 (index 30) to a 29-day February the index is clamped to 28, which is the
		// 29th.
		if (mWheel3.getCurrentItem() >= days) {
			mWheel3.setCurrentItem(days - 1);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only a year or month change can alter the month length. A day-wheel change only needs
		// the callback.
		if (mDateOnly && wheel != mWheel3) {
			updateDays();
		}
		doCallback();
	}

	private void doCallback() {
		if (mCallback != null) {
			mCallback.callback(getTime());
		}
	}

	private SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat(mDateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.CHINA);
		// Non-lenient parsing rejects impossible text such as a 30th of February. initPos then
		// falls back to its default instead of rolling the date over into the next month.
		f.setLenient(false);
		return f;
	}

	private Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		if (mDateOnly) {
			c.clear();
			// The day wheel is 0-based, so index 0 becomes day-of-month 1.
			c.set(mStartYear + mWheel1.getCurrentItem(), mWheel2.getCurrentItem(), mWheel3.getCurrentItem() + 1);
		} else {
			c.setTimeInMillis(mToday);
			// The offset is added in calendar days and hour and minute are set afterwards, so the
			// result is the chosen day at HH:mm, with seconds still 0 from mToday.
			c.add(Calendar.DAY_OF_YEAR, mWheel1.getCurrentItem());
			c.set(Calendar.HOUR_OF_DAY, mWheel2.getCurrentItem());
			c.set(Calendar.MINUTE, mWheel3.getCurrentItem() * MINUTE_STEP);
		}
		return c;
	}

	/** 当前选择的文本 */
	public String getTime() {
		return format().format(getCalendar().getTime());
	}

	/** 当前选择的毫秒时间 */
	public long getTimeMilli() {
		return getCalendar().getTimeInMillis();
	}

	/**
	 * 把滚轮定到 text 表示的时间；空串、"未填写" 等无法解析的文本用默认值
	 * （生日：endYear 前 20 年的 1 月 1 日；预约：下一个整点）。
	 */
	public void initPos(String text) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = format().parse(text);
		} catch (ParseException e) {
		}
		if (date != null) {
			c.setTime(date);
		} else if (mDateOnly) {
			c.clear();
			c.set(Math.max(mStartYear, mEndYear - 20), 0, 1);
		} else {
			// "Next full hour": at 14:35 this gives 15:00. At 23:10 it rolls to 00:00 of the next
			// day, which then maps to date index 1.
			c.add(Calendar.HOUR_OF_DAY, 1);
			c.set(Calendar.MINUTE, 0);
		}
		if (mDateOnly) {
			// Year and month go first so that, once onChanged has rebuilt the day wheel for them,
			// the day index is not clamped to the previous month's length.
			mWheel1.setCurrentItem(c.get(Calendar.YEAR) - mStartYear);
			mWheel2.setCurrentItem(c.get(Calendar.MONTH));
			mWheel3.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		} else {
			Calendar day = (Calendar) c.clone();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			// The day difference is computed between two midnights and rounded, so a day that is
			// 23 or 25 hours long because of daylight saving still counts as exactly one.
			mWheel1.setCurrentItem((int) Math.round((day.getTimeInMillis() - mToday) / 86400000.0));
			mWheel2.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			// Minutes are floored to the step: a parsed 09:25 selects index 2, which shows as 20分.
			mWheel3.setCurrentItem(c.get(Calendar.MINUTE) / MINUTE_STEP);
		}
		doCallback();
	}
}
