/*
 * Runs device activation on a worker thread: it connects, calls the ActiveDevice web method and
 * maps the numeric reply to a state and a message sent through CallWebservice. On reply 102 it
 * Base64-decodes the web result, parses it as JSON into ActiveInfo, saves the company and terminal
 * IDs to shared preferences and writes them into T_CarInfo. Any exception, including a non-numeric
 * reply, ends in state -1 with the exception message.
 */
package com.braroria.hpt.net.com;

import android.content.ContentValues;
import android.os.Handler;

import com.braroria.hpt.model.ActiveInfo;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyObjectSerializer;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import it.sauronsoftware.base64.Base64;

/*
 * 激活设备
 */
public class ActiveDevice implements Runnable {
	private CallWebservice ws = null;
	private String methodName = "ActiveDevice";
	
	public ActiveDevice(Handler handler) {
		ws = new CallWebservice(handler);
	}
	
	@Override
	public void run() {
		try {
			ws.stateChanged(0);
			ws.runMessage("正在连接网络...");

			if (!ws.connect()) {
				ws.stateChanged(-1);
				ws.stopMessage("网络连接超时，请检查您的网络设置");
			} else {
				ws.runMessage("正在激活设备，请稍后...");
				// Integer.parseInt throws on a null or non-numeric reply, and the catch below
				// turns that into a failure.
				int result = Integer.parseInt(ws.call(this.methodName, null, null));
				if (-1 == result) {
					ws.stateChanged(-1);
					ws.runMessage("网络连接异常或服务器未响应");
				} else {
					// When resultValidate returns false it has already sent state -1 and a
					// message, so nothing more is reported here.
					if (SystemResultValidate.resultValidate(ws, result)) {
						if (101 == result) {
							ws.stateChanged(-1);
							ws.stopMessage("设备激活失败，请重试");
						} else if (102 == result) {
							// setInfo decodes the text left by call, and a decode error escapes
							// setInfo and lands in the catch below.
							if (setInfo(this.ws.getWSResult())) {
								ws.stateChanged(1);
								ws.stopMessage("设备激活成功");
								MyLog.v("设备激活成功");
							} else {
								ws.stateChanged(-1);
								ws.stopMessage("设备激活失败，请重试");
							}
						} else {
							ws.stateChanged(-1);
							ws.stopMessage("设备激活失败(错误代码0x01)，请重试");
						}
					}
				}
			}
		} catch (Exception ex) {
			MyLog.e("设备激活失败，原因：" + ex.getMessage());
			ws.stateChanged(-1);
			ws.stopMessage(ex.getMessage());
		}
	}
	
	private boolean setInfo(String info) {
		boolean isScuess = false;
		// 解码失败时异常交由调用方处理
		info = Base64.decode(info);
		MySQLite sqlite = null;
		try {
			ActiveInfo activeInfo = MyObjectSerializer.jsonDeserialize(info, ActiveInfo.class);
			if (activeInfo != null) {
				// Preferences are written before the database, so if the update below throws they
				// stay set even though false is returned.
				MySharedPreferences.setString("company_id", activeInfo.companyId);
				MySharedPreferences.setString("company_name", activeInfo.companyName);
				MySharedPreferences.setString("terminal_id", activeInfo.terminalId);
				MySharedPreferences.setString("device_seq", activeInfo.deviceSEQ);
				
				sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
				
				ContentValues carValues = new ContentValues();
				carValues.put("F_CarId", activeInfo.terminalId);
				carValues.put("F_StationId", activeInfo.companyId);
				carValues.put("F_IsUpload", "0");
				carValues.put("F_UploadTime", "");
				// No where clause is passed, and the upload flag is reset to "0" with an empty
				// upload time.
				sqlite.update("T_CarInfo", carValues, null, null);
				
				isScuess = true;
			}
		} catch (Exception ex) {
			isScuess = false;
			MyLog.e("设备激活失败，原因：" + ex.getMessage());
		} finally {
			if (sqlite != null) {
				sqlite.close();
			}
		}
		
		return isScuess;
	}
}
