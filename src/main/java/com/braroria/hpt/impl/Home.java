/*
 * Builds HTML-formatted summary strings for the home screen: company and vehicle details, the
 * number of registered route stations, passenger counts with their registration date range, and
 * trip counts with upload status. Each public info method first runs validateActive and then
 * validateIsExistCar. A failing check stores its text in the static msg, which the caller takes at
 * once with getMsg and returns as its result. Once both checks pass, the counts are read from the
 * HPT database through MySQLite, which is closed in finally even on an early return. In the
 * database methods, any exception is logged and leaves the result as an empty string.
 */
package com.braroria.hpt.impl;

import com.braroria.hpt.model.CarInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

public class Home {
	/**
	 * Shared by all callers because it is static; it is set only by the validate methods and
	 * cleared when getMsg reads it.
	 */
	private static String msg;

	/**
	 * 获取错误消息
	 * 
	 * @return
	 */
	public static String getMsg() {
		String temp = msg;
		msg = null;
		return temp;
	}

	/**
	 * 获取途经站点信息
	 * 
	 * @return
	 */
	public static String getStationInfo() {
		String result = "";
		// Wraps each count in green bold markup, so the result is meant for a view that renders
		// HTML; the %d is filled later by String.format.
		String numBaseStr = "<font color='green'><b> %d </b></font>";
		if (!validateActive()) {
			result = getMsg();
		} else if (!validateIsExistCar()) {
			result = getMsg();
		} else {
			MySQLite db = null;
			try {
				db = new MySQLite(MyConstant.DB_Conn_HPT);
				// The count comes back as a String and is parsed; a value that parseInt rejects
				// throws into the catch, which leaves the result empty.
				int stationNum = Integer.parseInt(db.executeScalar("T_RouteInfo", "COUNT(1)",
						"F_RouteType='1'", null));
				if (stationNum <= 0) {
					result = "您还未登记途经站点信息";
					// Returning inside try still runs finally, so the database is closed.
					return result;
				} else {
					result = "共登记" + numBaseStr + "个途经站点，请及时更新站点字典";
					// For 3 stations this gives 共登记<font color='green'><b> 3
					// </b></font>个途经站点，请及时更新站点字典.
					result = String.format(result, stationNum);
				}
			} catch (Exception ex) {
				MyLog.e("获取Home途经站点失败，原因：" + ex.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否激活
	 * 
	 * @return
	 */
	public static boolean validateActive() {
		boolean result = true;
		// Activation needs both stored ids to be non-empty; if either is missing, msg is set and
		// the method returns false.
		String companyId = MySharedPreferences.getString("company_id");
		String terminalId = MySharedPreferences.getString("terminal_id");
		if (MyText.strIsNullOrEmpty(companyId) || MyText.strIsNullOrEmpty(terminalId)) {
			msg = "设备未激活，请先激活设备";
			return false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断是否添加车辆信息
	 * 
	 * @return
	 */
	public static boolean validateIsExistCar() {
		boolean result = true;
		// A new Setting is built on each call to load the stored car; a car with an empty car code
		// counts as absent.
		Setting setting = new Setting();
		CarInfo car = setting.getCarDetail();
		if (car == null || MyText.strIsNullOrEmpty(car.getCarCode())) {
			msg = "车辆信息未添加，请先添加车辆信息";
			return false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取企业信息
	 * 
	 * @return
	 */
	public static String getCompangInfo() {
		String result;
		if (!validateActive()) {
			result = getMsg();
		} else if (!validateIsExistCar()) {
			result = getMsg();
		} else {
			String companyFormatStr = "企业名称：%s<br/>车牌号码：%s<br/>车主信息：%s %s";
			Setting setting = new Setting();
			// The car is loaded again here; the four %s slots take the company name, car code, car
			// host and car host phone, in that order.
			CarInfo car = setting.getCarDetail();
			result = String.format(companyFormatStr, MySharedPreferences.getString("company_name"),
					car.getCarCode(), car.getCarHost(), car.getCarHostTel());
		}
		return result;
	}

	/**
	 * 获取乘客信息
	 * 
	 * @return
	 */
	public static String getPassengerInfo() {
		String result = "";
		String numBaseStr = "<font color='green'><b> %d </b></font>";
		if (!validateActive()) {
			result = getMsg();
		} else if (!validateIsExistCar()) {
			result = getMsg();
		} else {
			MySQLite db = null;
			try {
				db = new MySQLite(MyConstant.DB_Conn_HPT);
				int passegerNum = Integer.parseInt(db.executeScalar("T_Person", "COUNT(1)", null,
						null));
				if (passegerNum <= 0) {
					result = "您还未登记乘客信息";
					return result;
				} else {
					// Only rows whose F_IsUpload is '1' or '0' are counted, so these two figures
					// add up to the total only if no other value is stored.
					int passegerUploaded = Integer.parseInt(db.executeScalar("T_Person",
							"COUNT(1)", "F_IsUpload='1'", null));
					int passegerNoUpload = Integer.parseInt(db.executeScalar("T_Person",
							"COUNT(1)", "F_IsUpload='0'", null));
					// Keeps the first ten characters of the converted earliest and latest
					// registration times; if both match, one date is shown after 截至, otherwise a
					// from–to range.
					String dateTimeMin = MyDateTime.toLong(db.executeScalar("T_Person",
							"MIN(F_Reg_Time)", null, null)).substring(0, 10);
					String dateTimeMax = MyDateTime.toLong(db.executeScalar("T_Person",
							"MAX(F_Reg_Time)", null, null)).substring(0, 10);
					String dateTimeResult;
					if (dateTimeMin.equals(dateTimeMax)) {
						dateTimeResult = "截至" + dateTimeMin;
					} else {
						dateTimeResult = dateTimeMin + "至" + dateTimeMax;
					}
					result = "%s，共登记乘客" + numBaseStr + "人，已上传" + numBaseStr + "人，未上传" + numBaseStr
							+ "人";
					result = String.format(result, dateTimeResult, passegerNum, passegerUploaded,
							passegerNoUpload);
				}
			} catch (Exception ex) {
				MyLog.e("获取Home乘客信息失败，原因：" + ex.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * 获取班次信息
	 * 
	 * @return
	 */
	public static String getOrderInfo() {
		String result = "";
		String numBaseStr = "<font color='green'><b> %d </b></font>";
		if (!validateActive()) {
			result = getMsg();
		} else if (!validateIsExistCar()) {
			result = getMsg();
		} else {
			MySQLite db = null;
			try {
				db = new MySQLite(MyConstant.DB_Conn_HPT);
				int orderNum = Integer
						.parseInt(db.executeScalar("T_OrderInfo", "COUNT(1)", null, null));
				if (orderNum <= 0) {
					result = "您还未登记班次信息";
					return result;
				} else {
					int orderUploaded = Integer.parseInt(db.executeScalar("T_OrderInfo",
							"COUNT(1)", "F_IsUpload='1'", null));
					int orderNoUpload = Integer.parseInt(db.executeScalar("T_OrderInfo",
							"COUNT(1)", "F_IsUpload='0'", null));
					result = "共登记" + numBaseStr + "个班次，已上传" + numBaseStr + "个，未上传"
							+ numBaseStr + "个";
					// The three %d slots take the total, uploaded and not-uploaded counts, e.g. 5,
					// 3 and 2.
					result = String.format(result, orderNum, orderUploaded, orderNoUpload);
				}
			} catch (Exception ex) {
				MyLog.e("获取Home班次信息失败，原因：" + ex.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}
}
