/*
 * Checks ID numbers by pattern, birth date and check digit, converts 15-digit numbers to 18
 * digits, and splits a number into sex, birthday and region. check and parser share getBirthday,
 * which handles both lengths, and check and toCardId18 share getCheckCode. parser and toCardId18
 * validate nothing and throw StringIndexOutOfBoundsException on strings that are too short, so
 * they expect input that has passed check.
 */
package com.braroria.utils;

/**
 * 居民身份证号码：校验、15位升18位、解析性别/出生日期/行政区划
 */
public class MyIDCard {

	private MyIDCard() {
	}

	// 前17位的加权因子
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和除以11的余数对应的校验码
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 解析结果
	 */
	public static class ParseResult {
		// 性别："1 男"或"2 女"（T_Sex 的代码+空格+名称）
		public String sex;
		// 出生日期：yyyyMMdd
		public String birthday;
		// 行政区划：前6位
		public String region;
	}

	/**
	 * 校验身份证号码
	 * @param cardId 号码
	 * @param level 校验级别（配置 cardid_validate）：<br>
	 * 1 低：15位数字，或17位数字加数字/X<br>
	 * 2 中：低级，且出生日期有效<br>
	 * 3 高：中级，且18位号码的校验码正确
	 * @return 通过返回true
	 */
	public static boolean check(String cardId, int level) {
		// Only an uppercase X is allowed as the last char; a lowercase x fails at every level.
		if (!cardId.matches("\\d{15}|\\d{17}[\\dX]")) {
			return false;
		}
		if (level >= 2 && !MyDateTime.isDateStr(getBirthday(cardId))) {
			return false;
		}
		if (level >= 3 && cardId.length() == 18 && getCheckCode(cardId.substring(0, 17)) != cardId.charAt(17)) {
			return false;
		}
		return true;
	}

	/**
	 * 15位号码转为18位：年份前加"19"，末尾加校验码
	 */
	public static String toCardId18(String cardId) {
		String id17 = cardId.substring(0, 6) + "19" + cardId.substring(6);
		return id17 + getCheckCode(id17);
	}

	/**
	 * 解析号码（15位或18位）
	 */
	public static ParseResult parser(String cardId) {
		ParseResult result = new ParseResult();
		// 顺序码最后一位（18位的第17位，15位的第15位）奇数为男，偶数为女
		int sexCode = cardId.charAt(cardId.length() == 18 ? 16 : 14) - '0';
		result.sex = sexCode % 2 == 1 ? "1 男" : "2 女";
		result.birthday = getBirthday(cardId);
		result.region = cardId.substring(0, 6);
		return result;
	}

	/**
	 * 出生日期 yyyyMMdd（15位号码的年份只有两位，前加"19"）
	 */
	private static String getBirthday(String cardId) {
		return cardId.length() == 18 ? cardId.substring(6, 14) : "19" + cardId.substring(6, 12);
	}

	/**
	 * 由前17位计算校验码
	 */
	private static char getCheckCode(String id17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id17.charAt(i) - '0') * WEIGHT[i];
		}
		// For example, a weighted sum of 167 leaves 167 % 11 = 2, so the check code is 'X'.
		return CHECK_CODE[sum % 11];
	}
}
