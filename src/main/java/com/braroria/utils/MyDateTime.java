package com.braroria.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间操作类</>
 * 
 * {@link #getNowShort()} 获得系统当前时间短型字符串</>
 * {@link #getNowLong()} 获得系统当前时间长型字符串</>
 * {@link #getIntByTime()} 获得当前时间的时分部分的整型值</>
 * {@link #toLong(String)} 短型字符串转为长型</>
 * {@link #toShort(String)} 长型字符串转为短型</>
 * {@link #isDateStr(String)} 判断某字符串是否为有效的日期时间字符串</>
 * {@link #addDays(String, int)} 日期时间加天数</>
 * {@link #getIntervalDays(String, String)} 获得两时间的间隔的天数</>
 * {@link #compare(String, String)} 比较时间字符串的大小</>
 * {@link #getWeek()} 获得当前时间是星期几</>
 * 
 */
public class MyDateTime {
	
	private MyDateTime() {
	}
	
	/**
	 * 获得系统当前时间短型字符串
	 * @param isHasTime 是否要时分秒
	 * @return 例如：<br>
	 * 无时分秒：20130101<br>
	 * 有时分秒：20130101235959
	 */
	public static String getNowShort(boolean isHasTime) {
		// Time.month counts from 0, so each format adds 1; January gives month 0, written as "01".
		Time time = new Time();
		time.setToNow();
		String nowTime;
		if (isHasTime) {
			nowTime = String.format(
					"%d%02d%02d%02d%02d%02d", 
					time.year, 
					time.month + 1, 
					time.monthDay, 
					time.hour, 
					time.minute, 
					time.second);
		} else {
			nowTime = String.format(
					"%d%02d%02d", 
					time.year, 
					time.month + 1, 
					time.monthDay);
		}
		return nowTime;
	}

	/**
	 * 获得系统当前时间短型字符串
	 * @return 返回例如：201301012359
	 */
	public static String getNowShort() {
		Time time = new Time();
		time.setToNow();
		return String.format(
				"%d%02d%02d%02d%02d", 
				time.year, 
				time.month + 1, 
				time.monthDay, 
				time.hour, 
				time.minute);
	}
	
	/**
	 * 获得系统当前时间长型字符串
	 * @param isHasTime 是否要时分秒
	 * @return 返回例如：<br>
	 * 无时分秒：2013-01-01<br>
	 * 有时分秒：2013-01-01 23:59:59
	 */
	public static String getNowLong(boolean isHasTime) {
		Time time = new Time();
		time.setToNow();
		String nowTime;
		if (isHasTime) {
			nowTime = String.format(
					"%d-%02d-%02d %02d:%02d:%02d", 
					time.year, 
					time.month + 1, 
					time.monthDay, 
					time.hour, 
					time.minute, 
					time.second);
		} else {
			nowTime = String.format(
					"%d-%02d-%02d", 
					time.year, 
					time.month + 1, 
					time.monthDay);
		}
		return nowTime;
	}

	/**
	 * 获得系统当前时间长型字符串
	 * @return 返回例如：2013-01-01 23:59
	 */
	public static String getNowLong() {
		Time time = new Time();
		time.setToNow();
		return String.format(
				"%d-%02d-%02d %02d:%02d", 
				time.year, 
				time.month + 1, 
				time.monthDay, 
				time.hour, 
				time.minute);
	}
	
	/**
	 * 短型字符串转为长型
	 * @param shortStr 短型时间字符串
	 * @return 返回长型时间字符串，例如：<br>
	 * 无时分秒：2013-01-01<br>
	 * 有时分秒：2013-01-01 23:59:59
	 */
	public static String toLong(String shortStr) {
		String s;
		if (shortStr == null || shortStr.trim().length() <= 0) {
			s = "";
		}
		else {
			int length = shortStr.length();
			StringBuffer longStrs = new StringBuffer(shortStr);
			// Each insert offset counts the characters already inserted, e.g. "20130101235959"
			// becomes "2013-01-01 23:59:59". Input shorter than 8 comes back unchanged, and
			// lengths 10 and 11 get only the date dashes.
			if(length >= 8) {
				longStrs.insert(4, '-');
				longStrs.insert(7, '-');
			}
			if(length >= 12) {
				longStrs.insert(10, ' ');
				longStrs.insert(13, ':');
			}
			if(length >= 14) {
				longStrs.insert(16, ':');
			}
			s = longStrs.toString();
		}
		return s;
	}

	/**
	 * 长型字符串转为短型
	 * @param longStr 长型时间字符串
	 * @return 返回短型日期时间字符串，例如：201310121213
	 */
	public static String toShort(String longStr) {
		// A null argument throws NullPointerException, whereas toLong returns "" for null.
		return longStr.replace("-","").replace(":", "").replace(" ", "");
	}
	
	/**
	 * 比较某时间与当前时间的时间状态,只比较到【天】
	 * @param time 任意时间
	 * @return 状态信息："\>"、"="、"\<"
	 */
	public static String compareToNow(Time time) {
		// 当前时间
		Time now = new Time();
		now.setToNow();
		// Zeroing hour, minute and second makes the comparison by day only. The caller's Time
		// object is also changed in place.
		now.set(0, 0, 0, now.monthDay, now.month, now.year);
		// 时间
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		int cmpRet = Time.compare(time, now);
		// 返回状态信息
		return cmpRet > 0 ? ">" : (cmpRet < 0 ? "<" : "=");
	}
	
	/**
	 * 比较某时间与当前时间的时间状态,只比较到【天】
	 * @param shortStr 短型时间字符串，例如：201310121213
	 * @return 状态信息："\>"、"="、"\<"
	 */
	public static String compareToNow(String shortStr) {
		String s;
		// An invalid string gives "" rather than a state. Only the first 8 characters (the date)
		// are used.
		if(!isDateStr(shortStr)) {
			s = "";
		} else {
			// 时间
			Time time = new Time();
			int year = Integer.parseInt(shortStr.substring(0, 4));
			int month = Integer.parseInt(shortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(shortStr.substring(6, 8));
			time.set(0, 0, 0, day, month, year);
			s = compareToNow(time);
		}
		return s;
	}
	
    /**
     * 比较两个时间的大小,只比较到【天】
     * @param one 任意时间
     * @param another 任意时间
     * @return 返回状态信息："\>"、"="、"\<"
     */
    public static String compare(Time one, Time another) {
    	// Both arguments are truncated to midnight in place, so callers see their times changed.
    	one.set(0, 0, 0, one.monthDay, one.month, one.year);
    	another.set(0, 0, 0, another.monthDay, another.month, another.year);
    	int cmpRet = Time.compare(one, another);
		return cmpRet > 0 ? ">" : (cmpRet < 0 ? "<" : "=");
    }

    /**
     * 比较两个时间的大小,只比较到【天】
     * @param oneShortStr 短型时间字符串，例如：201310121213
     * @param anotherShortStr 短型时间字符串，例如：201310121213
     * @return 返回状态信息："\>"、"="、"\<"
     */
    public static String compare(String oneShortStr, String anotherShortStr) {
    	String s;
		if(!isDateStr(oneShortStr) 
				|| !isDateStr(anotherShortStr)) {
			s = "";
		} else {
	    	Time one = new Time();
			int year = Integer.parseInt(oneShortStr.substring(0, 4));
			int month = Integer.parseInt(oneShortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(oneShortStr.substring(6, 8));
			one.set(0, 0, 0, day, month, year);
	    	Time another = new Time();
			year = Integer.parseInt(anotherShortStr.substring(0, 4));
			month = Integer.parseInt(anotherShortStr.substring(4, 6)) - 1;
			day = Integer.parseInt(anotherShortStr.substring(6, 8));
			another.set(0, 0, 0, day, month, year);
			s = compare(one, another);
		}
		return s;
    }
    
	/**
	 * 日期时间加天数
	 * @param calendar 日历
	 * @param days 天数
	 */
	public static void addDays(Calendar calendar, int days) {
		calendar.add(Calendar.DATE, days);
	}
	
	/**
	 * 日期时间加天数
	 * @param shortStr 短型时间字符串，例如：201310121213
	 * @param days 天数
	 * @return 返回短型日期，例如：20131012
	 */
	public static String addDays(String shortStr, int days) {
		String s;
		if(!isDateStr(shortStr)) {
			s = "";
		} else {
			Calendar calendar = Calendar.getInstance();
			// Clearing the time fields first keeps the current clock time out of the result, which
			// is day-only ("yyyyMMdd").
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.YEAR, Integer.parseInt(shortStr.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(shortStr.substring(4, 6)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(shortStr.substring(6, 8)));
			
			// Calendar carries across month and year, e.g. "20131231" plus 1 day gives "20140101".
			// A negative count moves backwards.
			addDays(calendar, days);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			s = dateFormat.format(calendar.getTime());
		}
		return s;
	}
	
    /**
     * 获得两时间的间隔的天数
     * @param start 开始时间
     * @param end 结束时间
     * @return 天数间隔
     */
    public static long getIntervalDays(Time start, Time end) {
        // Swapping makes argument order irrelevant, so the result is never negative.
        if(start.after(end)) {
        	Time temp = start;
        	start = end;
        	end = temp;
        }
        // 86400000 is the number of milliseconds in a day, e.g. 20131001 to 20131003 gives
        // 172800000 / 86400000 = 2. Integer division drops any partial day. Each time's UTC offset
        // (gmtoff, set by normalize) is added, so a day with a daylight-saving change counts whole.
        return (end.normalize(true) + end.gmtoff * 1000L - start.normalize(true) - start.gmtoff * 1000L) / 86400000L;
    }
    
    /**
     * 获得两时间的间隔的天数
     * @param startShortStr 开始短型时间字符串，例如：201310121213
     * @param endShortStr 结束短型时间字符串，例如：201310121213
     * @return 天数间隔，若返回-1，则表示异常
     */
    public static long getIntervalDays(String startShortStr, String endShortStr) {
        long intervalDays;
		// -1 marks invalid input. It cannot clash with a real interval, which is never negative.
		if(!isDateStr(startShortStr) || !isDateStr(endShortStr)) {
			intervalDays = -1;
		} else {
	    	Time start = new Time();
			int year = Integer.parseInt(startShortStr.substring(0, 4));
			int month = Integer.parseInt(startShortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(startShortStr.substring(6, 8));
			start.set(0, 0, 0, day, month, year);
	    	Time end = new Time();
			year = Integer.parseInt(endShortStr.substring(0, 4));
			month = Integer.parseInt(endShortStr.substring(4, 6)) - 1;
			day = Integer.parseInt(endShortStr.substring(6, 8));
			end.set(0, 0, 0, day, month, year);
			intervalDays = getIntervalDays(start, end);
		}
		return intervalDays;
    }
    
    /**
     * Returns the weekday of the current local time, Sunday through Saturday.
     */
    public static String getWeek() {
		Time time = new Time();
		time.setToNow();
		String week = "";
		switch (time.weekDay)
		{
		case Time.SUNDAY:
			week = "星期日";
			break;
		case Time.MONDAY:
			week = "星期一";
			break;
		case Time.TUESDAY:
			week = "星期二";
			break;
		case Time.WEDNESDAY:
			week = "星期三";
			break;
		case Time.THURSDAY:
			week = "星期四";
			break;
		case Time.FRIDAY:
			week = "星期五";
			break;
		case Time.SATURDAY:
			week = "星期六";
			break;
		}
		
		return week;
    }

    /**
     * 获得当前时间的时分部分的整型值
     */
	public static int getIntByTime(){
		// getNowShort returns yyyyMMddHHmm, which is 12 characters only for four-digit years; 0 is
		// returned otherwise.
		String nowDate = getNowShort();
		
		if(nowDate.length()!=12)
			return 0;
		
	    //获得当前时间的时分部分的值，如10:13，返回1013
		return Integer.parseInt(nowDate.substring(8));//截取时间的时分
	}

    /**
     * <p>判断某字符串是否为有效的日期时间字符串</p>
     * @param dateStr 字符串
     * @return 若返回true表示是有效的日期字符串，否则false为非日期字符串
     */
    public static boolean isDateStr(String dateStr) {
    	boolean ret;
    	// Null, blank or non-numeric input is rejected before any substring is parsed.
    	if(dateStr == null || dateStr.trim().equals("")) {
    		// 空不是日期时间串
    		ret = false;
    	} else if(!MyText.isNumber(dateStr, false)) {
    		// 非数字不是日期时间串
    		ret = false;
    	} else {
	    	int length = dateStr.length();
	    	// Eight digits (yyyyMMdd) are required. Hour, minute and second are checked only when
	    	// their two digits are fully present, and characters past 14 are ignored.
	    	if(length < 8) {
	    		// 年月日一定要有
	    		ret = false;
	    	} else {
	    		// 初始化时间的各个部分
		    	int year = Integer.parseInt(dateStr.substring(0, 4));
		    	int month = Integer.parseInt(dateStr.substring(4, 6));
		    	int day = Integer.parseInt(dateStr.substring(6, 8));
		    	int hour = 0;
		    	int minute = 0;
		    	int second = 0;
		    	if(length >= 10) hour = Integer.parseInt(dateStr.substring(8, 10));
		    	if(length >= 12) minute = Integer.parseInt(dateStr.substring(10, 12));
		    	if(length >= 14) second = Integer.parseInt(dateStr.substring(12, 14));
		    	// The accepted ranges are year 1900–3000, hour 0–23, minute 0–59 and second 0–60.
		    	// February allows day 29 only in leap years.
		    	if(year < 1900 || year > 3000 
		    			|| month <= 0 || month > 12
		    			|| day <= 0 || day > 31
		    			|| (isSmallMonth(month) && day == 31)
		    			|| (month == 2 && (isLeapyear(year) ? (day > 29) : (day >= 29)))
		    			|| hour < 0 || hour > 23
		    			|| minute < 0 || minute > 59
		    			|| second < 0 || second > 60
		    			){
		    		// 月份等一旦越界，就不是日期
		    		ret = false;
		    	} else {
		    		ret = true;
		    	}
	    	}
    	}
    	return ret;
    }
    
    /**
     * 是否为闰年
     * @param year 年
     * @return 若是返回true，否则false
     */
    public static boolean isLeapyear(int year) {
    	boolean ret;
		// Gregorian rule: divisible by 4 but not by 100, or divisible by 400. 2000 is leap, 1900
		// is not.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			ret = true; // 闰年
		} else {
			ret = false; // 平年
		}
		return ret;
	}

	/**
	 * 是否为小月
	 * @param month 月
	 * @return 若是返回true，否则false
	 */
	public static boolean isSmallMonth(int month) {
		boolean ret;
		// These are the 30-day months. February is checked separately in isDateStr.
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			ret = true; // 小月
		} else {
			ret = false;
		}
		return ret;
	}

}
