/*
 * Reads and writes settings in one private SharedPreferences file, which is fetched from the
 * application context on each call. Writes use commit(), which saves synchronously and returns
 * whether the save succeeded, so each write blocks the calling thread until it is done.
 */
package com.braroria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置读写，配置文件为 MyConstant.Config_FileName，数值也按字符串保存
 */
public class MySharedPreferences {

	private MySharedPreferences() {
	}

	private static SharedPreferences getPreferences() {
		return MyApp.getContext().getSharedPreferences(MyConstant.Config_FileName, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串，不存在时返回""
	 */
	public static String getString(String key) {
		return getString(key, "");
	}

	/**
	 * 读取字符串，不存在时返回默认值
	 */
	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	/**
	 * 保存字符串
	 * @return 写入成功返回true
	 */
	public static boolean setString(String key, String value) {
		return getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 读取布尔值，不存在时返回false
	 */
	public static boolean getBoolean(String key) {
		// A key saved with setString makes this throw ClassCastException, because
		// SharedPreferences does not convert between types.
		return getPreferences().getBoolean(key, false);
	}

	/**
	 * 保存布尔值
	 */
	public static boolean setBoolean(String key, boolean value) {
		return getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * 是否已有该配置项
	 */
	public static boolean contains(String key) {
		return getPreferences().contains(key);
	}
}
