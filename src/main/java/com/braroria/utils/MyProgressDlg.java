/*
 * A ProgressDialog whose message is set when it is built; close() only dismisses it.
 */
package com.braroria.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class MyProgressDlg extends ProgressDialog {

	public MyProgressDlg(Context context, String msg) {
		super(context);
		setMessage(msg);
	}

	/**
	 * 关闭对话框
	 */
	public void close() {
		dismiss();
	}
}
