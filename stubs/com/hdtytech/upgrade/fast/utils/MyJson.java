/*
 * A small stand-in for the in-house upgrade library (com.hdtytech.upgrade.fast), written for this
 * project because no registry serves it. JSON by Gson.
 */
package com.hdtytech.upgrade.fast.utils;

import com.google.gson.Gson;

public class MyJson {
	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
