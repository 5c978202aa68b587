/*
 * Shows a confirm-then-run screen for one network operation, picked by the int "type" intent
 * extra. initData sets the title and prompt, then creates a ComHandler and a COM client that
 * reports back through that handler. Pressing Continue calls the matching COM method. COM's
 * messages then rewrite the prompt and switch between the Continue/Cancel row, the progress bar
 * and the Finish row. When the screen closes, the caller gets RESULT_OK, with a "rownum" extra
 * from Finish, only after a success message has arrived.
 */
package com.braroria.hpt.ui.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.net.com.COM;
import com.braroria.hpt.net.webservice.CallWebservice;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MySharedPreferences;

import java.lang.ref.WeakReference;

public class COMActivity extends Activity {

	//设备激活
	public static final int ACTIVE_DEVICE = 1;
	//同步时间
	public static final int SYNC_TIME = 2;
	//上传班次
	public static final int UPLOAD_ORDER = 3;
	//批量上传班次
	public static final int BATCH_UPLOAD_ORDER = 4;
	//上传途经站点
	public static final int UPLOAD_STATION = 5;
	//批量上传途经站点
	public static final int BATCH_UPLOAD_STATION = 6;
	//上传乘客信息
	public static final int UPLOAD_PASSENGER = 7;
	//批量上传乘客信息
	public static final int BATCH_UPLOAD_PASSENGER = 8;
	//更新站点字典
	public static final int UPDATE_STATION_DIC = 9;

	// 控件
	private Button mContinue = null;
	private Button mCancel = null;
	private Button mFinish = null;
	
	private TextView mTitle = null;
	private TextView mMessage = null;
	
	private ProgressBar progressBarCom = null;
	private LinearLayout mLayoutFinish = null;
	private LinearLayout mLayoutConfirm = null;

