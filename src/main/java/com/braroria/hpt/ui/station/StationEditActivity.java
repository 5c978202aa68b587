/*
 * Edits an existing station record. The station id comes from the launch intent, initData loads
 * that record's route and run time into the form, and the order id and order text come from the
 * same intent. Tapping the order or station field opens a picker activity, and onActivityResult
 * writes its choice into the form; every change to the order id reloads the order list in the
 * sliding drawer. Save runs validate and then an EditTask, which builds a StationInfo on the UI
 * thread, writes it through Station.editRouteInfo on a worker thread and reloads the form on
 * success. Leaving reports RESULT_OK to the caller only if some save succeeded.
 */
package com.braroria.hpt.ui.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.OrderDicListActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.model.StationInfo;
import com.braroria.hpt.ui.order.OrderSlidingListAdapter;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyPinYin;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyHintEditText;

import java.util.List;
import java.util.Map;

public class StationEditActivity extends Activity {
	
	private static final int REQ_CODE_ORDER = 1; // 选择班次的请求码
	private static final int REQ_CODE_STATION = 2; // 选择站点的请求码
	
	private Context mContext;
	private Station mStationObj;
	private Order mOrderObj;
	/**
	 * Set once any save succeeds and never cleared, so exitView returns RESULT_OK after at least
	 * one successful save, even if later saves fail.
	 */
	private boolean mIsResultRefresh = false;
	
	private String mStationId;
	/**
	 * Route id as last read by initData; it is passed to editRouteInfo together with the new
	 * values and is re-read after each successful save.
	 */
	private String mOldRouteId;
	
	private Button mBack;
	private TextView mTitle;
	private Button mSave;

	private EditText mEdtOrderId;
	private MyHintEditText mEdtOrderName;
	private MyHintEditText mEdtStationName;
	private EditText mEdtOrder_RunTime_Hour; // 运行时长-小时
	private EditText mEdtOrder_RunTime_Minuter; // 运行时长-分钟
	private SlidingDrawer mDrawer;
	private Button mDrawerHandle;
	private ScrollView mContent;

