/*
 * Lets the user back up the app's data into a new timestamped folder, or restore it from a folder
 * picked in a spinner. Each job runs on a worker thread after a confirm dialog. The worker reports
 * progress, the final result and spinner refreshes as Message objects posted to MyHandler, which
 * updates the progress dialog and the spinner on the thread that created it. The spinner's list
 * (mFolders) and the restore date chosen from it (mComebackDate) are shared state: the selection
 * listener writes them and ComebackThread reads them.
 */
package com.braroria.hpt.ui.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Backup;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupActivity extends Activity {
	private Context mContext;
	private Button mBack;
	private TextView mTitle;
	private Button mSave;

	private Button mBackup;
	private Button mComeBack;
	private Spinner mBackFiles;
	/**
	 * Holds the spinner's entries, built by getBackupDirectory; the adapter and the selection
	 * listener both index this same list, so it is only replaced together with a new adapter in
	 * initSpinner.
	 */
	private List<String> mFolders;
	private MyHandler mHandler;

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		mContext = this;
		initView();
		initData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed (true is returned) and goes through exitView, so the caller
		// always gets RESULT_OK on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mSave = (Button) findViewById(R.id.btnMore);

		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_backup);
		mSave.setVisibility(View.GONE);

		mBackup = (Button) findViewById(R.id.buttonBackup);
		mComeBack = (Button) findViewById(R.id.buttonComeback);
		mBackFiles = (Spinner) findViewById(R.id.spinnerBakupFile);

		mBackFiles.setPrompt("请选择数据恢复时间");

		mBackup.setOnClickListener(mOnClickListener);
		mComeBack.setOnClickListener(mOnClickListener);
	}

	private void exitView() {
		setResult(RESULT_OK, null);
		finish();
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that MyClickUtils judges to be a fast double click are dropped, so one tap
			// cannot start two confirm flows.
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			int myID = v.getId();
			if (myID == mBack.getId()) {
				exitView();
			} else if (myID == mBackup.getId()) {
				// The job starts only when the confirm dialog calls this listener; it runs on a
				// new thread so the file work stays off the UI thread, which keeps drawing the
				// progress dialog.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackupThread backup = new BackupThread();
						Thread thread = new Thread(backup);
						thread.start();
					}
				};
				MyMsg.confirm(mContext, "确定要备份吗？", listener);
			} else if (myID == mComeBack.getId()) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ComebackThread comeback = new ComebackThread();
						Thread thread = new Thread(comeback);
						thread.start();
					}
				};
				MyMsg.confirm(mContext, "确定要恢复吗？", listener);
			}
		}
	};

	/**
	 * Set from the selected spinner entry via MyDateTime.toShort; ComebackThread reads it once,
	 * when it builds its path.
	 */
	private String mComebackDate;

	private void initData() {
		mFolders = null;
		mComebackDate = "";
		mAdapter = null;
		// The Handler is created here, on the UI thread, so its handleMessage calls run on that
		// thread even when the messages come from the worker threads.
		mHandler = new MyHandler(this);
		initSpinner();
	}

	private void initSpinner() {
		getBackupDirectory();
		// The adapter is built after getBackupDirectory has filled mFolders, so positions in the
		// spinner match indexes in mFolders.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mFolders);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mBackFiles.setAdapter(mAdapter);
		mBackFiles.setOnItemSelectedListener(mOnItemSelectedListener);
	}

	private void getBackupDirectory() {
		String[] folders = MyFile.getFirstChildDirs(MyConstant.Backup_Path);
		mFolders = new ArrayList<String>();
		if (folders != null && folders.length > 0) {
			for (String str : folders) {
				// Each child folder name from the backup root is stored in its MyDateTime.toLong
				// form for display.
				mFolders.add(MyDateTime.toLong(str));
			}
			// ComparatorDate reverses the parsed values, so the largest one comes first: for
			// 20240102 and 20240101, compare returns a negative number and 20240102 sorts first.
			Collections.sort(mFolders, new ComparatorDate());
			mBackFiles.setEnabled(true);
			mComeBack.setEnabled(true);
		} else {
			mFolders.add("没有备份文件");
			mBackFiles.setEnabled(false);
			mComeBack.setEnabled(false);
		}
	}

	private final AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Turns the displayed entry back with MyDateTime.toShort to get the folder name that
			// the restore path is built from.
			mComebackDate = MyDateTime.toShort(mFolders.get(arg2));
			if (mComebackDate.equals("没有备份文件")) {
				MyMsg.info(mContext, "您还没有进行过数据备份");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	// 按日期从新到旧排序
	private static class ComparatorDate implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			// Each entry must convert through toShort to a string Long.parseLong accepts, or the
			// sort throws NumberFormatException.
			long date0 = Long.parseLong(MyDateTime.toShort((String) arg0));
			long date1 = Long.parseLong(MyDateTime.toShort((String) arg1));
			return Long.compare(date1, date0);
		}

	}

	/**
	 * 发送进度通知消息
	 */
	private void runMessage(String message) {
		// Posts what 0: the handler shows the progress dialog if it is hidden and sets its text to
		// the message.
		if (mHandler != null) {
			// 定义消息传递对象
			Bundle msgBundle = new Bundle();
			msgBundle.putString("msg", message);
			// 实例化消息
			Message msg = new Message();
			msg.setData(msgBundle);
			msg.what = 0;
			// 发送消息
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 备份或恢复结束后发送通知消息
	 */
	private void stopMessage(String message) {
		// Posts what 1: the handler dismisses the dialog and shows the message as an info prompt.
		if (mHandler != null) {
			// 定义消息传递对象
			Bundle msgBundle = new Bundle();
			msgBundle.putString("msg", message);
			// 实例化消息
			Message msg = new Message();
			msg.setData(msgBundle);
			msg.what = 1;
			// 发送消息
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 发送刷新Spinner消息
	 */
	private void reloadSpinner() {
		if (mHandler != null) {
			// 实例化消息
			Message msg = new Message();
			// Posts what 2 with no data; the handler rebuilds the spinner on the UI thread.
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity alive; if
	 * it has been collected, messages are ignored.
	 */
	private static final class MyHandler extends Handler {
		private WeakReference<BackupActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(BackupActivity myActivity) {
			refActivity = new WeakReference<BackupActivity>(myActivity);
			// One non-cancelable progress dialog is reused for every job; only the final
			// stopMessage dismisses it.
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BackupActivity myActivity = refActivity.get();
			if (myActivity != null) {
				switch (msg.what) {
				case 0:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage(msg.getData().getString("msg"));
					break;
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, msg.getData().getString("msg"));
					break;
				case 2:
					myActivity.initSpinner();
					break;
				}
			}
		}
	}

	private final class BackupThread implements Runnable {
		@Override
		public void run() {
			runMessage("开始备份数据...");
			Backup backup = new Backup();
			// Each backup writes into a new folder under the backup root, named from
			// MyDateTime.getNowShort().
			String path = MyConstant.Backup_Path + MyDateTime.getNowShort() + File.separator;
			if (!MyFile.isExistPath(path)) {
				MyFile.createDirectory(path);
			}
			runMessage("正在备份基本数据...");
			// The steps run in a fixed order, and any failing step ends the run with a failure
			// message; photos are the only step whose result is ignored.
			if (!backup.backupHPT(path)) {
				stopMessage("数据备份失败");
				return;
			}

			// 照片备份失败不中断
			runMessage("正在备份照片...");
			backup.backupPhoto(path);

			runMessage("正在备份日志...");
			if (!backup.backupLog(path)) {
				stopMessage("数据备份失败");
				return;
			}

			runMessage("正在备份数据字典...");
			if (!backup.backupDic(path)) {
				stopMessage("数据备份失败");
				return;
			}

			runMessage("正在备份站点字典...");
			if (!backup.backupStation(path)) {
				stopMessage("数据备份失败");
				return;
			}

			runMessage("正在备份地区字典...");
			if (!backup.backupRegion(path)) {
				stopMessage("数据备份失败");
				return;
			}
			// Posted before the success message; both go to the same handler queue, so the list is
			// rebuilt before the result prompt appears.
			reloadSpinner();
			stopMessage("数据备份成功");
		}
	}

	private final class ComebackThread implements Runnable {
		@Override
		public void run() {
			runMessage("开始恢复数据...");
			Backup backup = new Backup();
			// The folder comes from the spinner's current selection, read at the moment the thread
			// runs.
			String path = MyConstant.Backup_Path + mComebackDate + File.separator;
			if (!MyFile.isExistPath(path)) {
				MyFile.createDirectory(path);
			}
			runMessage("正在恢复基本数据...");
			if (!backup.recoverHPT(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			// 照片恢复失败不中断
			runMessage("正在恢复照片...");
			backup.recoverPhoto(path);

			runMessage("正在恢复日志...");
			if (!backup.recoverLog(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			runMessage("正在恢复数据字典...");
			if (!backup.recoverDic(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			runMessage("正在恢复站点字典...");
			if (!backup.recoverStation(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			runMessage("正在恢复地区字典...");
			if (!backup.recoverRegion(path)) {
				stopMessage("数据恢复失败");
				return;
			}
			stopMessage("数据恢复成功");
		}
	}
}