	/**
	 * Holds one of the constants 1 to 9 read from the "type" extra. Any other value leaves the
	 * default title and prompt in place, and Continue then does nothing.
	 */
	private int operateType = 0;
	/**
	 * Set true only by a STATUS_SUCCESS message and false by STATUS_FAIL. The Finish button uses
	 * it to pick RESULT_OK or RESULT_CANCELED.
	 */
	private boolean operateRet = false;
	private COM comClient = null;
	private ComHandler comHandler = null;
	/**
	 * Reset to 0 in initData and overwritten from the success message's "rownum". With a success
	 * carrying rownum 3, Finish returns an Intent whose "rownum" is 3.
	 */
	private int uploadRownum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_com);
		initView();
		initData();
	}

	/**
	 * 监听按键，屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back means the screen closes only through Cancel, Finish or the date-settings
		// path, so a running operation cannot be abandoned with the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//点击事件
	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel gives RESULT_CANCELED even after a successful sync, which replaces the result
			// that comFinish set.
			if (id == mCancel.getId()){
				//返回RESULT_CANCELED
				setResult(RESULT_CANCELED);
				finish();
			}else if (id == mFinish.getId()){
				//返回RESULT_OK或RESULT_CANCELED
				if (operateRet) {
					Intent data = new Intent();
					data.putExtra("rownum", uploadRownum);
					setResult(RESULT_OK, data);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
			}
			if (id == mContinue.getId()){
				//点击确认
				switch (operateType) {
				case 1:
					//激活
					comClient.activeDevice();
					break;
				case SYNC_TIME:
					//时间校准
					if(mContinue.getText().toString().trim().equals("设置时间")){
						//打开系统设置-时间日期
						startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
						finish();
					}else{
						//执行校时
						comClient.syncDateTime();
					}
					break;
				case UPLOAD_ORDER:
					//上传班次
					comClient.uploadOrder(getIntent().getExtras().getString("key"));
					break;
				case BATCH_UPLOAD_ORDER:
					//批量上传班次
					comClient.batchUploadOrder();
					break;
				case UPLOAD_STATION:
					//上传班次站点
					comClient.uploadOrder(getIntent().getExtras().getString("key"));
					break;
				case BATCH_UPLOAD_STATION:
					//批量上传班次站点
					comClient.batchUploadOrder();
					break;
				case UPLOAD_PASSENGER:
					//上传乘客信息
					comClient.uploadPassenger(getIntent().getExtras().getString("key"));
					break;
				case BATCH_UPLOAD_PASSENGER:
					//批量上传乘客信息
					comClient.batchUploadPassenger();
					break;
				case UPDATE_STATION_DIC:
					//更新站点字典
					comClient.updateStationDic();
					break;
				default:
					break;
				}
			}
		}
	};

	private void initView() {
		//操作按钮-确认|取消|完成
		mContinue = (Button) findViewById(R.id.buttonContinue);
		mCancel = (Button) findViewById(R.id.buttonCancel);
		mFinish = (Button) findViewById(R.id.buttonFinish);
		
		mContinue.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);
		mFinish.setOnClickListener(mOnClickListener);

		//提示标题和内容
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		mMessage = (TextView) findViewById(R.id.textViewMessage);
		// Lets links inside the HTML that the handler places in the message be tapped.
		mMessage.setMovementMethod(LinkMovementMethod.getInstance());
		
		//进度控件
		progressBarCom = (ProgressBar) findViewById(R.id.progressBarCom);
		progressBarCom.setVisibility(View.GONE);
		
		mLayoutFinish = (LinearLayout) findViewById(R.id.linearLayoutFinish);
		mLayoutConfirm = (LinearLayout) findViewById(R.id.linearLayoutConfirm);
		// Starting layout: only the Continue/Cancel row is visible, with no progress and no Finish
		// row.
		mLayoutFinish.setVisibility(View.GONE);
		mLayoutConfirm.setVisibility(View.VISIBLE);

	}

	private void initData() {
		//传递过来的参数
		Intent data = getIntent();
		// getInt returns 0 when "type" is absent, which lands in the default branch below.
		operateType = data.getExtras().getInt("type");
		uploadRownum = 0;
		
		// Used only in the batch prompts, and falls back to "5" when the preference is unset, for
		// example "(每次最多上传5条)".
		String limit = MySharedPreferences.getString("upload_limit", "5");
		
		//根据参数设定提示信息
		switch (operateType) {
		case 1:	// 激活设备
			mTitle.setText("设备激活");
			mMessage.setText("确定要激活设备吗？");
			break;
		case SYNC_TIME:	// 时间校准
			mTitle.setText("时间校准");
			mMessage.setText("确定要校准时间吗？");
			break;
		case UPLOAD_ORDER:	// 上传班次
			mTitle.setText("班次信息上传");
			mMessage.setText("确定要上传班次信息吗？");
			break;
		case BATCH_UPLOAD_ORDER:	// 批量上传班次
			mTitle.setText("班次信息批量上传");
			mMessage.setText("确定要上传班次信息吗？\n(每次最多上传"+limit+"条)");
			break;
		case UPLOAD_STATION:	// 上传站点
			mTitle.setText("途经站点信息上传");
			mMessage.setText("确定要上传途经站点信息吗？");
			break;
		case BATCH_UPLOAD_STATION:	// 批量上传站点
			mTitle.setText("途经站点信息批量上传");
			mMessage.setText("确定要上传途经站点信息吗？\n(每次最多上传"+limit+"条)");
			break;
		case UPLOAD_PASSENGER:	// 上传乘客
			mTitle.setText("乘客信息上传");
			mMessage.setText("确定要上传乘客信息吗？");
			break;
		case BATCH_UPLOAD_PASSENGER:	// 批量上传乘客
			mTitle.setText("乘客信息批量上传");
			mMessage.setText("确定要上传乘客信息吗？\n(每次最多上传"+limit+"条)");
			break;
		case UPDATE_STATION_DIC:	// 更新站点字典
			mTitle.setText("站点字典更新");
			mMessage.setText("确定要更新站点字典吗？");
			break;
		default:
			break;
		}
		
		//初始化handler和COM
		comHandler = new ComHandler(this);
		// The handler is built here on the UI thread, so it runs COM's messages on the main
		// looper, where touching views is allowed.
		comClient = new COM(comHandler);
	}

	/**
	 * Static, holding only a weak reference, so pending messages do not keep a closed activity
	 * alive. Messages that arrive after it has been collected are dropped by the null check.
	 */
	private static final class ComHandler extends Handler {
		private WeakReference<COMActivity> refActivity;

		public ComHandler(COMActivity myActivity) {
			refActivity = new WeakReference<COMActivity>(myActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			COMActivity myActivity = refActivity.get();
			if (myActivity != null) {
				switch (msg.what) {
				case CallWebservice.HANDLER_RUN:// 处理消息
					// RUN and STOP both replace the prompt with the HTML in the "msg" string.
					myActivity.mMessage.setText(Html.fromHtml(msg.getData().getString("msg")));
					break;
				case CallWebservice.HANDLER_STOP:// 更新内容（无进度）
					myActivity.mMessage.setText(Html.fromHtml(msg.getData().getString("msg")));
					break;
				case CallWebservice.HANDLER_CHANGE:// 更新状态（进度方式）
					//状态：-1处理失败   0处理中  1处理成功
					int status = msg.getData().getInt("state");
					switch (status) {
					case CallWebservice.STATUS_FAIL:// 处理失败
						// On failure the Finish row is shown and enabled, and operateRet stays
						// false, so Finish reports RESULT_CANCELED.
						myActivity.operateRet = false;
						myActivity.progressBarCom.setVisibility(View.GONE);	//进度隐藏
						myActivity.mLayoutConfirm.setVisibility(View.GONE);	//确认|取消隐藏
						myActivity.mLayoutFinish.setVisibility(View.VISIBLE);//完成操作显示
						myActivity.mFinish.setText("我知道了");
						myActivity.mFinish.setEnabled(true);
						break;
					case CallWebservice.STATUS_START:// 处理中
						myActivity.progressBarCom.setVisibility(View.VISIBLE);//进度显示
						myActivity.mLayoutConfirm.setVisibility(View.GONE);	//确认|取消隐藏
						myActivity.mLayoutFinish.setVisibility(View.VISIBLE);//完成操作显示
						myActivity.mFinish.setText("请稍后...");
						// Finish stays disabled while the work runs, and with Back also consumed,
						// the user cannot leave until a fail or success state arrives.
						myActivity.mFinish.setEnabled(false);
						break;
					case CallWebservice.STATUS_SUCCESS:// 处理成功
						// rownum is stored before comFinish, so it is already in place if the user
						// taps Finish straight away.
						myActivity.uploadRownum = msg.getData().getInt("rownum");
						myActivity.operateRet = true;
						myActivity.comFinish();
						break;

					default:
						break;
					}
					
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 通讯完成后
	 */
	private void comFinish() {
		// Sync keeps the confirm row but relabels it, turning Continue into the date-settings
		// shortcut and Cancel into "not now". Every other type shows the enabled Finish row. Only
		// activation and sync set RESULT_OK here, and the other types get their result when Finish
		// is tapped.
		progressBarCom.setVisibility(View.GONE);
		if (operateType != SYNC_TIME) {
			mLayoutConfirm.setVisibility(View.GONE);
			mLayoutFinish.setVisibility(View.VISIBLE);
			mFinish.setText("我知道了");
			mFinish.setEnabled(true);
		} else {
			mLayoutConfirm.setVisibility(View.VISIBLE);
			mLayoutFinish.setVisibility(View.GONE);
			mContinue.setText("设置时间");
			mContinue.setEnabled(true);
			mCancel.setText("暂不设置");
		}
		
		switch (operateType) {
		case ACTIVE_DEVICE:
			setResult(RESULT_OK);
			break;
		case SYNC_TIME:
			// Shows the device clock next to MyApp's ServerTime so the user can judge whether to
			// adjust the date by hand.
			String message = String.format("本设备时间:%s<br/><br/>服务器时间:%s",
					MyDateTime.getNowLong(true), MyDateTime.toLong(MyApp
							.getInstance().ServerTime));
			mMessage.setText(Html.fromHtml(message));
			setResult(RESULT_OK);
			break;

		default:
			break;
		}

	}
}
