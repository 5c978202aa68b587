/*
 * Keeps the order records and their start and end route stops in the local database, and does the
 * checks that guard each change. Each public method opens its own database connection, runs its
 * query or transaction, and closes the connection in a finally block. Results come back as return
 * values. Each failure, and each success of a write, leaves a human-readable message in msg, which
 * the caller reads once through getMsg after the call. Writes first run duplicate or dependency
 * checks through the read helpers, then insert, update or delete inside one transaction whose
 * commit result becomes the return value.
 */
package com.braroria.hpt.impl;

import android.content.ContentValues;

import com.braroria.hpt.model.OrderInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.util.List;
import java.util.Map;

public class Order {
	/**
	 * 提示信息
	 */
	private String msg;

	/**
	 * 获取提示信息，只读一次
	 * @return 提示信息
	 */
	public String getMsg() {
		// Clearing msg after copying it means a second call returns null until another method sets
		// a new message.
		String _msg = msg;
		msg = null;
		return _msg;
	}
	
	/**
	 * 获取班次编号
	 * @return 返回班次编号
	 */
	public String getOrderId() {
		MySQLite db = null;
		String orderId = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// The prefix is the terminal id followed by the short current date. Only orders whose
			// ids start with this prefix and have exactly four more characters match the LIKE
			// pattern below, because each underscore matches one character.
			String str = MySharedPreferences.getString("terminal_id") + MyDateTime.getNowShort(false);
			// Takes four characters of the largest matching id, starting at position 22, and "+ 0"
			// turns them into a number. For example, if the highest id ends in "0007", SQLite
			// yields 7. When no id matches, the value is '0'.
			String sql = "CASE WHEN COUNT(1) != 0 THEN SUBSTR(MAX(F_OrderId), 22, 4) + 0 ELSE '0' END AS F_SEQ";
			orderId = db.executeScalar("T_OrderInfo", sql, "F_OrderId LIKE ?", new String[] { str + "____" });
			// Appends the result of MyText.getNextOrderId to the same prefix, called with the
			// current maximum sequence and a width of 4. On any exception orderId stays null.
			orderId = MySharedPreferences.getString("terminal_id") + MyDateTime.getNowShort(false) + MyText.getNextOrderId(orderId, 4);
		} catch (Exception e) {
			msg = "获取班次编号失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return orderId;
	}
	
