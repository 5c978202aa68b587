/*
 * String helpers for blank checks, splitting at the first separator, zero-padded serial numbers,
 * and regex tests for digits, phone numbers and Chinese characters.
 */
package com.braroria.utils;

import java.util.regex.Pattern;

/**
 * 字符串操作类
 */
public class MyText {

	private MyText() {
	}

	/**
	 * 判断字符串是否为null或空串（只含空白也算空）
	 */
	public static boolean strIsNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 取第一个空格之前的部分，例如"001 北京"返回"001"；无空格时返回原串
	 */
	public static String getBeforeSpaceStr(String str) {
		return getBeforeStr(str, " ");
	}

	/**
	 * 取第一个空格之后的部分，例如"001 北京"返回"北京"；无空格时返回""
	 */
	public static String getAfterSpaceStr(String str) {
		return getAfterStr(str, " ");
	}

	/**
	 * 取第一个分隔符之前的部分；无分隔符时返回原串
	 */
	public static String getBeforeStr(String str, String separator) {
		int index = str.indexOf(separator);
		return index < 0 ? str : str.substring(0, index);
	}

	/**
	 * 取第一个分隔符之后的部分；无分隔符时返回""
	 */
	public static String getAfterStr(String str, String separator) {
		int index = str.indexOf(separator);
		// Skipping separator.length() chars lets multi-char separators work: ("a--b", "--") gives
		// "b".
		return index < 0 ? "" : str.substring(index + separator.length());
	}

	/**
	 * 取下一个流水号
	 * @param current 当前最大流水号，null或空串视为0
	 * @param width 流水号位数，不足补0
	 * @return 例如："7"、4 返回"0008"
	 */
	public static String getNextOrderId(String current, int width) {
		// A non-numeric current throws NumberFormatException. width only pads and never truncates,
		// so ("999", 2) gives "1000".
		int next = strIsNullOrEmpty(current) ? 1 : Integer.parseInt(current.trim()) + 1;
		return String.format("%0" + width + "d", next);
	}

	/**
	 * 判断是否为数字
	 * @param str 字符串
	 * @param isDecimal false：只能为0-9组成的数字串；true：可带一个小数点
	 */
	public static boolean isNumber(String str, boolean isDecimal) {
		String regex = isDecimal ? "\\d+(\\.\\d+)?" : "\\d+";
		// Pattern.matches needs the whole string to match, so "-1", ".5" and "" all return false.
		return Pattern.matches(regex, str);
	}

	/**
	 * 判断是否为电话号码：11位手机号码，或固定电话（可带区号，区号与号码间可用"-"）
	 */
	public static boolean isPhonecode(String str) {
		// A mobile number is '1', then a digit from 3 to 9, then nine more digits, eleven in all.
		// A landline is an optional '0' with 2 or 3 more digits and an optional '-', then 7 or 8
		// digits.
		return Pattern.matches("1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8}", str);
	}

	/**
	 * 判断是否含有汉字
	 */
	public static boolean containChinese(String str) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}
}
