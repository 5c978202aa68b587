/*
 * Writes each message to the Android log under tag HPT, then inserts it into the Log table with
 * its level, the current time and the user's id and name. The insert uses a MySQLite connection
 * that write opens and closes for each message.
 */
package com.braroria.utils;

import android.content.ContentValues;
import android.util.Log;

/**
 * 日志：写入日志库 log.db3 的 Log 表，同时输出到系统日志。
 * 在崩溃处理中也会调用，日志库不存在时也会调用，所以任何情况下都不抛出异常。
 */
public class MyLog {

	private static final String TAG = "HPT";

	private MyLog() {
	}

	/**
	 * 运行日志
	 */
	public static void v(String content) {
		// String.valueOf shows a null content as "null" in the system log, while write stores the
		// original value.
		Log.v(TAG, String.valueOf(content));
		write("V", content);
	}

	/**
	 * 异常日志
	 */
	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
		write("E", content);
	}

	/**
	 * 写入日志库
	 * @param level 级别：V 运行日志，E 异常日志
	 * @param content 内容
	 */
	private static void write(String level, String content) {
		MySQLite db = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_Log);
			ContentValues values = new ContentValues();
			values.put("Level", level);
			values.put("Content", content);
			values.put("Time", MyDateTime.getNowLong(true));
			values.put("UserId", MyApp.getInstance().UserId);
			values.put("UserName", MyApp.getInstance().UserName);
			db.insert("Log", values);
		} catch (Exception ex) {
			Log.e(TAG, "写入日志失败，原因：" + ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
