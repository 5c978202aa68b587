/*
 * Wraps one SOAP endpoint on a configurable host and port and reports progress to an Android
 * Handler. The constructor reads the device, app and preference values once; each call then sends
 * them as a SOAP header with the named parameters. It returns the first property of the reply and
 * keeps any text after the separator in wsResult for getWSResult to read. The stateChanged,
 * runMessage and stopMessage methods only post Messages to the Handler given at construction,
 * telling them apart by what.
 */
package com.braroria.hpt.net.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyNet;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class CallWebservice {

	public static final int STATUS_FAIL = -1;
	public static final int STATUS_START = 0;
	public static final int STATUS_SUCCESS = 1;

	private final String NAME_SPACE = "HDTY.Phone.Android.HPT.WebService";
	private final String ASMX_NAME = "HPTService.asmx";
	public static final int HANDLER_RUN = 0;
	public static final int HANDLER_STOP = 1;
	public static final int HANDLER_CHANGE = 2;
	/**
	 * Marks where the reply splits into a return code and extra data kept in wsResult.
	 */
	private final String separator = "+";

	private String url = "";
	/**
	 * In seconds, both for the connectivity check and, times 1000, for the SOAP connection.
	 */
	private int timeout = 30;
	private String deviceId = "";
	private String companyId = "";
	private String terminalId = "";
	private String simSerialNum = "";
	private String installType = "";
	private String clientIP = "";
	private String softVersion = "";

	/**
	 * Holds only the extra data of the most recent call and is cleared at the start of each call.
	 */
	private String wsResult = "";

	private Handler handler = null;

	/// <summary>
	/// 构造函数
	/// </summary>
	public CallWebservice(Handler hand) {
		handler = hand;
		deviceId = MyDevice.getDeviceId();
		companyId = MySharedPreferences.getString("company_id");
		terminalId = MySharedPreferences.getString("terminal_id");
		simSerialNum = MyDevice.getSimSerialNumber();
		installType = "3";
		clientIP = MyDevice.getDeviceIP();
		softVersion = MyApp.getVersion();

		// 读取超时时间
		String strTimeout = MySharedPreferences.getString("service_timeout",
				"30");
		// A stored value that is not an integer makes this throw, so construction fails rather
		// than falling back to 30.
		timeout = Integer.parseInt(strTimeout);

		// The URL is built once, so host or port changes in preferences reach only instances made
		// afterwards.
		url = String.format("http://%s:%s/%s",
				MySharedPreferences.getString("service_ip"),
				MySharedPreferences.getString("service_port"), ASMX_NAME);
	}

	/// <summary>
	/// 是否能连接网络
	/// </summary>
	public boolean connect() {
		return MyNet.checkNet(timeout);
	}

	/// <summary>
	/// 远程结果
	/// </summary>
	public String getWSResult() {
		return wsResult;
	}

	/// <summary>
	/// 执行远程调用
	/// </summary>
	/// <param name="paramName">参数名</param>
	/// <param name="paramValue">参数值</param>
	public String call(String action, String[] paramName, String[] paramValue) {
		// Any failure, including a SOAP fault whose body cannot be cast to SoapObject or a missing
		// property, is caught and returns "-1" with wsResult left empty.
		String result = "";
		try {
			wsResult = "";
			Element[] header = makeSoapHeader();

			SoapObject soapSend = new SoapObject(NAME_SPACE, action);
			// Names and values are paired by index, so paramValue needs at least as many entries
			// as paramName; a null array on either side sends no parameters.
			if (paramName != null && paramValue != null) {
				for (int i = 0; i < paramName.length; i++) {
					soapSend.addProperty(paramName[i], paramValue[i]);
				}
			}

			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelop.headerOut = header; // 设置头
			envelop.bodyOut = soapSend; // 设置发送对象
			// Makes ksoap2 encode the request in the form .NET ASMX services expect.
			envelop.dotNet = true;
			envelop.setOutputSoapObject(soapSend);

			// 调用
			HttpTransportSE httpSE = new MyAndroidHttpTransport(url, timeout*1000);
			httpSE.call(NAME_SPACE + "/" + action, envelop);
			SoapObject recevie = (SoapObject) envelop.bodyIn;
			// Only the first property of the reply is read; any further properties are ignored.
			result = recevie.getProperty(0).toString();
			// Replies without the separator are returned whole and leave wsResult empty; otherwise
			// MyText.getBeforeStr gives the return value and MyText.getAfterStr gives wsResult.
			if (result.contains(separator)) {
				wsResult = MyText.getAfterStr(result, separator);
				result = MyText.getBeforeStr(result, separator);
			}
		} catch (Exception e) {
			result = "-1";
			MyLog.e("网络连接异常，原因：" + e.getMessage());
		}
		
		return result;
	}

	/**
	 * HttpTransportSE(url) alone takes no timeout, so this subclass passes the millisecond timeout
	 * to each ServiceConnectionSE it opens.
	 */
	private final class MyAndroidHttpTransport extends HttpTransportSE{
		private int timeout;
		private String url;
		
		public MyAndroidHttpTransport(String url, int timeout) {
			super(url);
			this.url = url;
			this.timeout = timeout;
		}
		
		@Override
   	 	public ServiceConnection getServiceConnection() throws IOException{
   	    	return new ServiceConnectionSE(url,timeout);
   	 	}
	}
	
	/// <summary>
	/// 状态改变 通知
	/// </summary>
	public void stateChanged(int state, int rownum) {
		// Without a Handler every notification here is silently dropped.
		if (handler != null) {
			Bundle data = new Bundle();
			data.putInt("rownum", rownum);
			data.putInt("state", state);

			Message msg = new Message();
			msg.setData(data);
			msg.what = HANDLER_CHANGE;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends row number 0 for status updates that are not tied to a row.
	 */
	public void stateChanged(int state) {
		stateChanged(state, 0);
	}

	/// <summary>
	/// 运行消息
	/// </summary>
	public void runMessage(String message) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putString("msg", message);

			Message msg = new Message();
			msg.setData(data);
			msg.what = HANDLER_RUN;
			handler.sendMessage(msg);
		}
	}

	/// <summary>
	/// 停止消息
	/// </summary>
	public void stopMessage(String message) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putString("msg", message);

			Message msg = new Message();
			msg.setData(data);
			msg.what = HANDLER_STOP;
			handler.sendMessage(msg);
		}
	}

	// 发送SOAP头
	private Element[] makeSoapHeader() {
		// All identity values travel as child elements of a single Header element in the service
		// namespace.
		Element[] header = new Element[1];
		header[0] = new Element().createElement(NAME_SPACE, "Header");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyId", companyId);
		map.put("terminalId", terminalId);
		map.put("deviceId", deviceId);
		map.put("simSerialNum", simSerialNum);
		map.put("installType", installType);
		map.put("clientIP", clientIP);
		map.put("softVersion", softVersion);

		// HashMap iteration order is unspecified, so the order of header children can differ
		// between runs.
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			Element child = new Element().createElement(NAME_SPACE, key);
			child.addChild(Node.TEXT, value);
			header[0].addChild(Node.ELEMENT, child);
		}
		return header;
	}

}
