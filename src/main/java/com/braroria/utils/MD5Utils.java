/*
 * Hashes the UTF-8 bytes of a string with MD5, writes the 16-byte digest as 32 lowercase hex
 * digits and returns the middle 16, indices 8 through 23.
 */
package com.braroria.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Utils {

	private MD5Utils() {
	}

	/**
	 * 16位 MD5：32位小写十六进制 MD5 串的第9~24位
	 */
	public static String encrypt16(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.substring(8, 24);
	}
}
