/*
 * Screens a reply code for account-level failures before the caller's own codes. Codes 1, 2, 3, 4,
 * 6, 7 and SystemResult.ErrorShowMsg send state -1 and a stop message and return false, while any
 * other code, including 5, returns true with nothing sent.
 */
package com.braroria.hpt.net.com;

import com.braroria.hpt.net.result.SystemResult;
import com.braroria.hpt.net.webservice.CallWebservice;

/*
 * 系统消息校验
 */
public class SystemResultValidate {
	/**
	 * Static synchronized, so calls from every worker thread run one at a time on the class lock.
	 */
	public synchronized static boolean resultValidate(CallWebservice ws, int resultNum) {
		boolean isScuess = true;
		
		if (1 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("软件未注册");
			isScuess = false;
		} else if (2 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("SIM卡未注册");
			isScuess = false;
		} else if (3 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("软件已停用");
			isScuess = false;
		} else if (4 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("SIM卡已更换");
			isScuess = false;
		} else if (6 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("安装类别不一致");
			isScuess = false;
		} else if (7 == resultNum) {
			ws.stateChanged(-1);
			ws.stopMessage("软件版本低，请升级软件");
			isScuess = false;
		} else if (SystemResult.ErrorShowMsg == resultNum) {
			ws.stateChanged(-1);
			// This case shows the server-supplied text instead of a fixed message.
			ws.stopMessage(ws.getWSResult());
			isScuess = false;
		}
		
		return isScuess;
	}
}
