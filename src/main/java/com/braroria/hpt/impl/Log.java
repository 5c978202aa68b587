/*
 * Reads entries from the log database through MySQLite in two ways: a paged list of rows as
 * column-name maps, highest LogId first, and a single entry copied into a LogInfo. Each method
 * opens and closes its own connection. On failure, each one logs the cause, stores a message for
 * getMsg and returns null.
 */
package com.braroria.hpt.impl;

import com.braroria.hpt.model.LogInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;

import java.util.List;
import java.util.Map;

public class Log {

	private String msg;

	/**
	 * 获取提示信息
	 * 
	 * @return
	 */
	public String getMsg() {
		String temp = this.msg;
		this.msg = null;
		return temp;
	}

	/**
	 * 获取日志列表
	 * 
	 * @param where
	 * @param params
	 * @param fromRecord
	 * @param perCount
	 * @return
	 */
	public List<Map<String, String>> getLogList(String where, String[] params, int fromRecord,
			int perCount) {
		MySQLite db = null;
		List<Map<String, String>> result = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_Log);
			// With fromRecord 20 and perCount 10 the last argument is "20,10", which in SQLite's
			// LIMIT offset,count form skips 20 rows and returns the next 10.
			result = db.query("Log", null, where, params, "LogId DESC", fromRecord + "," + perCount);
		} catch (Exception ex) {
			msg = "获取日志列表失败";
			MyLog.e(msg + "，原因：" + ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 获取日志详情
	 * 
	 * @param logId
	 * @return
	 */
	public LogInfo getLogDetails(String logId) {
		MySQLite db = null;
		LogInfo result = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_Log);
			List<Map<String, String>> value = db.query("Log", null, "LogId=?",
					new String[] { logId }, null, null);
			// Only the first matching row is used. When nothing matches the result stays null, the
			// same as on failure; only getMsg tells the two cases apart.
			if (value != null && value.size() > 0) {
				result = new LogInfo();
				result.logId = value.get(0).get("LogId");
				result.level = value.get(0).get("Level");
				result.content = value.get(0).get("Content");
				result.userId = value.get(0).get("UserId");
				result.userName = value.get(0).get("UserName");
			}
		} catch (Exception ex) {
			msg = "获取日志详情失败";
			MyLog.e(msg + "，原因：" + ex.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
}
