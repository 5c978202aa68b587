/*
 * Form for adding one train run record. Start and end stations come from a station dictionary
 * screen and the start time from an hour picker; the run duration is typed as hours and minutes.
 * Save runs `validate` and then `AddTask`, which builds an `OrderInfo` from the fields on the UI
 * thread and stores it through `Order` in the background. After each successful save the form is
 * reset for another entry and the user may jump to adding stops for that record. On exit the
 * caller receives `RESULT_OK` if anything was saved, along with the number of saves in "rownum".
 */
package com.braroria.hpt.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyPinYin;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;

/**
 * 添加-运行时刻
 */
public class OrderAddActivity extends Activity {
	/**
	 * Request codes let `onActivityResult` tell which picker returned and which field to fill.
	 */
	private static final int REQ_CODE_START_STATION = 1;
	private static final int REQ_CODE_END_STATION = 2;
	private static final int REQ_CODE_START_TIME = 3;
	private Button mBack, mSave;
	private TextView mTitle;
	private EditText mEdtOrder_Start_Name, mEdtOrder_End_Name, mEdtOrder_Start_Time, mEdtOrder_RunTime_Hour, mEdtOrder_RunTime_Minuter;
	private Order mObj;
	private Context mContext;
	/**
	 * Becomes true after the first successful save and never resets. `exitView` uses it to choose
	 * between `RESULT_OK` and `RESULT_CANCELED`.
	 */
	private boolean mIsResultRefresh = false;
	/**
	 * Counts successful saves during this visit and is returned to the caller as "rownum".
	 */
	private int mAddCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add);

		mObj = new Order();
		mContext = this;
		initView();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is routed through `exitView` so the result code and count are set even when the
		// screen is left by the hardware key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a non-OK code and leaves the field unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_CODE_START_STATION:
				// `AddTask` later passes this text to `getBeforeSpaceStr` and `getAfterSpaceStr`
				// to get the station id and the station name.
				mEdtOrder_Start_Name.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_END_STATION:
				mEdtOrder_End_Name.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_START_TIME:
				// The picker's "date" value has its colon replaced by 点 and gets 分 appended, so
				// "08:30" shows as "08点30分". `AddTask` strips both back out, giving "0830".
				mEdtOrder_Start_Time.setText(data.getExtras().getString("date").replace(":", "点") + "分");
				break;
			}
		}
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mSave = (Button) findViewById(R.id.btnMore);

		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_order_add);
		mSave.setText(R.string.btn_title_save);
		mSave.setOnClickListener(mOnClickListener);

		mEdtOrder_Start_Name = (EditText) findViewById(R.id.edtStartName);
		mEdtOrder_End_Name = (EditText) findViewById(R.id.edtEndName);
		mEdtOrder_Start_Time = (EditText) findViewById(R.id.edtStartTime);
		mEdtOrder_RunTime_Hour = (EditText) findViewById(R.id.edtRunTimeHour);
		mEdtOrder_RunTime_Minuter = (EditText) findViewById(R.id.edtRunTimeMinuter);

		mEdtOrder_Start_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_End_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_Start_Time.setOnClickListener(mOnClickListener);

		/**
		 * initial value
		 */
		mEdtOrder_RunTime_Hour.setText("0");
		// Both duration fields start at zero so the empty checks pass by default. The final check
		// still requires at least one of them to be non-zero.
		mEdtOrder_RunTime_Minuter.setText("0");
	}

	private void exitView() {
		Intent intent = new Intent();
		intent.putExtra("rownum", mAddCount);
		setResult(mIsResultRefresh ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure, whose message is toasted. Hours must be
	 * at least 0 and minutes from 0 to 59, and they may not both be zero: 0 h 0 min is rejected,
	 * while 0 h 45 min passes.
	 */
	private boolean validate() {
		boolean validate = true;
		String msg = "";

		if (MyText.strIsNullOrEmpty(mEdtOrder_Start_Name.getText().toString())) {
			msg = "请选择始发站";
			validate = false;
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_End_Name.getText().toString())) {
			msg = "请选择终点站";
			validate = false;
		} else if (mEdtOrder_Start_Name.getText().toString().equals(mEdtOrder_End_Name.getText().toString())) {
			msg = "始发站不能与终点站相同";
			validate = false;
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_Start_Time.getText().toString())) {
			msg = "请选择始发时间";
			validate = false;
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Hour.getText().toString())) {
			msg = "请选择运行时长-小时";
			validate = false;
		} else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) < 0) {
			msg = "运行时长-小时范围为0~999";
			validate = false;
		} else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Minuter.getText().toString())) {
			msg = "请选择运行时长-分钟";
			validate = false;
		} else if (
					(Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) < 0) 
				||	(Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) > 59)) {
			msg = "运行时长-分钟范围为0~59";
			validate = false;
		} else if (
				(Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) == 0)
			&&	(Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) == 0)) {
			msg = "运行时长-小时与分钟不能全部为0";
			validate = false;
		}

		if (!validate) {
			MyMsg.toastS(msg);
		}

		return validate;
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks that `MyClickUtils.isFastDoubleClick` flags are dropped entirely, for every
			// view sharing this listener.
			if (!MyClickUtils.isFastDoubleClick()) {
				int id = v.getId();

				if (id == mBack.getId()) {
					exitView();
				} else if (id == mSave.getId()) {
					if (validate()) {
						new AddTask().execute();
					}
				} else if (id == mEdtOrder_Start_Name.getId()) {
					// Both station fields open the same picker; only the request code differs.
					Intent intent = new Intent(mContext, StationDicListActivity.class);
					startActivityForResult(intent, REQ_CODE_START_STATION);
				} else if (id == mEdtOrder_End_Name.getId()) {
					Intent intent = new Intent(mContext, StationDicListActivity.class);
					startActivityForResult(intent, REQ_CODE_END_STATION);
				} else if (id == mEdtOrder_Start_Time.getId()) {
					Intent intent = new Intent(mContext, DateTimeHourActivity.class);
					startActivityForResult(intent, REQ_CODE_START_TIME);
				}
			}
		}
	};

	private final class AddTask extends AsyncTask<Void, Void, Void> {
		private MyProgressDlg progress = null;
		private OrderInfo info = null;
		private boolean resultAdd = false;

		public AddTask() {
			progress = new MyProgressDlg(mContext, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在保存信息...");
			progress.show();

			// Field values are read here because `onPreExecute` runs on the UI thread, and views
			// must not be touched from `doInBackground`.
			String startId = MyText.getBeforeSpaceStr(mEdtOrder_Start_Name.getText().toString());
			String startName = MyText.getAfterSpaceStr(mEdtOrder_Start_Name.getText().toString());
			String startPY = MyPinYin.ToFirstPinYin(startName).toUpperCase(); // 始发站拼音
			String endId = MyText.getBeforeSpaceStr(mEdtOrder_End_Name.getText().toString());
			String endName = MyText.getAfterSpaceStr(mEdtOrder_End_Name.getText().toString());
			String endPY = MyPinYin.ToFirstPinYin(endName).toUpperCase(); // 终点站拼音
			String startTime = mEdtOrder_Start_Time.getText().toString().replace("点", "").replace("分", "");
			// `parseInt` drops leading zeros before joining the parts: 2 h 05 min gives "2.5",
			// while 2 h 50 min gives "2.50".
			String runTime = Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) + "." + Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString());

			info = new OrderInfo();
			info.setOrderId(mObj.getOrderId());//列车车次ID 
			info.setOrder_Start_ID(startId);//始发站ID
			info.setOrder_Start_Name(startName);//始发站名称
			info.setOrder_Start_PY(startPY);//始发站拼音（首字母）
			info.setOrder_End_ID(endId);//终点站ID
			info.setOrder_End_Name(endName);//终点站名称
			info.setOrder_End_PY(endPY);//终点站拼音（首字母）
			info.setOrder_Start_Time(startTime);//始发时间
			info.setRunTimeLen(runTime);//运行时长（小时.分钟）
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only the database write runs in the background. `info` was fully built in
			// `onPreExecute`.
			resultAdd = mObj.addOrderInfo(info);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.close();
			progress = null;

			if (resultAdd) {
				mIsResultRefresh = true;
				mAddCount++;
				// The id and label are copied into finals because the dialog callback runs after
				// `info` is set to null below. For stations A and B the label is "[A-B]".
				final String id = info.getOrderId();
				final String name = "[" + info.getOrder_Start_Name() + "-" + info.getOrder_End_Name() + "]";
				mEdtOrder_Start_Name.setText(R.string.lab_empty);
				mEdtOrder_End_Name.setText(R.string.lab_empty);
				mEdtOrder_Start_Time.setText(R.string.lab_empty);
				mEdtOrder_RunTime_Hour.setText("0");
				mEdtOrder_RunTime_Minuter.setText("0");
				MyMsg.confirm(mContext, "需要为该班次添加途经站点吗？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, StationAddActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("name", name);
						startActivity(intent);
					}
				}, null, "不，稍后再说", "是，现在添加");
			}

			// `mObj.getMsg()` is toasted after both success and failure.
			MyMsg.toastS(mObj.getMsg());
			info = null;
		}

	}

}