	private ListView mListView;
	private List<Map<String, String>> mListViewData;
	private OrderSlidingListAdapter mListViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_station_add);
		mStationObj = new Station();
		mOrderObj = new Order();
		mContext = this;
        
		// Without a stationId extra, mStationId stays null and the order fields below are left for
		// the user to pick.
		if (getIntent() != null) {
			if (getIntent().hasExtra("stationId")) {
				mStationId = getIntent().getExtras().getString("stationId");
			}
        }
		
		initView();
    	initData();
    	
    	
    	if (!MyText.strIsNullOrEmpty(mStationId)) {
			// Setting the order id fires mOrderIdTextWatcher, which loads the drawer list, so this
			// must come after initView attaches the watcher and finds mListView.
			mEdtOrderId.setText(getIntent().getExtras().getString("orderId"));
			mEdtOrderName.setText(getIntent().getExtras().getString("orderInfo"));
			
			mDrawerHandle.setText(mEdtOrderName.getText() + " 行程");
			
			mEdtOrderName.setIsDetail(true);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		//后退键
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			result = true;
			this.exitView();
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the form untouched, because data is read only on RESULT_OK.
        if (Activity.RESULT_OK == resultCode) {
        	switch (requestCode) {
				case REQ_CODE_ORDER:
					// The order picker returns one string holding an id and a name separated by a
					// space. The part before the space goes to the id field, which reloads the
					// drawer list through the watcher, and the part after goes to the name field.
					String value = data.getExtras().getString("value");
					mEdtOrderId.setText(MyText.getBeforeSpaceStr(value));
					mEdtOrderName.setText(MyText.getAfterSpaceStr(value));
					mDrawerHandle.setText(mEdtOrderName.getText() + " 行程");
					break;
				case REQ_CODE_STATION:
					// The station value is stored whole; EditTask later splits it at the space
					// into route id and route name, matching the "id name" form that initData
					// writes.
					mEdtStationName.setText(data.getExtras().getString("value"));
					break;

				default:
					break;
			}
        }
    }
	
	private void initView() {
		mBack = (Button) this.findViewById(R.id.btnBack);
    	mTitle = (TextView) this.findViewById(R.id.tvTitle);
    	mSave = (Button) this.findViewById(R.id.btnMore);

    	// 设置隶属关系
    	mBack.setOnClickListener(mOnClickListener);

    	// 设置显示内容
    	mTitle.setText(R.string.title_activity_station_edit);
    	mSave.setText(R.string.btn_title_save);

    	// 注册响应事件
    	mSave.setOnClickListener(mOnClickListener);
    	
    	mEdtOrderId = (EditText) this.findViewById(R.id.edtOrderId);
    	mEdtOrderName = (MyHintEditText) this.findViewById(R.id.edtOrderName);
    	mEdtStationName = (MyHintEditText) this.findViewById(R.id.edtStationName);
    	mEdtOrder_RunTime_Hour = (EditText) this.findViewById(R.id.edtRunTimeHour);
    	mEdtOrder_RunTime_Minuter = (EditText) this.findViewById(R.id.edtRunTimeMinuter);
 
    	// The watcher is attached before any text is set, so both the initial order id and later
    	// ones trigger loadListView.
    	mEdtOrderId.addTextChangedListener(mOrderIdTextWatcher);
    	mEdtOrderName.setOnClickListener(mOnClickListener);
    	mEdtStationName.setOnClickListener(mOnClickListener);

		mListView = (ListView) this.findViewById(R.id.listView);
		mListView.setFastScrollEnabled(false);

		mDrawer = (SlidingDrawer) this.findViewById(R.id.sdContent);
		mDrawerHandle = (Button) this.findViewById(R.id.btnDrawerHandle);
		mContent = (ScrollView) this.findViewById(R.id.svInfo);
		
		mDrawer.setOnDrawerOpenListener(mDrawerOpenListener);
		mDrawer.setOnDrawerCloseListener(mDrawerCloseListener);
		
		mDrawerHandle.setText("请选择班次");
		
		mContent.smoothScrollTo(0, 20);
    }
	
	/**
	 * 退出界面
	 */
	private void exitView() {
		int resultCode = mIsResultRefresh ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		setResult(resultCode, null);
		finish();
	}
	
	private void initData() {
		// When a record is found, the station field becomes the route id and route name joined by
		// a space, and the stored run time is split at the dot into hour and minute, e.g. "2.5"
		// gives hour "2" and minute "5". When none is found, the form is left as it is.
		StationInfo entity = mStationObj.getRouteDetail(mStationId);
		
		if (entity != null) {
			mEdtStationName.setText(entity.getRouteId() + " " + entity.getRouteName());
			mOldRouteId = entity.getRouteId();
			mEdtOrder_RunTime_Hour.setText(MyText.getBeforeStr(entity.getRunTimeLen(), "."));
			mEdtOrder_RunTime_Minuter.setText(MyText.getAfterStr(entity.getRunTimeLen(), "."));
		}
	}
	
	/**
     * 个性化字段数据合法性验证
     */
    private boolean validate() {
    	boolean result = true;
    	String message = "";

    	// Checks run in order, and the first one that fails sets the toast text. Each parseInt
    	// runs only after the emptiness check on the same field has passed.
    	if (MyText.strIsNullOrEmpty(mEdtOrderName.getText().toString())) {
			result = false;
			message = "请选择班次";
		}
		else if (MyText.strIsNullOrEmpty(mEdtStationName.getText().toString())) {
			result = false;
			message = "请选择站点";
		}
		else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Hour.getText().toString())) {
			result = false;
			message = "请选择运行时长-小时";
		}
		else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) < 0) {
			result = false;
			message = "运行时长-小时范围为0~999";
		}
		else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Minuter.getText().toString())) {
			result = false;
			message = "请选择运行时长-分钟";
		}
		else if (Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) < 0 || Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) > 59){
			result = false;
			message = "运行时长-分钟范围为0~59";
		}
		else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) == 0 && Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString()) == 0) {
			result = false;
			message = "运行时长-小时与分钟不能全部为0";
		}
    	
    	if (!result) {
    		MyMsg.toastS(message);
		}
    	
    	return result;
    }
    
    /**
     * 初始化列表
     */
    private void loadListView() {
		// Each call rebuilds the data and the adapter from the current order id text, replacing
		// the previous adapter.
		mListViewData = mOrderObj.getOrderListDetail(mEdtOrderId.getText().toString());
		
		mListViewAdapter = new OrderSlidingListAdapter(mContext, mListViewData);
		
		mListView.setAdapter(mListViewAdapter);
	}
    
    /*
     * 事件监听相关方法
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks arriving too soon after the previous one are dropped, so one tap cannot start
			// two saves or open two pickers.
			if (!MyClickUtils.isFastDoubleClick()) { //防止快速点击，触发多次单击事件

				int id = v.getId();
				if (id == mBack.getId()) {
					exitView(); //退出
				}
				else if (id == mSave.getId()) {

					if (validate()) {
						// A new task is created for each save, since an AsyncTask instance can be
						// executed only once.
						new EditTask().execute();
					}
				}
				else if (id == mEdtOrderName.getId()) {
					Intent intent = new Intent(mContext, OrderDicListActivity.class);
					startActivityForResult(intent, REQ_CODE_ORDER);
				}
				else if (id == mEdtStationName.getId()) {
					Intent intent = new Intent(mContext, StationDicListActivity.class);
					startActivityForResult(intent, REQ_CODE_STATION);  
				}
			}
		}
    };
    
    private final TextWatcher mOrderIdTextWatcher = new TextWatcher() {
		
    	@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		// Runs on every change, including programmatic setText calls, so each assignment of
    		// the order id re-queries the order list.
    		loadListView();
    	}
    	
    	@Override
    	public void afterTextChanged(Editable s) {
    	}
    };
    
    private final SlidingDrawer.OnDrawerOpenListener mDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			// The form is hidden while the drawer covers it.
			mContent.setVisibility(View.INVISIBLE);
		}
	};
	
	private final SlidingDrawer.OnDrawerCloseListener mDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			// The list is reset to its first row so the next opening starts at the top.
			mListView.setSelectionFromTop(0, 0);
			mContent.setVisibility(View.VISIBLE);
		}
	};
	
	/**
     * 编辑任务类
     *
     */
    private final class EditTask extends AsyncTask<Void, Void, Void> {

    	private MyProgressDlg progress = null;
    	private StationInfo info = null;
    	private boolean resultEdit = false;
    	public EditTask() {
			// The dialog is created in the constructor, which runs on the UI thread inside the
			// click handler.
			progress = new MyProgressDlg(mContext, "");
		}

    	@Override
		protected void onPreExecute() {
    		progress.setMessage("正在保存信息...");
			progress.show();
    		
    		// The form is read here on the UI thread, before doInBackground, because views must
    		// not be touched from the worker thread.
    		String orderId = mEdtOrderId.getText().toString();
    		String routeId = MyText.getBeforeSpaceStr(mEdtStationName.getText().toString());
    		String routeName = MyText.getAfterSpaceStr(mEdtStationName.getText().toString());
    		// Stores MyPinYin.ToFirstPinYin of the route name, upper-cased, next to the name
    		// itself.
    		String routeName_PY = MyPinYin.ToFirstPinYin(routeName).toUpperCase();
    		// Hours and minutes pass through parseInt, which drops leading zeros: "02" and "05"
    		// give "2.5", and initData later splits this back into "2" and "5".
    		String runTimeLen = Integer.parseInt(mEdtOrder_RunTime_Hour.getText().toString()) + "." + Integer.parseInt(mEdtOrder_RunTime_Minuter.getText().toString());
    		
    		info = new StationInfo();
    		info.setId(mStationId);
    		info.setOrderId(orderId);
    		info.setRouteId(routeId);
    		info.setRouteName(routeName);
    		info.setRouteName_PY(routeName_PY);
    		info.setRunTimeLen(runTimeLen);
		}
    	
    	@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread; the old route id is sent along with the new info.
			resultEdit = mStationObj.editRouteInfo(info, mOldRouteId);
			
			return null;
		}
    	
    	// 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
    	@Override
    	protected void onPostExecute(Void result) {
    		progress.close();
    		progress = null;
    		
    		if (resultEdit) {
    			mIsResultRefresh = true;
    			// Setting the same text again fires the watcher, so the drawer list reloads after
    			// the save. initData then re-reads the record and updates mOldRouteId, so the next
    			// save sends the new route id.
    			mEdtOrderId.setText(mEdtOrderId.getText());
				initData();
    		}
    		
    		info = null;
    		
    		// The message from mStationObj is shown whether or not the save succeeded.
    		MyMsg.toastS(mStationObj.getMsg());
    	}
    }
}
