/*
 * Turns timestamps into display text. FormatTimeForm(long, String) applies any SimpleDateFormat
 * pattern to a millisecond time. FormatTimeForm(long) takes seconds and picks a coarser pattern
 * the further the date is from today. FormatChatTime takes milliseconds and uses day labels for
 * recent dates.
 */
package com.cn.tc.client.nethospital.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static String FormatTimeForm(long time, String form) {
		SimpleDateFormat formatter = new SimpleDateFormat(form);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	/**
	 * 按与当前时间的远近格式化时间
	 * 
	 * @param timeLong 秒级时间戳
	 * @return
	 */
	public static String FormatTimeForm(long timeLong) {
		long currenttime = System.currentTimeMillis();
		Date today = new Date(currenttime);
		// The seconds value is scaled to milliseconds here. A different year gives the full date;
		// the same year with a different month or day gives month, day and time; the same day
		// gives 刚刚 within 300000 ms either side of now, otherwise hours and minutes.
		Date date = new Date(timeLong*1000 );
		if (!new SimpleDateFormat("yyyy").format(date).equals(
				new SimpleDateFormat("yyyy").format(today))) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return formatter.format(date);
		} else if (!new SimpleDateFormat("MM").format(date).equals(
				new SimpleDateFormat("MM").format(today))
				|| !new SimpleDateFormat("dd").format(date).equals(
						new SimpleDateFormat("dd").format(today))) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
			return formatter.format(date);
		} else {
			long result = timeLong*1000  - currenttime;
			if (result <= 5 * 60 * 1000 && result >= -5 * 60 * 1000) {
				return "刚刚";
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				return formatter.format(date);
			}
		}
	}
	
	
	/**
	 * 聊天界面的时间格式化
	 * 
	 * @param time
	 * @return
	 */
	public static String FormatChatTime(long time) {
		long now = System.currentTimeMillis();
		Date today = new Date(now);
		Date date = new Date(time );
		Calendar calendar1 = Calendar.getInstance();//聊天消息的时间 
		calendar1.setTime(date);
		Calendar calendar2 = Calendar.getInstance(); 
		calendar2.setTime(today);
		SimpleDateFormat mSimpleDateFormat = null;
		if(calendar1.get(Calendar.YEAR) <  calendar2.get(Calendar.YEAR)){ //如果不是在同一年
			mSimpleDateFormat = new SimpleDateFormat("yyyy年 MM月dd日 HH:mm");
		}else{
			if(calendar1.get(Calendar.MONTH) <  calendar2.get(Calendar.MONTH)){ //如果不是在同一月
				mSimpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
			}else{
				if(calendar1.get(Calendar.DAY_OF_YEAR) <  calendar2.get(Calendar.DAY_OF_YEAR)){ //如果不是在同一天  
					// Example: if today is day-of-year 100, a message on day 98 gives 前天, one on
					// day 99 gives 昨天, and one on day 97 gives the month-day pattern.
					if(calendar1.get(Calendar.DAY_OF_YEAR) ==  calendar2.get(Calendar.DAY_OF_YEAR)-2){
						mSimpleDateFormat = new SimpleDateFormat("前天 HH:mm");
					}else if(calendar1.get(Calendar.DAY_OF_YEAR) ==  calendar2.get(Calendar.DAY_OF_YEAR)-1){
						mSimpleDateFormat = new SimpleDateFormat("昨天 HH:mm");
					}else{
						mSimpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				}else{
					// Within 300000 ms of now on the same day, the result is 刚刚. The Chinese
					// labels inside these patterns are not ASCII letters, so SimpleDateFormat
					// copies them through as literal text.
					long result =  time - now;
					if (Math.abs(result) <= 5 * 60 * 1000) {
						return "刚刚";
					} else {
						mSimpleDateFormat = new SimpleDateFormat("今天 HH:mm");
					}
				}
			} 
		}
		return  mSimpleDateFormat.format(date);
	}
	 
	
}
