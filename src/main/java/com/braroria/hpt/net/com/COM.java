/*
 * Entry point for network jobs: each public method wraps a Runnable around the shared Handler and
 * starts it on a new thread, then returns at once, so results come back only through that Handler.
 * The batch methods first query the local database for rows whose F_IsUpload is "0", in ascending
 * ID order and capped by the upload_limit preference, and hand those IDs to the uploader. Single
 * uploads pass a one-element list.
 */
package com.braroria.hpt.net.com;

import android.os.Handler;

import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class COM {
	private Handler handler = null;
	
	public COM(Handler handler) {
		this.handler = handler;
	}
	
	/*
	 * 激活设备
	 */
	public void activeDevice() {
		new Thread(new ActiveDevice(this.handler)).start();
	}
	
	/*
	 * 校准时间
	 */
	public void syncDateTime() {
		new Thread(new SyncTime(this.handler)).start();
	}
	
	/*
	 * 上传
	 * @param 单条记录ID
	 */
	public void uploadOrder(String orderId) {
		List<String> ids = new ArrayList<String>();   
		ids.add(orderId);  
		new Thread(new UploadOrder(this.handler,ids)).start();
	}
	
	/*
	 * 批量上传班次
	 */
	public void batchUploadOrder() {
		// getUploadOrderIds runs on the calling thread before the new thread starts, so the
		// database query blocks the caller.
		new Thread(new UploadOrder(this.handler,this.getUploadOrderIds())).start();
	}
	
	/*
	 * 上传
	 * @param 单条记录ID
	 */
	public void uploadPassenger(String passengerId) {
		List<String> ids = new ArrayList<String>();   
		ids.add(passengerId);  
		new Thread(new UploadPassenger(this.handler,ids)).start();
	}
	
	/*
	 * 批量上传乘客
	 */
	public void batchUploadPassenger() {
		// Same order of steps as batchUploadOrder, and an empty list still starts the thread.
		new Thread(new UploadPassenger(this.handler,this.getUploadPassengerIds())).start();
	}
	
	
	/*
	 * 更新站点字典
	 */
	public void updateStationDic() {
		new Thread(new UpdateStationDic(this.handler)).start();
	}
	
	
	/*
	 * 提取要上传的班次编号
	 * @return 班次编号集合
	 */
	private List<String> getUploadOrderIds() {
		// Passed straight to query as the limit, so this preference value decides how many IDs
		// come back.
		String uploadLimit = MySharedPreferences.getString("upload_limit");
		List<String> ids = new ArrayList<String>();
		
		MySQLite sqlite = null;
		
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			
			List<Map<String, String>> listMap = sqlite.query(
					"T_OrderInfo", 
					new String[]{"F_OrderId"},
					"F_IsUpload = ?", new String[]{"0"}, 
					"F_OrderId ASC", 
					uploadLimit);

			if (listMap != null && listMap.size() > 0) {
				for (Map<String, String> map : listMap) {
					ids.add(map.get("F_OrderId"));
				}
			}
		} catch (Exception ex) {
			// On any exception the IDs collected so far are returned, so callers may get an empty
			// list but never null.
			MyLog.e("获取批量上传班次编号失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null) {
				sqlite.close();
			}
		}

		return ids;
	}
	
	/*
	 * 提取要上传的乘客编号
	 * @return 乘客编号集合
	 */
	private List<String> getUploadPassengerIds() {
		String uploadLimit = MySharedPreferences.getString("upload_limit");
		List<String> ids = new ArrayList<String>();
		
		MySQLite sqlite = null;
		
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			
			List<Map<String, String>> listMap = sqlite.query(
					"T_Person", 
					new String[]{"F_Id"},
					"F_IsUpload = ?", new String[]{"0"}, 
					"F_Id ASC", 
					uploadLimit);

			if (listMap != null && listMap.size() > 0) {
				for (Map<String, String> map : listMap) {
					ids.add(map.get("F_Id"));
				}
			}
		} catch (Exception ex) {
			MyLog.e("获取批量上传乘客编号失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null) {
				sqlite.close();
			}
		}

		return ids;
	}
}
