/*
 * Encrypts strings with DES in ECB mode without cipher padding, using an 8-character key. encrypt
 * pads the GB2312 bytes with NULs to a multiple of 8, encrypts them and Base64-encodes the result.
 * decrypt reverses these steps and strips the NULs. Both return an empty string on bad arguments
 * or on any failure, which is logged.
 */
package com.braroria.utils;

import it.sauronsoftware.base64.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MyDES {
	private MyDES() {
	}

	/**
	 * DES加密，返回Base64编码的密文
	 */
	public static String encrypt(String contentStr, String keyStr) {
		String encryptStr = "";
		// The key must be 8 characters after trimming; DESKeySpec then uses its first 8 UTF-8
		// bytes.
		if (null == contentStr || null == keyStr || keyStr.trim().length() != 8) {
			return encryptStr;
		}

		try {
			DESKeySpec dks = new DESKeySpec(keyStr.getBytes(CHAR_SET));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);// 密钥
			Cipher cipher = Cipher.getInstance(CIPHER_RULE);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// NoPadding needs whole 8-byte blocks, so padding is measured in GB2312 bytes. For
			// example, 13 bytes gives 13 % 8 = 5, so 3 NULs make 16 bytes; an exact multiple of 8
			// gets no padding.
			byte[] temp = cipher.doFinal((contentStr + getZeroPadding(contentStr.getBytes("GB2312").length)).getBytes("GB2312"));
			byte[] enCoderByte = Base64.encode(temp);
			if (null != enCoderByte) {
				encryptStr = new String(enCoderByte);// 密文
			}
		} catch (Exception ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		}

		return encryptStr;
	}

	/**
	 * DES解密Base64编码的密文，并去除补位的零
	 */
	public static String decrypt(String encryptStr, String keyStr) {
		String content = "";
		if (null == encryptStr || null == keyStr || keyStr.trim().length() != 8) {
			return content;
		}

		try {
			DESKeySpec dks = new DESKeySpec(keyStr.getBytes(CHAR_SET));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);// 密钥
			Cipher cipher = Cipher.getInstance(CIPHER_RULE);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] temp = cipher.doFinal(Base64.decode(encryptStr.getBytes("GB2312")));
			if (null != temp) {
				content = new String(temp, "GB2312");// 明文
			}
		} catch (Exception ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		}

		// Every NUL is removed, not only trailing ones; this is how encrypt's padding is dropped.
		return content.replace("\0", "");
	}

	/**
	 * 补零至8字节的整数倍
	 */
	private static String getZeroPadding(int length) {
		String zeroValue = "";
		StringBuffer zeroStr = new StringBuffer();

		int temp = length % 8;
		if (temp > 0) {
			int num = 8 - temp;
			for (int i = 0; i < num; ++i) {
				zeroStr.append("\0");
			}
			zeroValue = zeroStr.toString();
		}

		return zeroValue;
	}

	/** 加密规则(加密方式：ECB,填充方式：NoPadding) */
	private final static String CIPHER_RULE = "DES/ECB/NoPadding";
	/** 密钥字符集 */
	private final static String CHAR_SET = "UTF-8";

}
