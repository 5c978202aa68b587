package com.braroria.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（AES/ECB/PKCS5Padding，密文为 Base64 串）
 */
public class AESUtil {

	private AESUtil() {
	}

	/**
	 * 解密
	 * @param cipherText Base64 编码的密文
	 * @param key 密钥（其字节即为 AES 密钥，16位为 AES-128）
	 * @return UTF-8 明文
	 */
	public static String Decrypt(String cipherText, String key) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
