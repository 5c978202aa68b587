/*
 * Fetches the server time on a worker thread and stores it in MyApp's ServerTime, reporting
 * progress and outcome through CallWebservice states and messages.
 */
package com.braroria.hpt.net.com;

import android.os.Handler;

import com.braroria.hpt.net.result.SyncTimeResult;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

/*
 * 校准系统时间
 */
public class SyncTime implements Runnable {
	private CallWebservice ws = null;
	private String methodName = "SyncTime";
	
	public SyncTime(Handler handler) {
		ws = new CallWebservice(handler);
		
		// Cleared at construction, so until a later run succeeds, readers see "" instead of an
		// older server time.
		MyApp.getInstance().ServerTime = "";
	}
	
	@Override
	public void run() {
		try {
			ws.stateChanged(CallWebservice.STATUS_START);
			ws.runMessage("正在连接网络...");

			if (!ws.connect()) {
				ws.stateChanged(CallWebservice.STATUS_FAIL);
				ws.stopMessage("网络连接超时，请检查您的网络设置");
			} else {
				ws.runMessage("正在获取服务器当前时间...");
				// A non-numeric reply throws here, and the catch reports it as STATUS_FAIL.
				int result = Integer.parseInt(ws.call(this.methodName, null, null));
				if (-1 == result) {
					ws.stateChanged(CallWebservice.STATUS_FAIL);
					ws.runMessage("网络连接异常或服务器未响应");
				} else {
					if (SystemResultValidate.resultValidate(ws, result)) {
						if (SyncTimeResult.Fail == result) {
							ws.stateChanged(CallWebservice.STATUS_FAIL);
							ws.stopMessage("校准时间失败，请重试");
						} else if (SyncTimeResult.Success == result) {
							// The raw web result string is stored without parsing, and this branch
							// sends only the success state, with no stop message.
							MyApp.getInstance().ServerTime = this.ws.getWSResult();
							ws.stateChanged(CallWebservice.STATUS_SUCCESS);
							MyLog.v("校准时间成功");
						} else {
							ws.stateChanged(CallWebservice.STATUS_FAIL);
							ws.stopMessage("校准时间失败(错误代码0x01)，请重试");
						}
					}
				}
			}
		} catch (Exception ex) {
			MyLog.e("校准时间失败，原因：" + ex.getMessage());
			ws.stateChanged(CallWebservice.STATUS_FAIL);
			ws.stopMessage(ex.getMessage());
		}
	}
}
