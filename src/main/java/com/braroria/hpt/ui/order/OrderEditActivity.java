/*
 * Lets the user edit one train order. onCreate reads the order id from the launching intent, loads
 * the stored record into the form through the Order helper, and reuses the add-order layout with
 * an edit title. Tapping the station or start-time fields opens picker activities, whose results
 * come back through onActivityResult under three request codes. Save runs validate first; EditTask
 * then gathers the form on the UI thread, calls editOrderInfo off it, and reloads the form on
 * success. The Back button and the back key both go through exitView, which reports RESULT_OK to
 * the caller only after a successful save.
 */
package com.braroria.hpt.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.DateTimeHourActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyPinYin;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyHintEditText;

/**
 * 编辑车次信息
 */
public class OrderEditActivity extends Activity {
	private Context mContext; // 上下文对象
	private Order mObj;
	private Button mBack, mSave;
	private TextView mTitle;
	/**
	 * Set once a save succeeds and never cleared; exitView turns it into RESULT_OK so the caller
	 * can refresh.
	 */
	private boolean mIsResultRefresh = false;
	/**
	 * Start and end station IDs as loaded by initData. EditTask passes them with the new record,
	 * so editOrderInfo receives both the previous and the edited endpoints.
	 */
	private String mOrderId, mOldStartId, mOldEndId;
	private MyHintEditText mEdtOrder_Start_Name, mEdtOrder_End_Name;
	private EditText mEdtOrder_Start_Time, mEdtOrder_RunTime_Hour, mEdtOrder_RunTime_Minuter;
	private static final int REQ_CODE_START_STATION = 1;
	private static final int REQ_CODE_END_STATION = 2;
	private static final int REQ_CODE_START_TIME = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add);
		mObj = new Order();
		// 获取传递参数
		if (getIntent() != null && getIntent().hasExtra("id")) {
			// Without an "id" extra, mOrderId stays null and is still passed to getOrderDetail.
			mOrderId = getIntent().getExtras().getString("id");
		}
		mContext = this;
		// initView must run before initData, because initData writes into the fields that initView
		// looks up.
		initView();
		initData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here so the activity leaves through exitView and carries the refresh
		// result, instead of taking the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves its field unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_CODE_START_STATION:
				mEdtOrder_Start_Name.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_END_STATION:
				mEdtOrder_End_Name.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_START_TIME:
				// A picked value such as "08:30" is shown as "08点30分". EditTask strips the two
				// characters again, giving "0830".
				mEdtOrder_Start_Time.setText(data.getExtras().getString("date").replace(":", "点") + "分");
				break;
			default:
				break;
			}
		}
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 防止快速多次点击按钮
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			int vId = v.getId();
			if (vId == mBack.getId()) {
				exitView();
			} else if (vId == mSave.getId()) {
				if (validate()) {
					// A new task is made for each tap, because an AsyncTask instance can execute
					// only once.
					new EditTask().execute();
				}
			} else if (vId == mEdtOrder_Start_Name.getId()) {
				Intent intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_START_STATION);
			} else if (vId == mEdtOrder_End_Name.getId()) {
				Intent intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_END_STATION);
			} else if (vId == mEdtOrder_Start_Time.getId()) {
				startActivityForResult(new Intent(mContext, DateTimeHourActivity.class), REQ_CODE_START_TIME);
			}
		}
	};

	private void initView() {
		// 初始化标题栏控件
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mSave = (Button) findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_order_edit);
		mSave.setText(R.string.btn_title_save);
		mSave.setOnClickListener(mOnClickListener);
		// 页面控件ID
		mEdtOrder_Start_Name = (MyHintEditText) findViewById(R.id.edtStartName);
		mEdtOrder_End_Name = (MyHintEditText) findViewById(R.id.edtEndName);
		mEdtOrder_Start_Time = (EditText) findViewById(R.id.edtStartTime);
		mEdtOrder_RunTime_Hour = (EditText) findViewById(R.id.edtRunTimeHour);
		mEdtOrder_RunTime_Minuter = (EditText) findViewById(R.id.edtRunTimeMinuter);
		mEdtOrder_Start_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_End_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_Start_Time.setOnClickListener(mOnClickListener);
	}

	private void exitView() {
		setResult(mIsResultRefresh ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		finish();
	}

	/**
	 * 更新数据
	 */
	private void initData() {
		// Runs on the UI thread. It is called again after a successful save so the form shows the
		// record as stored. When no record comes back, the fields are left as they were.
		OrderInfo info = mObj.getOrderDetail(mOrderId);
		if (info != null) {
			this.mOldStartId = info.getOrder_Start_ID();
			this.mOldEndId = info.getOrder_End_ID();
			// Stations are shown as ID, a space, then the name. EditTask splits on that space to
			// recover the two parts.
			mEdtOrder_Start_Name.setText(info.getOrder_Start_ID() + " " + info.getOrder_Start_Name());
			mEdtOrder_End_Name.setText(info.getOrder_End_ID() + " " + info.getOrder_End_Name());
			mEdtOrder_Start_Time.setText(TextFormat.getStartTime(info.getOrder_Start_Time()));
			// The stored run length holds hours and minutes separated by a dot, which are split
			// here into the two fields.
			mEdtOrder_RunTime_Hour.setText(MyText.getBeforeStr(info.getRunTimeLen(), "."));
			mEdtOrder_RunTime_Minuter.setText(MyText.getAfterStr(info.getRunTimeLen(), "."));
		}
	}

	/**
	 * 表单校验
	 */
	private boolean validate() {
		// Checks stop at the first failure, so only one message is shown. The order is start time,
		// hours, minutes, then the non-zero total. For example, hours "0" with minutes "0" pass
		// the range checks but fail the last one.
		boolean bRet = true;
		String strErr = "";
		if (MyText.strIsNullOrEmpty(mEdtOrder_Start_Time.getText().toString())) {
			bRet = false;
			strErr = "请选择始发时间";
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Hour.getText().toString())) {
			bRet = false;
			strErr = "请选择运行时长-小时";
		} else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) < 0) {
			bRet = false;
			strErr = "运行时长-小时范围为0~999";
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Minuter.getText().toString())) {
			bRet = false;
			strErr = "请选择运行时长-分钟";
		} else if (Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) < 0 || Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) > 59) {
			bRet = false;
			strErr = "运行时长-分钟范围为0~59";
		} else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) == 0 && Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) == 0) {
			bRet = false;
			strErr = "运行时长-小时与分钟不能全部为0";
		}
		if (!bRet) {
			MyMsg.toastS(strErr);
		}
		return bRet;
	}

	/**
	 * 保存车次信息
	 */
	private final class EditTask extends AsyncTask<Void, Void, Void> {
		private MyProgressDlg progress = null;
		private OrderInfo info = null;
		private boolean resultEdit = false;

		public EditTask() {
			progress = new MyProgressDlg(mContext, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在保存信息...");
			progress.show();
			// The form is read here because onPreExecute runs on the UI thread, while
			// doInBackground must not touch views.
			String startId = MyText.getBeforeSpaceStr(mEdtOrder_Start_Name.getText().toString());
			String startName = MyText.getAfterSpaceStr(mEdtOrder_Start_Name.getText().toString());
			// The uppercased pinyin initials of each station name are stored alongside the name.
			String startNamePY = MyPinYin.ToFirstPinYin(startName).toUpperCase();
			String endId = MyText.getBeforeSpaceStr(mEdtOrder_End_Name.getText().toString());
			String endName = MyText.getAfterSpaceStr(mEdtOrder_End_Name.getText().toString());
			String endNamePY = MyPinYin.ToFirstPinYin(endName).toUpperCase();
			String startTime = mEdtOrder_Start_Time.getText().toString().replace("点", "").replace("分", "");
			// parseInt drops leading zeros, so hours "05" and minutes "07" give "5.7".
			String runTime = Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) + "." + Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString());
			// 组装修改后的车次信息
			info = new OrderInfo();
			info.setOrderId(mOrderId);
			info.setOrder_Start_ID(startId);
			info.setOrder_Start_Name(startName);
			info.setOrder_Start_PY(startNamePY);
			info.setOrder_End_ID(endId);
			info.setOrder_End_Name(endName);
			info.setOrder_End_PY(endNamePY);
			info.setOrder_Start_Time(startTime);
			info.setRunTimeLen(runTime);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This is the only step run off the UI thread. Its result is kept in resultEdit for
			// onPostExecute.
			resultEdit = mObj.editOrderInfo(info, mOldStartId, mOldEndId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog closes first. The message from mObj is then shown whether the save
			// succeeded or failed.
			progress.close();
			progress = null;
			info = null;
			if (resultEdit) {
				mIsResultRefresh = true;
				initData();
			}
			MyMsg.toastS(mObj.getMsg());
		}
	}
}
