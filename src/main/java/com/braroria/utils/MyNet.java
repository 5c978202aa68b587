/*
 * Asks ConnectivityManager for the active network and returns true only when one exists and
 * reports itself connected; no server is contacted and nothing waits.
 */
package com.braroria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class MyNet {

	private MyNet() {
	}

	/**
	 * 检查网络是否可用（当前有已连接的网络）
	 * @param timeout 超时秒数。这里只查询系统的网络状态，不用等待；连接服务器的超时由调用方自己设置
	 */
	public static boolean checkNet(int timeout) {
		ConnectivityManager manager = (ConnectivityManager) MyApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
