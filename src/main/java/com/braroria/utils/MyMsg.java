package com.braroria.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 消息提示类：Toast 提示、信息框、确认框
 */
public class MyMsg {

	private MyMsg() {
	}

	/**
	 * 短时提示
	 */
	public static void toastS(String msg) {
		Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短时提示，显示在屏幕中间
	 */
	public static void toastSC(String msg) {
		Toast toast = Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 信息框，只有一个"确定"按钮
	 */
	public static void info(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 确认框，按钮为"确定"、"取消"，取消时什么也不做
	 * @param yes 确定的事件
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener yes) {
		confirm(context, msg, yes, null);
	}

	/**
	 * 确认框，按钮为"确定"、"取消"
	 * @param yes 确定的事件
	 * @param no 取消的事件，可为null
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		confirm(context, msg, yes, no, "取消", "确定");
	}

	/**
	 * 确认框。与本程序其它对话框一样，确认按钮放在 NEGATIVE 位置（左边），否定按钮放在 POSITIVE 位置（右边）
	 * @param yes 确认按钮的事件，可为null
	 * @param no 否定按钮的事件，可为null
	 * @param noText 否定按钮的文字
	 * @param yesText 确认按钮的文字
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no, String noText, String yesText) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setNegativeButton(yesText, yes)
				.setPositiveButton(noText, no)
				.show();
	}

	// 被 controlDialog(dialog, false) 挡住关闭、尚未恢复显示状态的对话框
	private static final Map<DialogInterface, Boolean> mKeptDialogs = new WeakHashMap<DialogInterface, Boolean>();

	/**
	 * 控制对话框按钮点击后是否关闭，在 AlertDialog 按钮的 onClick 中调用
	 * @param dialog 对话框
	 * @param isClose true：关闭；false：不关闭（如输入校验未通过）
	 */
	public static void controlDialog(final DialogInterface dialog, boolean isClose) {
		if (isClose) {
			// 刚被挡住关闭的对话框先恢复显示状态，才能关闭
			if (mKeptDialogs.remove(dialog) != null) {
				setShowing(dialog, true);
			}
			dialog.dismiss();
		} else {
			// 按钮的 onClick 之后 AlertDialog 会随即 dismiss，而 dismiss 只在 mShowing 为 true 时才关闭窗口。
			// 先置为 false 挡住这次 dismiss，在其后的消息中再恢复为 true，对话框保持正常的显示状态
			setShowing(dialog, false);
			mKeptDialogs.put(dialog, Boolean.TRUE);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mKeptDialogs.remove(dialog) != null) {
						setShowing(dialog, true);
					}
				}
			});
		}
	}

	/**
	 * 设置 Dialog 的 mShowing 字段
	 */
	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception ex) {
			MyLog.e("设置对话框状态失败，原因：" + ex.getMessage());
		}
	}

	/**
	 * 设置对话框布局：宽度为屏幕宽度的90%，在 show() 之后调用
	 */
	public static void setAlertDialogLayout(AlertDialog dialog) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = MyDevice.getScreenWidth() * 9 / 10;
		dialog.getWindow().setAttributes(params);
	}
}
