/*
 * Asks the web service for an upgrade server address with GetUpgradeUrl and hands the answer to
 * the handler as the url string of a what-0 message.
 */
package com.braroria.hpt.net.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroria.hpt.net.webservice.CallWebservice;

/*
 * WebService服务器地址更新
 */
public class UpgradeIp implements Runnable {
	private Handler mHandler;
	private CallWebservice ws = null;
	private String methodName = "GetUpgradeUrl";

	public UpgradeIp(Handler handler) {
		mHandler = handler;
		ws = new CallWebservice(handler);
	}

	@Override
	public void run() {
		String re;
		try {
			if (!ws.connect()) {
				ws.stateChanged(CallWebservice.STATUS_FAIL);
				// A failed connection still sends a message, with an empty url.
				stopMessage("");
			} else {
				re = ws.call(methodName, null, null);
				stopMessage(re);
			}
		} catch (Exception ex) {
			// On an exception the exception's message text is sent in place of the url.
			stopMessage(ex.getMessage());
		}
	}

	private void stopMessage(String message) {
		if (mHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", message);// 封装返回数据
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}
}
