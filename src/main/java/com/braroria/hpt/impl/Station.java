/*
 * Keeps the stops of a passenger order in the T_RouteInfo table of the HPT SQLite database: it
 * numbers, checks, lists, reads, adds, edits and deletes them. Each method opens its own MySQLite
 * connection, closes it in finally, catches every exception, logs it and stores a message that
 * getMsg hands back once. The add, edit and delete methods first call the read methods as guards
 * (duplicate name, registered passengers). Each then runs in one transaction that changes the stop
 * and sets F_IsUpload to "0" and F_UploadTime to "" on the order and on all of its stops.
 */
package com.braroria.hpt.impl;

import android.content.ContentValues;

import com.braroria.hpt.model.StationInfo;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import java.util.List;
import java.util.Map;

/** 途经站点
 */
public class Station {
	/**
	 * Instance state shared by every method; read-only queries set it only on failure, so after a
	 * successful read it still holds whatever an earlier call left there.
	 */
	private String msg;
	
	/** 获取消息，并会清空消息
	 * @return
	 */
	public String getMsg() {
		// Read-then-clear: a second call returns null until another method sets the message again.
		String result = msg;
		msg = null;
		return result;
	}
	
	/** 获取客运路线途经站点的下一个序列号
	 * @param orderId
	 * @return
	 */
	public String getRouteNum(String orderId) {
		String result = null;
		
		MySQLite db =null;
        try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Rows whose F_RouteNum is "999" are left out of the maximum, which is taken only over
			// stops of the given order.
			result = db.executeScalar("T_RouteInfo", "MAX(F_RouteNum) AS F_SEQ", "F_RouteNum <> ? AND F_OrderId = ?",
					new String[]{ "999", orderId });
			// The maximum is passed to MyText.getNextOrderId with 3; if either call throws, the
			// method returns whatever result held at that point, null when the query itself
			// failed.
			result = MyText.getNextOrderId(result, 3);
        }
        catch (Exception e) {
        	msg = "获取途经站点编号";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	
	/** 是否存在相同名称途经站点
	 * @param orderId
	 * @param stationName
	 * @return
	 */
	public boolean getIsExistStation(String orderId, String stationName) {
		boolean result = false;
		
		MySQLite db =null;
        try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Only an exact name match inside the same order counts, and any non-empty id means it
			// exists; on an exception the method returns false, the same answer as "no duplicate".
			String stationId = db.executeScalar("T_RouteInfo", "F_Id", "F_OrderId = ? AND F_RouteName = ?", new String[]{ orderId, stationName });
			if (!MyText.strIsNullOrEmpty(stationId))
				result = true;
        }
        catch (Exception e) {
        	msg = "获取是否存在途经站点信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	
	/** 获取站点运行时长
	 * @param orderId
	 * @param stationId
	 * @return
	 */
	public String getRunTime(String orderId, String stationId) {
		String result = "";
		
		MySQLite db =null;
        try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Matched by F_RouteId, the station id, not by the row key F_Id; if the query throws,
			// the method returns the initial empty string.
			result = db.executeScalar("T_RouteInfo", "F_RunTimeLen", "F_OrderId = ? AND F_RouteId = ?", new String[]{ orderId, stationId });
        }
        catch (Exception e) {
        	msg = "获取途经站点运行时长失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	
	/** 是否存在乘客
	 * @param orderId
	 * @param routeId	途经表Id
	 * @return
	 */
	public boolean getIsExistPassenger(String orderId, String routeId) {
		boolean result = false;
		
		MySQLite db =null;
        try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// routeId here is the row key F_Id, so the station's F_RouteId is looked up first and
			// then used against the passenger table.
			String stationId = db.executeScalar("T_RouteInfo", "F_RouteId", "F_Id = ?", new String[]{ routeId });
			// Counts passengers of this order whose start or destination is that station, for
			// example 2 means two riders board or leave there.
			String passengerNum = db.executeScalar("T_Person", "COUNT(1) as F_NUM", "(F_Station_Start = ? OR F_Station_Dest = ?) AND F_OrderId = ?", 
					new String[]{ stationId, stationId, orderId });
			// parseInt throws on a null or non-numeric count; the catch then leaves result false,
			// so a failed lookup reads as "no passengers".
			if (Integer.parseInt(passengerNum) > 0)
				result = true;
        }
        catch (Exception e) {
        	msg = "获取途经站点是否有登记乘客";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	
	/** 获取途经站点分页列表
	 * @param selection
	 * @param selectionArgs
	 * @param startRowId
	 * @param pageSize
	 * @return
	 */
	public List<Map<String, String>> getRouteList(String selection, String[] selectionArgs, int startRowId, int pageSize) {
		List<Map<String, String>> result = null;
		
		MySQLite db =null;
        try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// SQLite reads "a,b" after LIMIT as offset a and row count b. For example, 20,10
			// returns rows 21 to 30. Rows are sorted by order, newest first, then by station
			// number, then with rows not yet uploaded first.
			result = db.query("V_RouteInfo", null, selection, selectionArgs, "F_OrderId DESC, F_RouteNum ASC, F_IsUpload ASC", startRowId + "," + pageSize);
        }
        catch (Exception e) {
        	msg = "获取途经站点列表失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
        finally {
			if (db != null)
				db.close();
		}
        return result;
	}
	
	/**获取途经站点详情
	 * @param stationId
	 * @return
	 */
	public StationInfo getRouteDetail(String stationId) {
		StationInfo result = null;
		MySQLite db =null;
		try {
			db = new MySQLite(MyConstant.DB_Conn_HPT);
			// Only the first matching row is used; null is returned when nothing matches or the
			// query fails.
			List<Map<String, String>> lstRouteMaps = db.query("T_RouteInfo", null, "F_Id=?", new String[]{ stationId }, null, null);
			if (lstRouteMaps != null && lstRouteMaps.size() > 0) {
				result = new StationInfo();
				Map<String, String> map = lstRouteMaps.get(0);
				result.setId(map.get("F_Id"));
				result.setOrderId(map.get("F_OrderId"));
				result.setRouteNum(map.get("F_RouteNum"));
				result.setRouteId(map.get("F_RouteId"));
				result.setRouteName(map.get("F_RouteName"));
				result.setRouteName_PY(map.get("F_RouteName_PY"));
				result.setRunTimeLen(map.get("F_RunTimeLen"));
				result.setRouteType(map.get("F_RouteType"));
				result.setIsUpload(map.get("F_IsUpload"));
				result.setUploadTime(map.get("F_UploadTime"));
			}
		}
		catch (Exception e) {
			msg = "获取途经站点详情失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	
	/** 添加途经站点
	 * @param info
	 * @return
	 */
	public boolean addRouteInfo(StationInfo info) {
		boolean result = false;
		
		MySQLite db =null;
        try {
        	// The duplicate check below opens and closes its own connection before this
        	// transaction starts.
        	db = new MySQLite(MyConstant.DB_Conn_HPT);
        	//验证重复添加
        	if (getIsExistStation(info.getOrderId(), info.getRouteName())) {
    			msg = "相同信息的途经站点已经添加，请核实";
    		}
        	else {
        		// The insert and both upload-flag updates commit together or not at all.
        		db.beginTransaction();

        		//T_RouteInfo
        		ContentValues conValues_T_RouteInfo = new ContentValues();
        		conValues_T_RouteInfo.put("F_OrderId", info.getOrderId());
        		conValues_T_RouteInfo.put("F_RouteNum", info.getRouteNum());
        		conValues_T_RouteInfo.put("F_RouteId", info.getRouteId());
        		conValues_T_RouteInfo.put("F_RouteName", info.getRouteName());
        		conValues_T_RouteInfo.put("F_RouteName_PY", info.getRouteName_PY());
        		conValues_T_RouteInfo.put("F_RunTimeLen", info.getRunTimeLen());
        		// Every stop added through this method gets route type "1"; F_IsUpload is set by
        		// the update further down, not here.
        		conValues_T_RouteInfo.put("F_RouteType", "1");
        		 
        		db.insert("T_RouteInfo", conValues_T_RouteInfo);
        		
        		//T_OrderInfo
        		ContentValues conValues_T_OrderInfo = new ContentValues();
	            // Marks the whole order as not uploaded, so the changed stop list is sent again.
	            conValues_T_OrderInfo.put("F_IsUpload", "0");
	            conValues_T_OrderInfo.put("F_UploadTime", "");
	                	
	        	db.update("T_OrderInfo", conValues_T_OrderInfo, "F_OrderId = ?", new String[]{info.getOrderId()});
	            
	            //T_RouteInfo
	            conValues_T_RouteInfo = new ContentValues();
	            conValues_T_RouteInfo.put("F_IsUpload", "0");
	            conValues_T_RouteInfo.put("F_UploadTime", "");
	            	
	        	// Touches every stop of the order, including the row just inserted, by matching
	        	// F_OrderId.
	        	db.update("T_RouteInfo", conValues_T_RouteInfo, "F_OrderId = ?", new String[]{info.getOrderId()});
	        	
	        	// The return value and the success or failure message both follow
	        	// commitTransaction's result.
	        	result = db.commitTransaction();
        		
        		if (result)	{
	    			msg = "添加途经站点信息成功";
	    			MyLog.v(msg + "，途经站点[" + info.getRouteName() + "]");
        		}
        		else
        			msg = "添加途经站点信息失败";
        	}
        }
        catch (Exception e) {
        	msg = "添加途经站点信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				// endTransaction runs before close on every path where a connection was opened.
				db.endTransaction();
				db.close();
			}
		}
		
		return result;
	}
	
	/** 编辑途经站点信息
	 * @param info
	 * @param oldRouteId
	 * @return
	 */
	public boolean editRouteInfo(StationInfo info, String oldRouteId) {
		boolean result = false;
		
		MySQLite db =null;
        try {
        	db = new MySQLite(MyConstant.DB_Conn_HPT);
        	//验证重复添加
        	if (!oldRouteId.equals(info.getRouteId()) && 
        			getIsExistStation(info.getOrderId(), info.getRouteName())) {
    			msg = "相同信息的途经站点已经添加，请核实";
    		}
        	else {
	        	db.beginTransaction();
	        	
	            //T_RouteInfo
	            ContentValues conValues_T_RouteInfo = new ContentValues();
	            conValues_T_RouteInfo.put("F_RouteId", info.getRouteId());
	            conValues_T_RouteInfo.put("F_RouteName", info.getRouteName());
	            conValues_T_RouteInfo.put("F_RouteName_PY", info.getRouteName_PY());
	            conValues_T_RouteInfo.put("F_RunTimeLen", info.getRunTimeLen());
	            	
	            // Updates one row by its key F_Id, so the order, F_RouteNum and F_RouteType stay
	            // as they were.
	            db.update("T_RouteInfo", conValues_T_RouteInfo, "F_Id = ?", new String[]{info.getId()});
	            
	            //T_OrderInfo
		        ContentValues conValues_T_OrderInfo = new ContentValues();
		        conValues_T_OrderInfo.put("F_IsUpload", "0");
		        conValues_T_OrderInfo.put("F_UploadTime", "");
		                	
		        // Same upload reset as in addRouteInfo, so an edited order is pending upload
		        // again.
		        db.update("T_OrderInfo", conValues_T_OrderInfo, "F_OrderId = ?", new String[]{info.getOrderId()});
		            
		        //T_RouteInfo
		        conValues_T_RouteInfo = new ContentValues();
		        conValues_T_RouteInfo.put("F_IsUpload", "0");
		        conValues_T_RouteInfo.put("F_UploadTime", "");
		            	
		        db.update("T_RouteInfo", conValues_T_RouteInfo, "F_OrderId = ?", new String[]{info.getOrderId()});
		            	
            	result = db.commitTransaction();
            		
            	if (result) {
	    			msg = "编辑途经站点信息成功";
	    			MyLog.v(msg + "，途经站点[" + info.getRouteName() + "]");
            	}
            	else
            		msg = "编辑途经站点信息失败";
        	}
        }
        catch (Exception e) {
        	msg = "编辑途经站点信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		
		return result;
	}
	
	/** 删除途经站点信息
	 * @param stationId
	 * @param orderId
	 * @return
	 */
	public boolean deleteRouteInfo(String stationId, String orderId) {
		boolean result = false;
		
		MySQLite db =null;
        try {
        	db = new MySQLite(MyConstant.DB_Conn_HPT);
        	//验证是否存在已登记乘客
        	if (getIsExistPassenger(orderId, stationId)) {
    			msg = "该途经站点存在已登记乘客信息，不能删除";
    		}
        	else {
    			db.beginTransaction();
	        	
	        	//T_RouteInfo
	        	db.delete("T_RouteInfo", "F_Id = ?", new String[]{stationId});
	            
	            ContentValues conValues_T_RouteInfo = new ContentValues();
	            
	            //T_OrderInfo
	            ContentValues conValues_T_OrderInfo = new ContentValues();
	            conValues_T_OrderInfo.put("F_IsUpload", "0");
	            conValues_T_OrderInfo.put("F_UploadTime", "");
	                	
	        	db.update("T_OrderInfo", conValues_T_OrderInfo, "F_OrderId = ?", new String[]{orderId});
	            
	            //T_RouteInfo
	            conValues_T_RouteInfo = new ContentValues();
	            conValues_T_RouteInfo.put("F_IsUpload", "0");
	            conValues_T_RouteInfo.put("F_UploadTime", "");
	            	
	        	// Only the remaining stops of the order are reset here, because the deleted row is
	        	// already gone inside the same transaction.
	        	db.update("T_RouteInfo", conValues_T_RouteInfo, "F_OrderId = ?", new String[]{orderId});
	        	
	        	// Delete and resets are committed as one unit; a false commit leaves the failure
	        	// message.
	        	result = db.commitTransaction();
	        		
	        	if (result)	{
	    			msg = "删除途经站点信息成功";
	    			MyLog.v(msg + "，途经站点编号[" + stationId + "]");
	        	}
	        	else
	        		msg = "删除途经站点信息失败";
        	}
        }
        catch (Exception e) {
        	msg = "删除途经站点信息失败";
			MyLog.e(msg + "，原因：" + e.getMessage());
		}
		finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		
		return result;
	}
}