	/**
	 * 获取是否存在相同班次信息
	 * @return 返回如果存在相同班次信息，返回true，否则false		
	 */
	public boolean getIsExistOrder(String orderStartId, String orderEndId, String order_Start_Time, String runTimeLen){
		MySQLite db = null;
		boolean result = false;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String sql = "F_Order_Start_ID = ? AND F_Order_End_ID = ? AND F_Order_Start_Time = ? AND F_RunTimeLen = ?";
			// A match needs all four values to be equal: start stop, end stop, start time and run
			// length. Any matching id counts as a duplicate. The method returns false both when
			// there is no match and when the query fails.
			String orderId = db.executeScalar("T_OrderInfo", "F_OrderId", sql,	new String[] { orderStartId, orderEndId, order_Start_Time, runTimeLen });
			result = !MyText.strIsNullOrEmpty(orderId);
		} catch (Exception e) {
			msg = "获取是否存在相同班次信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取班次是否有登记乘客
	 * @return 返回如果存在已登记乘客信息，返回true，否则false		
	 */
	public boolean getIsExistPassenger(String orderId){
		MySQLite db = null;
		boolean result = false;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String sql = "F_OrderId = ?";
			// Counts rows in T_Person that belong to the order.
			String num = db.executeScalar("T_Person", "COUNT(1) as F_NUM",	sql,	new String[] { orderId });
			// If num is null or not numeric, parseInt throws. The catch block then leaves result
			// false and sets msg.
			if (Integer.parseInt(num) > 0){
				result = true;
			}
		} catch (Exception e) {
			msg = "获取班次是否有登记乘客";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取班次列表
	 * @param where 查询条件(where)
	 * @param args 查询条件参数(where)
	 * @param startIndex 分页查询起始行
	 * @param pageSize 分页查询行数
	 * @return 返回班次列表
	 */
	public List<Map<String, String>> getOrderList(String where, String[] args, int startIndex, int pageSize) {
		MySQLite db = null;
		List<Map<String, String>> orderList = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String orderby = "F_OrderId DESC, F_IsUpload ASC";
			// Becomes SQLite's "offset,count" form. For example, startIndex 20 and pageSize 10
			// give "20,10", which returns rows 21 to 30.
			String limit = startIndex + "," + pageSize;
			// The newest ids come first, because ids end in a growing sequence. Ties are broken by
			// F_IsUpload in ascending order.
			orderList = db.query("V_OrderInfo", null, where, args, orderby, limit);
		} catch (Exception e) {
			msg = "获取班次列表失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return orderList;
	}

	/**
	 * 获取班次详细
	 * @param orderId 班次编号
	 * @return route 返回班次详细
	 */
	public List<Map<String, String>> getOrderListDetail(String orderId) {
		MySQLite db = null;
		List<Map<String, String>> route = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String where = "F_OrderId=?";
			// Stop numbers are zero-padded text, so in ascending order the start stop "001" comes
			// first and the end stop "999" comes last.
			String orderby = "F_RouteNum ASC";
			route = db.query("V_RouteInfo", null, where, new String[] { orderId },orderby, null);
		} catch (Exception e) {
			msg = "获取班次详情失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return route;
	}

	/**
	 * 获取班次详情
	 * @param orderId 班次编号
	 * @return 返回班次详情，不存在时返回null
	 */
	public OrderInfo getOrderDetail(String orderId) {
		MySQLite db = null;
		OrderInfo route = null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			String where = "F_OrderId=?";
			List<Map<String, String>> result = db.query("T_OrderInfo", null, where, new String[] { orderId }, null, null);
			// Only the first row is mapped. With no row, or on an exception, the method returns
			// null.
			if (result != null && result.size() > 0) {
				route = new OrderInfo();
				Map<String, String> data = result.get(0);
				route.setOrderId(data.get("F_OrderId"));
				route.setOrder_Start_ID(data.get("F_Order_Start_ID"));
				route.setOrder_Start_Name(data.get("F_Order_Start_Name"));
				route.setOrder_Start_PY(data.get("F_Order_Start_PY"));
				route.setOrder_Start_Time(data.get("F_Order_Start_Time"));
				route.setOrder_End_ID(data.get("F_Order_End_ID"));
				route.setOrder_End_Name(data.get("F_Order_End_Name"));
				route.setOrder_End_PY(data.get("F_Order_End_PY"));
				route.setRunTimeLen(data.get("F_RunTimeLen"));
				route.setIsUpload(data.get("F_IsUpload"));
				route.setUploadTime(data.get("F_UploadTime"));
			}
		} catch (Exception e) {
			msg = "获取班次详情失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return route;
	}

	/**
	 * 添加班次
	 * @return 返回成功添加，返回true，否则false
	 */
	public boolean addOrderInfo(OrderInfo orderInfo) {
		MySQLite db = null;
		boolean result = false;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Checks for a duplicate on a separate connection through getIsExistOrder. If an
			// identical order already exists, the method stops before any transaction is started.
			if (getIsExistOrder(orderInfo.getOrder_Start_ID(), orderInfo.getOrder_End_ID(), orderInfo.getOrder_Start_Time(), orderInfo.getRunTimeLen())){
				msg = "相同信息的班次已经添加，请核实";
				return false;
			}
			db.beginTransaction();
			// 添加班次信息
			ContentValues orderContent = new ContentValues();
			// The order row is written without F_IsUpload or F_UploadTime, so those columns get
			// whatever the table gives them when they are left out.
			orderContent.put("F_OrderId", orderInfo.getOrderId());
			orderContent.put("F_Order_Start_ID", orderInfo.getOrder_Start_ID());
			orderContent.put("F_Order_Start_Name", orderInfo.getOrder_Start_Name());
			orderContent.put("F_Order_Start_PY", orderInfo.getOrder_Start_PY());
			orderContent.put("F_Order_Start_Time", orderInfo.getOrder_Start_Time());
			orderContent.put("F_Order_End_ID", orderInfo.getOrder_End_ID());
			orderContent.put("F_Order_End_Name", orderInfo.getOrder_End_Name());
			orderContent.put("F_Order_End_PY", orderInfo.getOrder_End_PY());
			orderContent.put("F_RunTimeLen", orderInfo.getRunTimeLen());
			db.insert("T_OrderInfo", orderContent);
			// 添加发车站点信息
			ContentValues routeContent1 = new ContentValues();
			routeContent1.put("F_OrderId", orderInfo.getOrderId());
			// The start stop always gets number "001" and type "0". editOrderInfo finds it again
			// with these same values.
			routeContent1.put("F_RouteNum", "001");
			routeContent1.put("F_RouteId", orderInfo.getOrder_Start_ID());
			routeContent1.put("F_RouteName", orderInfo.getOrder_Start_Name());
			routeContent1.put("F_RouteName_PY", orderInfo.getOrder_Start_PY());
			routeContent1.put("F_RouteType", "0");
			db.insert("T_RouteInfo", routeContent1);
			// 添加到站站点信息
			ContentValues routeContent2 = new ContentValues();
			routeContent2.put("F_OrderId", orderInfo.getOrderId());
			// The end stop is always "999" with type "2", and it also carries the run length.
			// Later stops can therefore be numbered in between.
			routeContent2.put("F_RouteNum", "999");
			routeContent2.put("F_RouteId", orderInfo.getOrder_End_ID());
			routeContent2.put("F_RouteName", orderInfo.getOrder_End_Name());
			routeContent2.put("F_RouteName_PY", orderInfo.getOrder_End_PY());
			routeContent2.put("F_RunTimeLen", orderInfo.getRunTimeLen());
			routeContent2.put("F_RouteType", "2");
			db.insert("T_RouteInfo", routeContent2);
			// The three inserts either commit together or not at all, and the return value is the
			// commit result. endTransaction in finally runs on every path where a connection was
			// opened.
			result = db.commitTransaction();
			if (result) {
				msg = "添加班次信息成功";
				MyLog.v(msg + "，行程[" + orderInfo.getOrder_Start_Name()+ "-" + orderInfo.getOrder_End_Name() + "]");
			} else {
				msg = "添加班次信息失败";
			}
		} catch (Exception e) {
			msg = "添加班次信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 编辑班次信息
	 * @param orderInfo 班次信息
	 * @param oldOrder_Start_ID 旧发车站点编号，用于修改站点信息
	 * @param oldOrder_End_ID 旧到站站点编号，用于修改站点信息
	 * @return 返回成功修改，返回true，否则false
	 */
	public boolean editOrderInfo(OrderInfo orderInfo, String oldOrder_Start_ID, String oldOrder_End_ID) {
		MySQLite db = null;
		boolean result = false;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// If oldOrder_Start_ID is null, this line throws. The catch block then turns that into
			// a false result with a failure message.
			if (!oldOrder_Start_ID.equals(orderInfo.getOrder_Start_ID())) {
				// 如果修改过发车站点
				String sql = "F_RouteId = ? AND F_OrderId = ? AND F_RouteType <> ?";
				// Looks for another stop of this order, anything but the start stop of type "0",
				// that already uses the new start id.
				String orderId = db.executeScalar("T_RouteInfo", "F_Id", sql,new String[] { orderInfo.getOrder_Start_ID(), orderInfo.getOrderId(), "0"});
				if (!MyText.strIsNullOrEmpty(orderId)){
					// 如果新站点已是本班次的其他站点
					if (!oldOrder_Start_ID.equals(orderInfo.getOrder_End_ID())){
						// 如果不是发车站点与到站站点互换
						msg = "相同信息的途经站点已经添加，请核实";
						return false;
					}
				}
			}
			if (!oldOrder_End_ID.equals(orderInfo.getOrder_End_ID())) {
				// 如果修改过到站站点
				String sql = "F_RouteId = ? AND F_OrderId = ? AND F_RouteType <> ?";
				// This is the same check for the end stop. It excludes the type "2" row itself and
				// allows the swap in the other direction.
				String orderId = db.executeScalar("T_RouteInfo", "F_Id", sql,new String[] { orderInfo.getOrder_End_ID(), orderInfo.getOrderId(), "2"});
				if (!MyText.strIsNullOrEmpty(orderId)){
					// 如果新站点已是本班次的其他站点
					if (!oldOrder_End_ID.equals(orderInfo.getOrder_Start_ID())){
						// 如果不是发车站点与到站站点互换
						msg = "相同信息的途经站点已经添加，请核实";
						return false;
					}
				}
			}
			// The duplicate-order check looks at every order but this one.
			String sameOrderId = db.executeScalar("T_OrderInfo", "F_OrderId", "F_Order_Start_ID = ? AND F_Order_End_ID = ? AND F_Order_Start_Time = ? AND F_RunTimeLen = ? AND F_OrderId <> ?",
					new String[] { orderInfo.getOrder_Start_ID(), orderInfo.getOrder_End_ID(), orderInfo.getOrder_Start_Time(), orderInfo.getRunTimeLen(), orderInfo.getOrderId() });
			// No other order has the same route, time and length, so the edit can be written.
			if (MyText.strIsNullOrEmpty(sameOrderId)){
				db.beginTransaction();
				// 修改班次信息
				ContentValues orderContent = new ContentValues();
				orderContent.put("F_Order_Start_ID", orderInfo.getOrder_Start_ID());
				orderContent.put("F_Order_Start_Name", orderInfo.getOrder_Start_Name());
				orderContent.put("F_Order_Start_PY", orderInfo.getOrder_Start_PY());
				orderContent.put("F_Order_Start_Time",orderInfo.getOrder_Start_Time());
				orderContent.put("F_Order_End_ID", orderInfo.getOrder_End_ID());
				orderContent.put("F_Order_End_Name", orderInfo.getOrder_End_Name());
				orderContent.put("F_Order_End_PY", orderInfo.getOrder_End_PY());
				orderContent.put("F_RunTimeLen", orderInfo.getRunTimeLen());
				// Updates the order row, then the start stop and the end stop, which are found by
				// the fixed number and type that addOrderInfo set. The order id itself is never
				// changed.
				db.update("T_OrderInfo", orderContent, "F_OrderId = ?", new String[] { orderInfo.getOrderId() });
				// 修改发车站点信息
				ContentValues routeContent1 = new ContentValues();
				routeContent1.put("F_RouteId", orderInfo.getOrder_Start_ID());
				routeContent1.put("F_RouteName", orderInfo.getOrder_Start_Name());
				routeContent1.put("F_RouteName_PY", orderInfo.getOrder_Start_PY());
				db.update("T_RouteInfo", routeContent1, "F_OrderId = ? AND F_RouteNum = '001' AND F_RouteType = '0'",new String[] { orderInfo.getOrderId() });
				// 修改到站站点信息
				ContentValues routeContent2 = new ContentValues();
				routeContent2.put("F_RouteId", orderInfo.getOrder_End_ID());
				routeContent2.put("F_RouteName", orderInfo.getOrder_End_Name());
				routeContent2.put("F_RouteName_PY", orderInfo.getOrder_End_PY());
				routeContent2.put("F_RunTimeLen", orderInfo.getRunTimeLen());
				db.update("T_RouteInfo", routeContent2, "F_OrderId = ? AND F_RouteNum = '999' AND F_RouteType = '2'",new String[] { orderInfo.getOrderId() });
				// 标注班次信息未上传
				ContentValues orderUpload = new ContentValues();
				// Every edit marks the order as not uploaded and clears its upload time.
				orderUpload.put("F_IsUpload", "0");
				orderUpload.put("F_UploadTime", "");
				db.update("T_OrderInfo", orderUpload, "F_OrderId = ?", new String[] { orderInfo.getOrderId() });
				// 标注班次站点信息未上传
				ContentValues routeUpload = new ContentValues();
				// This also resets every stop row of the order, not only the two edited here.
				routeUpload.put("F_IsUpload", "0");
				routeUpload.put("F_UploadTime", "");
				db.update("T_RouteInfo", routeUpload, "F_OrderId = ?",new String[] { orderInfo.getOrderId() });
				// Everything from the order update to the upload reset commits as one unit.
				result = db.commitTransaction();
				if (result) {
					msg = "编辑班次信息成功";
					MyLog.v(msg + "，行程[" + orderInfo.getOrder_Start_Name()+ "-" + orderInfo.getOrder_End_Name() + "]");
				} else {
					msg = "编辑班次信息失败";
				}
			}else{
				// Another order with the same four values exists, so nothing is written.
				msg = "相同信息的班次已经添加，请核实";
				return false;
			}
		} catch (Exception e) {
			msg = "编辑班次信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	/**
	 * 删除班次信息以及站点信息
	 * @param orderId 班次编号
	 * @return 返回成功删除，返回true，否则false
	 */
	public boolean deleteOrderInfo(String orderId) {
		MySQLite db = null;
		boolean result = false;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Deletion is refused while any passenger row still refers to this order.
			if (getIsExistPassenger(orderId)) {
				msg = "该班次存在已登记乘客信息，不能删除";
				return false;
			}
			db.beginTransaction();
			// 删除班次信息
			db.delete("T_OrderInfo", "F_OrderId = ?", new String[] { orderId });
			// 删除班次站点信息
			db.delete("T_RouteInfo", "F_OrderId = ?",new String[] { orderId });
			// The order row and all its stop rows are removed in the same transaction, so a failed
			// commit leaves both in place.
			result = db.commitTransaction();
			if (result) {
				msg = "删除班次信息成功";
				MyLog.v(msg + "，班次编号[" + orderId + "]");
			} else {
				msg = "删除班次信息失败";
			}
		} catch (Exception e) {
			msg = "删除班次信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}
}
