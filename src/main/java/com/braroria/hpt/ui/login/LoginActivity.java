/*
 * Keeps the app behind a stored login password. On start it first checks for a storage card.
 * Without one it shows a notice and hides the password area; `initView` and `initData` never run,
 * so `mObj` stays null and no listener is attached. With a card, `initData` has the `Login` object
 * prepare the database file, shared settings and log. A matching password goes to the next screen,
 * either directly or after a background cleanup when the history table holds more records than the
 * configured limit. Both paths end in `startNextActivty`.
 */
package com.braroria.hpt.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Login;
import com.braroria.hpt.ui.guide.GuideActivity;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

/**
 * 登录
 */
public class LoginActivity extends Activity {
	private Button mLogin;
	private EditText mEdtPwd;
	private CheckBox mCkbShowPwd;
	private Login mObj;
	private Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;

		// The `Login` object and every view listener exist only in the else branch, so the
		// handlers below can assume `mObj` is set.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(mContext, "存储卡不存在");
			findViewById(R.id.rlPwd).setVisibility(View.GONE);
		} else {
			mObj = new Login();
			initView();// 初始化界面效果与事件
			initData();// 初始化数据
		}
	}

	@Override
	protected void onDestroy() {
		mObj = null;
		super.onDestroy();
	}

	private void initView() {
		mLogin = (Button) findViewById(R.id.btnLogin);
		mEdtPwd = (EditText) findViewById(R.id.edtPwd);
		mCkbShowPwd = (CheckBox) findViewById(R.id.ckbShowPwd);
		mCkbShowPwd.setOnCheckedChangeListener(new MyCkbOnCheckedChangeListener());

		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming means a whitespace-only entry counts as empty, and surrounding spaces
				// never take part in the comparison with the stored "pwd" value.
				String pwd = mEdtPwd.getText().toString().trim();

				if (MyText.strIsNullOrEmpty(pwd)) {
					MyMsg.toastSC("请输入登录密码");
				} else if (pwd.equals(MySharedPreferences.getString("pwd"))) {
					/**
					 * 密码通过验证
					 * 判断历史表里记录条数是否大于设定的清理上限，大于则进行清理
					 */
					int historyNum = mObj.getHistoryCount();
					// The limit is kept as a string setting. It must hold an integer, because
					// `Integer.parseInt` throws `NumberFormatException` on anything else.
					int limitNum = Integer.parseInt(MySharedPreferences.getString("clear_history_limit"));

					// For example, with a limit of 100, a count of 100 goes straight on, while a
					// count of 120 starts `ClearHistoryTask` first.
					if ((historyNum == 0) || (historyNum <= limitNum)) {
						startNextActivty();
					} else {//清理历史
						ClearHistoryTask task = new ClearHistoryTask();
						// The count travels as a string because the task's parameter type is
						// `String`; `doInBackground` parses it back.
						task.execute(String.valueOf(historyNum));
					}
				} else {
					MyMsg.toastSC("登录密码错误");
				}
			}
		});
	}

	private void initData() {
		mObj.initDBFile();
		mObj.initSharedData();
		mObj.clearLog();
	}

	/**
	 * The "is_show_guide" flag picks guide or home. `finish()` removes the login screen, so Back
	 * from the next screen does not return here.
	 */
	private void startNextActivty() {
		if (MySharedPreferences.getBoolean("is_show_guide")) {
			startActivity(new Intent(mContext, GuideActivity.class));
		} else {
			startActivity(new Intent(mContext, HomeActivity.class));
		}

		finish();
	}

	private final class MyCkbOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			// Changing the transformation method can move the caret. Setting the selection to the
			// text length puts it back after the last character.
			CharSequence text = mEdtPwd.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}

	private final class ClearHistoryTask extends AsyncTask<String, Void, Void> {
		private MyProgressDlg progress = null;
		private boolean resultDelete = false;

		public ClearHistoryTask() {
			progress = new MyProgressDlg(mContext, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在清理历史数据...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// This runs off the UI thread. The outcome is kept in `resultDelete` for
			// `onPostExecute`, which runs back on the UI thread.
			resultDelete = mObj.clearHistory(Integer.parseInt(params[0]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.close();
			progress = null;

			// The message is shown only when the cleanup succeeded, but navigation continues
			// either way.
			if (resultDelete) {
				MyMsg.toastS(mObj.getMsg());
			}

			startNextActivty();
		}
	}
}
