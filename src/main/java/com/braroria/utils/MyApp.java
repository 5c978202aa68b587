/*
 * Application subclass that stores itself in a static field during onCreate so static helpers can
 * reach a Context, and installs the crash logger at startup. getContext, getVersion and getStr all
 * go through getInstance, so they work only after onCreate has run.
 */
package com.braroria.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class MyApp extends Application {
	private static MyApp mInstance = null;
	// 操作人账号
	public String UserId = "admin";
	// 操作人姓名
	public String UserName = "admin";
	// 服务器时间
	public String ServerTime = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// 初始化崩溃日志
		MyAppException customException = MyAppException.getInstance();
		// Installed here so the logger wraps the existing default handler before any thread can
		// fail.
		customException.init();
	}

	@Override
	public void onLowMemory() {
		mInstance = this;
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		mInstance = this;
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mInstance = this;
		super.onConfigurationChanged(newConfig);
	}

	/** 获取App单例 */
	public static final synchronized MyApp getInstance() {
		return mInstance;
	}

	/** 获取Context */
	public static final synchronized Context getContext() {
		return getInstance().getApplicationContext();
	}

	/** 获取版本号 */
	public static final synchronized String getVersion() {
		String version = "";
		try {
			// Reads this app's own versionName; if the lookup fails the error is logged and an
			// empty string is returned.
			version = getContext().getPackageManager().getPackageInfo(MyConstant.App_PackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			MyLog.e("获取版本号失败，原因：" + ex.getMessage());
		}
		return version;
	}

	/** 读取系统xml字符源 */
	public static synchronized String getStr(int resId) {
		return getInstance().getString(resId);
	}

}
