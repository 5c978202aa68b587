/*
 * A small stand-in for the javabase64 library (it.sauronsoftware.base64), written for this
 * project because no registry serves it. Only the members the app calls; the work is done by
 * android.util.Base64, and the String forms use UTF-8.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String str) {
		return new String(encode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
	}

	/** Throws IllegalArgumentException when str is not Base64. */
	public static String decode(String str) {
		return new String(decode(str.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
	}

	public static byte[] encode(byte[] bytes) {
		return android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] bytes) {
		return android.util.Base64.decode(bytes, android.util.Base64.DEFAULT);
	}
}
