/*
 * One static timestamp throttles clicks for the whole app.
 */
package com.braroria.utils;

/**
 * 点击时间比较 判断是否快速点击该类中方法都是static的，所以该类也不可以被实例化
 * 
 */
public class MyClickUtils {

	private MyClickUtils() {

	}

	/** 最后一次点击的时间 */
	private static long lastClickTime;

	/** 判断是否为快速点击，快速点击默认设置为800毫秒*/
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected call keeps lastClickTime, so the 800 ms window runs from the last accepted
		// click; a zero or negative gap is accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
