/*
 * Uploads locally recorded orders one order ID at a time and marks each accepted order as uploaded
 * in the local database. For each ID, getJson reads the not-yet-uploaded T_OrderInfo row and its
 * route rows, wraps them in an UploadCollection and sends it as Base64 JSON; a Success code leads
 * to dealSuccessInfo, which flags the order and its route rows with F_IsUpload 1. Per-order
 * failures are reported and skipped, while a lost connection, a rejected system code or an unknown
 * code stops the whole run. A summary of total, succeeded and failed counts ends the run.
 */
package com.braroria.hpt.net.com;

import android.content.ContentValues;
import android.os.Handler;

import com.braroria.hpt.model.UploadCollection;
import com.braroria.hpt.model.UploadOrderInfo;
import com.braroria.hpt.net.result.UploadResult;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyObjectSerializer;
import com.braroria.utils.MySQLite;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/*
 * 上传班次信息
 */
public class UploadOrder implements Runnable {
	private CallWebservice ws = null;
	private String methodName = "UploadOrder";
	private String[] paraName = new String[] { "src" };
	private List<String> ids;

	public UploadOrder(Handler handler, List<String> ids) {
		ws = new CallWebservice(handler);
		this.ids = ids;
	}

	@Override
	public void run() {
		try {
			ws.stateChanged(CallWebservice.STATUS_START);
			ws.runMessage("正在连接网络...");
			// A null or empty ID list ends at once with a fail status.
			if (this.ids == null || this.ids.size() <= 0) {
				ws.stateChanged(CallWebservice.STATUS_FAIL);
				ws.stopMessage("没有待上传数据");
			} else {
				int current = 0;
				int successCount = 0;
				int totalCount = ids.size();
				for (String id : ids) {
					try {
						if (!ws.connect()) {
							ws.stateChanged(CallWebservice.STATUS_FAIL);
							ws.stopMessage("网络连接超时，请检查您的网络设置");
							return;
						} else {
							// current is incremented before formatting, so the first message reads
							// 1 of totalCount.
							ws.runMessage(String.format(
									"正在上传班次信息(%d/%d)...", ++current,
									totalCount));
							int result = Integer.parseInt(ws.call(methodName,
									paraName, new String[] { this.getJson(id) }));
							// Codes -1, Fail, FormatError and OtherError only send a run message
							// and move to the next ID; that order stays unuploaded and counts as
							// failed.
							if (-1 == result) {
								ws.runMessage("网络连接异常或服务器未响应");
								continue;
							} else if (!SystemResultValidate.resultValidate(ws,
									result)) {
								return;
							} else if (UploadResult.Fail == result) {
								ws.runMessage("数据上传失败");
								continue;
							} else if (UploadResult.FormatError == result) {
								ws.runMessage("格式错误");
								continue;
							} else if (UploadResult.OtherError == result) {
								ws.runMessage("其他错误");
								continue;
							} else if (UploadResult.Success == result) {
								this.dealSuccessInfo(id);
								successCount++;
								MyLog.v("班次编号[" + id + "]的数据上传成功");
							} else {
								ws.stateChanged(CallWebservice.STATUS_FAIL);
								ws.stopMessage("班次信息上传失败(错误代码0x01)，请重试");
								return;
							}
						}
					} catch (Exception ex) {
						// Exceptions for one ID, including those from getJson or from parsing the
						// reply, are logged and the loop goes on with the next ID.
						MyLog.e("班次编号[" + id + "]的数据上传失败，原因："
								+ ex.getMessage());
					}
				}
				String msg = String.format("共上传 %d 条班次信息，成功 %d 条，失败 %d 条",
						totalCount, successCount, (totalCount - successCount));
				// Success needs at least one accepted order; for example 5 IDs with 2 accepted
				// give success with count 2 and a message of 5 total, 2 succeeded, 3 failed.
				ws.stateChanged(successCount == 0 ? CallWebservice.STATUS_FAIL : CallWebservice.STATUS_SUCCESS, successCount);
				ws.stopMessage(msg);
			}
		} catch (Exception ex) {
			MyLog.e("班次信息上传失败，原因：" + ex.getMessage());
			ws.stateChanged(CallWebservice.STATUS_FAIL);
			ws.stopMessage(ex.getMessage());
		}
	}

