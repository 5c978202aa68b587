/*
 * Process-wide uncaught-exception hook: init remembers the previous default handler and installs
 * this singleton instead. On a crash it logs the localized message when non-empty, then passes the
 * thread and exception to the remembered handler.
 */
package com.braroria.utils;

public class MyAppException implements Thread.UncaughtExceptionHandler {

	@Override
	// 当UncaughtException发生时会转入该重写的方法来处理
	public void uncaughtException(Thread thread, Throwable ex) {
		// 记录日志后交给系统默认的 UncaughtExceptionHandler 处理
		if (this.defaultExceptionHandler != null) {
			// Logging and delegation both sit inside the null check, so with no remembered handler
			// nothing is done.
			String info = ex.getLocalizedMessage();
			if (!MyText.strIsNullOrEmpty(info)) {
				MyLog.e(info);
			}

			this.defaultExceptionHandler.uncaughtException(thread, ex);
		}
	}

	/** 使用Singleton（单例模式）获得CustomException实例，注意整个应用程序中要保持单例 */
	private static MyAppException customException;

	private MyAppException() {
	}

	public static synchronized MyAppException getInstance() {
		if (customException == null) {
			customException = new MyAppException();
		}
		return customException;
	}

	public void init() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

}
