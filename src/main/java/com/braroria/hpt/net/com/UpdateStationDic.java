/*
 * Downloads the station dictionary from the web service in numbered parts and merges each part
 * into the local T_Station table. run sends the newest stored F_AddTime, found by getLastDate and
 * Base64-encoded, together with a part number. Each successful reply is Base64-decoded, parsed
 * from JSON into station records and passed to updateStationDB, which replaces rows by station ID
 * inside one transaction. Progress and the final outcome go to the handler through CallWebservice,
 * with stateChanged set before each run or stop message.
 */
package com.braroria.hpt.net.com;

import android.content.ContentValues;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.braroria.hpt.model.UpdateStationDicInfo;
import com.braroria.hpt.net.result.UpdateStationDicResult;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyObjectSerializer;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import it.sauronsoftware.base64.Base64;

import java.util.List;

/*
 * 站点字典更新
 */
public class UpdateStationDic implements Runnable {
	private CallWebservice ws = null;
	private String methodName = "UpdateStationDic";
	private String[] paraName = new String[] { "date", "rowNum" };

	public UpdateStationDic(Handler handler) {
		ws = new CallWebservice(handler);
		// Clears the application-wide ServerTime as soon as the task is built, before any call is
		// made.
		MyApp.getInstance().ServerTime = "";
	}

	@Override
	public void run() {
		try {
			int successRowNum = 0;
			// rowNum is the 1-based part number sent as the second parameter; it also labels the
			// progress message.
			int rowNum = 1;
			ws.stateChanged(CallWebservice.STATUS_START);
			ws.runMessage("正在连接网络...");
			// The date is computed once, so every part is requested against the same starting
			// point even after earlier parts add newer F_AddTime values to the table.
			String date = Base64.encode(this.getLastDate());
			// Parts are fetched one at a time. The loop ends when the server returns an empty
			// body or an empty part, or once more than 10000 rows have been stored.
			do {
				if (!ws.connect()) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.stopMessage("网络连接超时，请检查您的网络设置");
					return;
				}
				ws.runMessage("正在更新站点字典 Part " + rowNum + " ...");
				// The reply is parsed as an integer status; a non-numeric reply throws
				// NumberFormatException, which the outer catch reports as a failure.
				int result = Integer.parseInt(ws.call(methodName, paraName,
						new String[] { date, String.valueOf(rowNum) }));
				// -1 marks a call that got no usable answer; the update stops without storing this
				// part.
				if (-1 == result) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.runMessage("网络连接异常或服务器未响应");
					return;
				} else if (!SystemResultValidate.resultValidate(ws, result)) {
					return;
				} else if (UpdateStationDicResult.Fail == result) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.stopMessage("站点字典更新失败，请重试");
					return;
				} else if (UpdateStationDicResult.FormatError == result) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.stopMessage("格式错误，请重试");
					return;
				} else if (UpdateStationDicResult.OtherError == result) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.stopMessage("其他错误，请重试");
					return;
				} else if (UpdateStationDicResult.Success == result) {
					// The payload is read from the service after the status call; an empty payload
					// means there are no more parts.
					String backRet = ws.getWSResult();
					if (!MyText.strIsNullOrEmpty(backRet)) {
						backRet = Base64.decode(backRet);
						List<UpdateStationDicInfo> list = MyObjectSerializer
								.jsonDeserialize(backRet,
										new TypeToken<List<UpdateStationDicInfo>>() {
										}.getType());
						// rowNum advances when the part was committed; a part with no stations
						// ends the update.
						if (this.updateStationDB(list)) {
							rowNum++;
							successRowNum += list.size();
						} else {
							break;
						}
						if (list != null) {
							list.clear();
						}
					} else {
						break;
					}
				} else {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.stopMessage("站点字典更新失败(错误代码0x01)，请重试");
					return;
				}
			} while (successRowNum <= 10000);
			ws.stateChanged(CallWebservice.STATUS_SUCCESS);
			ws.stopMessage("站点字典更新完成，共更新" + successRowNum + "条记录");
			MyLog.v("站点字典更新完成，共更新" + successRowNum + "条记录");
		} catch (Exception ex) {
			MyLog.e("站点字典更新失败，原因：" + ex.getMessage());
			ws.stateChanged(CallWebservice.STATUS_FAIL);
			ws.stopMessage(ex.getMessage());
		}
	}

	// 获取站点字典更新的最后日期
	private String getLastDate() {
		// Default used when the table has no rows or the query fails, so a first run still sends a
		// date.
		String ret = "00000000000000";
		MySQLite sqlite = null;
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_Station);
			String temp = sqlite.executeScalar("T_Station",
					"MAX(F_AddTime)", null, null);
			if (!MyText.strIsNullOrEmpty(temp)) {
				ret = temp;
			}
		} catch (Exception ex) {
			MyLog.e("获取站点字典最后更新日期失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null)
				sqlite.close();
		}
		return ret;
	}

	// 更新站点数据库
	private boolean updateStationDB(List<UpdateStationDicInfo> list)
			throws Exception {
		// Stays false for a null or empty list, so the caller ends the update.
		boolean ret = false;

		MySQLite sqlite = null;
		try {
			if (list != null) {
				if (list.size() > 0) {
					sqlite = new MySQLite(MyConstant.DB_Conn_Station);
					sqlite.beginTransaction();
					for (UpdateStationDicInfo info : list) {
						// 删除该ID的记录
						sqlite.delete("T_Station", "F_StationId = ?",
								new String[] { info.StationId });
						// 新增记录
						ContentValues conValues = new ContentValues();
						conValues.put("F_StationId", info.StationId);
						conValues.put("F_StationName", info.StationName);
						conValues.put("F_StationNamePy", info.StationNamePy);
						conValues.put("F_StationMnemonic",
								info.StationMnemonic);
						conValues.put("F_AddTime", info.AddTime);
						sqlite.insert("T_Station", conValues);
					}
					// ret becomes whatever commitTransaction reports, so a commit that reports
					// failure also ends the update in run.
					ret = sqlite.commitTransaction();
				}
			}
		} catch (Exception ex) {
			// Any database error is rethrown with context; run's outer catch turns it into a fail
			// status and stop message.
			throw new Exception("执行站点数据更新失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null) {
				// endTransaction and close run in finally whether or not the commit was reached.
				sqlite.endTransaction();
				sqlite.close();
			}
		}
		return ret;
	}
}
