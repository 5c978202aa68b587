/*
 * Static helpers that turn stored values into display text. Two of them reformat time strings into
 * hour and minute wording. The others look up one value by id through MySQLite.executeScalar, each
 * against its own database connection. Every lookup opens its own helper and closes it in finally.
 * On an exception the error is logged and the default is returned: "" for order, station and
 * dictionary names, null for region names and false for the upload flag.
 */
package com.braroria.hpt.common;

import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

/**
 * 数据格式化
 */
public class TextFormat {

	// 格式化开始时间显示
	public static String getStartTime(String starttime) {
		// The input needs at least four characters, two for the hour and two for the minute, so
		// "0830" becomes "08点30分"; shorter input throws StringIndexOutOfBoundsException.
		return String.format("%s点%s分", starttime.substring(0, 2), starttime.substring(2, 4));
	}

	// 格式化运行时间显示
	public static String getRunTime(String runtime) {
		// "2.30" becomes "2小时30分钟"; input with no dot is treated as minutes only, so "45" becomes
		// "45分钟".
		return runtime.replace(".", "小时") + "分钟";
	}

	// 格式化班次简称显示
	public static String getOrderSimpleName(String id) {
		String simpleName = "";
		MySQLite helper = null;
		try {
			helper = new MySQLite(MyConstant.DB_Conn_HPT);
			String table = "T_OrderInfo";
			// SQLite's || concatenation builds the text "[start-end]" from the order's start and
			// end names.
			String columns = "('[' || F_Order_Start_Name || '-' || F_Order_End_Name || ']') AS F_NAME";
			String whereClause = "F_OrderId = ?";
			String[] param = new String[] { id };
			simpleName = helper.executeScalar(table, columns, whereClause, param);
		} catch (Exception ex) {
			MyLog.e("获取班次简称失败，原因：" + ex.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return simpleName;
	}

	// 根据id获取站点名称
	public static String getStationName(String id) {
		String name = "";
		MySQLite helper = null;
		try {
			helper = new MySQLite(MyConstant.DB_Conn_Station);
			String table = "T_Station";
			String columns = "F_StationName";
			String whereClause = "F_StationId = ?";
			String[] param = new String[] { id };
			name = helper.executeScalar(table, columns, whereClause, param);
		} catch (Exception ex) {
			MyLog.e("获取站点名称失败，原因：" + ex.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return name;
	}

	/**
	 * 获取字典名称
	 */
	public static String getDicName(String id, String tableName) {
		String name = "";
		MySQLite helper = null;
		try {
			helper = new MySQLite(MyConstant.DB_Conn_DIC);
			String columns = "F_Name";
			String whereClause = "F_Id = ?";
			String[] param = new String[] { id };
			// Only id is bound as a parameter; tableName is used directly as the table name.
			name = helper.executeScalar(tableName, columns, whereClause, param);
		} catch (Exception ex) {
			MyLog.e("获取获取（id-name）字典Name失败，原因：" + ex.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return name;
	}

	/**
	 * 根据Id获取地区名称
	 */
	public static String getRegionNameById(String id) {
		// Unlike the other lookups this starts as null, so a failed lookup returns null rather
		// than "".
		String name = null;
		MySQLite helper = null;
		try {
			helper = new MySQLite(MyConstant.DB_Conn_Region);
			String columns = "F_Name";
			String whereClause = "F_Id = ?";
			String[] param = new String[] { id };
			name = helper.executeScalar("T_Region", columns, whereClause, param);
		} catch (Exception ex) {
			MyLog.e("获取地区名称失败，原因：" + ex.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return name;
	}

	/**
	 * 根据班次ID获取班次是否已上传
	 */
	public static boolean getOrderIsUploaded(String id) {
		boolean bl = false;
		MySQLite helper = null;
		try {
			helper = new MySQLite(MyConstant.DB_Conn_HPT);
			String table = "T_OrderInfo";
			String columns = "F_IsUpload";
			String selection = "F_OrderId = ?";
			String[] selectionArgs = new String[] { id };
			String strBl = helper.executeScalar(table, columns, selection, selectionArgs);
			// Only the exact text "1" gives true; a null, empty or any other value leaves false.
			if (!MyText.strIsNullOrEmpty(strBl)) {
				bl =  "1".equals(strBl);
			}
		} catch (Exception ex) {
			MyLog.e("获取班次是否上传失败，原因：" + ex.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return bl;
	}
}