	private String getJson(String id) throws Exception {
		String ret = "";
		UploadCollection collection = new UploadCollection();
		MySQLite sqlite = null;
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			// Only rows with F_IsUpload 0 are read; with none, ret stays empty and that empty
			// string is what gets uploaded as src.
			List<Map<String, String>> orserList = sqlite.query(
					"T_OrderInfo", null, "F_OrderId=? AND F_IsUpload=?",
					new String[] { id, "0" }, "F_OrderId ASC", null);
			if (orserList != null && orserList.size() > 0) {
				Map<String, String> info = orserList.get(0);
				UploadOrderInfo uploadInfo = new UploadOrderInfo();
				uploadInfo.OrderId = info.get("F_OrderId");
				uploadInfo.Order_Time = info.get("F_Order_Start_Time");
				uploadInfo.Order_Start_Id = info.get("F_Order_Start_ID");
				uploadInfo.Order_End_Id = info.get("F_Order_End_ID");
				uploadInfo.TimeSpan_End = info.get("F_RunTimeLen");
				// Route fields start empty and collect each V_RouteInfo row in F_RouteNum order,
				// each value followed by a comma.
				uploadInfo.Order_RouteId = "";
				uploadInfo.Order_Route = "";
				List<Map<String, String>> stationList = sqlite.query(
						"V_RouteInfo", null, "F_OrderId=?",
						new String[] { id }, "F_RouteNum ASC", null);
				for (Map<String, String> map : stationList) {
					uploadInfo.Order_RouteId += map.get("F_RouteId") + ",";
					uploadInfo.Order_Route += map.get("F_RouteName") + ",";
				}
				// The trailing comma is cut at its last index: route IDs 7 and 9 build "7,9," and
				// become "7,9". With no route rows lastIndexOf gives -1 and substring throws,
				// which run's per-ID catch logs.
				uploadInfo.Order_RouteId = uploadInfo.Order_RouteId.substring(
						0, uploadInfo.Order_RouteId.lastIndexOf(","));
				uploadInfo.Order_Route = uploadInfo.Order_Route.substring(0,
						uploadInfo.Order_Route.lastIndexOf(","));
				collection.Orders.add(uploadInfo);
			}
			if (collection.Orders != null && collection.Orders.size() > 0) {
				ret = MyObjectSerializer.jsonSerializer(collection);
				ret = Base64.encode(ret);
			}
		} finally {
			if (sqlite != null) {
				sqlite.close();
			}
		}
		return ret;
	}

	private void dealSuccessInfo(String id) {
		MySQLite sqlite = null;
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			sqlite.beginTransaction();
			// 更新班次表
			ContentValues conValues = new ContentValues();
			conValues.put("F_IsUpload", "1");
			// Both tables receive a timestamp from MyDateTime.getNowShort(true), each taken at its
			// own update.
			conValues.put("F_UploadTime", MyDateTime.getNowShort(true));
			sqlite.update("T_OrderInfo", conValues, "F_OrderId = ?",
					new String[] { id });
			// 更新站点信息表
			conValues = new ContentValues();
			conValues.put("F_IsUpload", "1");
			conValues.put("F_UploadTime", MyDateTime.getNowShort(true));
			sqlite.update("T_RouteInfo", conValues, "F_OrderId = ?",
					new String[] { id });
			// 提交事务
			sqlite.commitTransaction();
		} catch (Exception ex) {
			// Errors here are only logged, so run still counts the order as succeeded even if the
			// flags were not written.
			MyLog.e("处理上传成功的数据失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null) {
				// endTransaction and close run in finally, whether or not commitTransaction was
				// reached.
				sqlite.endTransaction();
				sqlite.close();
			}
		}
	}
}
