/*
 * Turns text into pinyin one char at a time with pinyin4j. ToPinYin appends each char's full
 * reading and ToFirstPinYin only the reading's first letter; both append unchanged any char for
 * which getPinYin returns null. getPinYin builds its output format anew on every call and takes
 * the first entry of the readings array.
 */
package com.braroria.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调，ü 写作 v；非汉字原样保留；多音字取第一个读音）
 */
public class MyPinYin {

	private MyPinYin() {
	}

	/**
	 * 全拼，例如"张三"返回"zhangsan"
	 */
	public static String ToPinYin(String str) {
		StringBuilder result = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = getPinYin(c);
			// For example, "张3" gives "zhang3", since '3' has no reading.
			result.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return result.toString();
	}

	/**
	 * 首字母，例如"南京南"返回"njn"
	 */
	public static String ToFirstPinYin(String str) {
		StringBuilder result = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = getPinYin(c);
			// Both branches are chars, so "张3" gives "z3".
			result.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return result.toString();
	}

	/**
	 * 单个汉字的拼音，非汉字返回null
	 */
	private static String getPinYin(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			MyLog.e("转换拼音失败，原因：" + ex.getMessage());
			return null;
		}
	}
}
