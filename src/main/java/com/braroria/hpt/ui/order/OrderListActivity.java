/*
 * Shows a paged list of orders read through Order, with a reusable query dialog, a "more" popup
 * for query, batch upload and add, and a per-row context menu to view, upload, edit or delete.
 * Every list change goes through MyOnRefreshListener.onNoticeBindList, which starts the list's
 * progress indicator and hands MyListView a Bundle holding an operation flag and a row count.
 * onBindList then takes a flag and row count, sets mStartRowIndex, mPageSize and, for refresh or
 * query, mQuerySql, and refills mListViewData in place before notifying the adapter. Child screens
 * started for result either fill query fields or, through onActivityResult, trigger a reload with
 * the matching flag.
 */
package com.braroria.hpt.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.DateTimeHourActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班次管理 - 列表
 */
public class OrderListActivity extends Activity {

	private Context mContext;
	/**
	 * Always-true base clause, so query() can append every filter uniformly as " AND ...".
	 */
	private static final String mDefaultSql = "1=1";
	/**
	 * WHERE clause last built by query(); only the LIST_REFRESH and LIST_QUERY branches rebuild
	 * it, so load-more, add, edit, delete and upload reloads keep the current filter.
	 */
	private String mQuerySql;
	/**
	 * Shared by list loading and DeleteTask; its getMsg() supplies the toast shown after a delete.
	 */
	private Order mObj;

	private Button mBack, mMore;// 返回、更多按钮
	private TextView mTxtListMsg, mTitle;// 列表表头、标题

	private EditText mEdtOrder_Start_Name, mEdtOrder_End_Name, mEdtOrder_Station_Name, mEdtOrder_Start_Time_Min, mEdtOrder_Start_Time_Max;
	private RadioButton mQueryAll, mQueryNoUpload, mQueryUploaded;
	private View mQueryView;

	private MyListView mListView;
	/**
	 * The same list object is handed to the adapter, so onBindList clears and refills it in place
	 * rather than replacing it; each row is a map keyed by column names such as F_OrderId.
	 */
	private List<Map<String, String>> mListViewData;
	private MyListViewAdapter mListViewAdapter;
	private Handler mListViewRefreshHandler;
	private MyOnRefreshListener mListViewRefreshListener;
	/**
	 * Offset and row count passed to getOrderList; onBindList sets both per operation before each
	 * load.
	 */
	private int mStartRowIndex, mPageSize;

	/** 页面跳转与返回值解析 requestCode: 0返回编辑页面 1返回起点站 2返回终点站 3返回开行期间开始时间 4返回开行期间结束时间 5返回途经站点 */
	private static final int REQ_CODE_EDIT_INFO = 0, REQ_CODE_START_STATION = 1, REQ_CODE_END_STATION = 2, REQ_CODE_START_TIME_MIN = 3, REQ_CODE_START_TIME_MAX = 4, REQ_CODE_ROUTE_STATION = 5, REQ_CODE_ADD_INFO = 6, REQ_CODE_UPLOAD_ORDER = 7, REQ_CODE_BATCH_UPLOAD_ORDER = 8;
	/** 列表内容上下文菜单常量 */
	private static final int LIST_CONTEXT_MENU_DETAIL = Menu.FIRST, LIST_CONTEXT_MENU_UPLOAD = Menu.FIRST + 1, LIST_CONTEXT_MENU_EDIT = Menu.FIRST + 2, LIST_CONTEXT_MENU_DELETE = Menu.FIRST + 3;

	// 更多弹出菜单
	private OrderPopupMenu mMoreView;

	// 查询对话框
	private AlertDialog mAlertDlgQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		// mObj and mListViewData must exist before initView(), which gives the list to the
		// adapter.
		mObj = new Order();
		mListViewData = new ArrayList<Map<String, String>>();
		mContext = this;

		initView();
		// The first load uses LIST_REFRESH, which also clears the query fields and builds
		// mQuerySql from them.
		mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up through exitView(), so the caller receives RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键
			exitView();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens change nothing; request codes 1 to 5 only fill query fields, the
		// rest reload the list.
		if (Activity.RESULT_OK != resultCode)
			return;

		switch (requestCode) {
		case REQ_CODE_EDIT_INFO:
			mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_EDIT);
			break;
		case REQ_CODE_START_STATION:
			mEdtOrder_Start_Name.setText(data.getExtras().getString("value"));
			break;
		case REQ_CODE_END_STATION:
			mEdtOrder_End_Name.setText(data.getExtras().getString("value"));
			break;
		case REQ_CODE_START_TIME_MIN:
			// The picker's "date" value has ":" turned into "点" and "分" appended, so "08:30" is
			// shown as "08点30分"; query() strips both characters back out.
			mEdtOrder_Start_Time_Min.setText(data.getExtras().getString("date").replace(":", "点") + "分");
			break;
		case REQ_CODE_START_TIME_MAX:
			mEdtOrder_Start_Time_Max.setText(data.getExtras().getString("date").replace(":", "点") + "分");
			break;
		case REQ_CODE_ROUTE_STATION:
			mEdtOrder_Station_Name.setText(data.getExtras().getString("value"));
			break;
		case REQ_CODE_ADD_INFO: {
			// 新增后按当前查询条件重新加载列表，并包含新增的行数
			int addRownum = data.getIntExtra("rownum", 0);
			// A missing extra gives 0; the LIST_ADD branch adds this count to the rows already
			// shown, so the reload covers the new rows.
			mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_ADD, addRownum);
		}
			break;
		case REQ_CODE_UPLOAD_ORDER:
		case REQ_CODE_BATCH_UPLOAD_ORDER: {
			int uploadRownum = data.getIntExtra("rownum", 0);
			// Single and batch upload share one reload; the LIST_UPLOAD branch sizes it from the
			// rows already shown.
			mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
		}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 创建选项菜单
		menu.add("menu");
		// One placeholder item lets the options menu open at all; onMenuOpened shows the popup
		// instead.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Toggles the "more" popup; returning false keeps the system options menu from appearing.
		if (mMoreView.isShowing()) {
			// 菜单展开状态
			mMoreView.dismiss();
		} else {
			mMoreView.showPopupMenu();
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter-view position is reduced by one to index mListViewData for the header title
		// and upload state.
		int position = info.position - 1;
		String orderInfo = String.format("%s-%s", mListViewData.get(position).get("F_Order_Start_Name"), mListViewData.get(position).get("F_Order_End_Name"));
		// 是否已上传
		boolean isUpload = "1".equals(mListViewData.get(position).get("F_IsUpload"));

		menu.setHeaderTitle(orderInfo);
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DETAIL, Menu.NONE, "查看详情");
		// Upload is offered only while F_IsUpload is not "1".
		if (!isUpload) {
			menu.add(Menu.NONE, LIST_CONTEXT_MENU_UPLOAD, 1, "上传信息");
		}
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_EDIT, 2, "编辑信息");
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, 3, "删除信息");

		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取所点击列表控件的控件id
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Id and title come from the row's hidden and visible text views that getView filled; an
		// empty id ends handling with false.
		String id = ((TextView) info.targetView.findViewById(R.id.txtOrderId)).getText().toString();
		String orderInfo = ((TextView) info.targetView.findViewById(R.id.txtOrderInfo)).getText().toString();
		// 注意一旦获取到了控件id需要做非空判断
		if ((id == null) || (id.length() <= 0)) {
			return false;
		}

		Intent intent;
		switch (item.getItemId()) {
		case LIST_CONTEXT_MENU_DETAIL:
			intent = new Intent(mContext, OrderDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case LIST_CONTEXT_MENU_UPLOAD:
			intent = new Intent(mContext, COMActivity.class); // 跳转到通信处理界面
			intent.putExtra("type", COMActivity.UPLOAD_ORDER);
			intent.putExtra("key", id);
			startActivityForResult(intent, REQ_CODE_UPLOAD_ORDER);
			break;
		case LIST_CONTEXT_MENU_EDIT:
			intent = new Intent(mContext, OrderEditActivity.class);
			intent.putExtra("id", id);
			startActivityForResult(intent, REQ_CODE_EDIT_INFO);
			break;
		case LIST_CONTEXT_MENU_DELETE:
			MyMsg.confirm(mContext, "确定删除" + orderInfo + "的班次信息吗？(所属途经站点将一同删除)", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Deletion runs only after the user confirms, on a background task.
					new DeleteTask().execute(id);
				}
			});
			break;
		}

		return super.onContextItemSelected(item);
	}

	/** 初始化界面控件 */
	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mMore = (Button) findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_order_manage);
		mMore.setText(R.string.btn_title_more);
		mMore.setOnClickListener(mOnClickListener);
		// ListView相关设置
		mTxtListMsg = (TextView) findViewById(R.id.txtListMsg);
		mListView = (MyListView) findViewById(R.id.listView);
		// Created on the UI thread and given to the list view together with the adapter.
		mListViewRefreshHandler = new Handler();
		mListViewAdapter = new MyListViewAdapter(this, mListViewData);
		mListViewRefreshListener = new MyOnRefreshListener();

		// 为ListView注册一个子项创建上下文菜单
		registerForContextMenu(mListView);
		// 为ListView设置回调方法
		mListView.setAdapter(mListViewAdapter, mListViewRefreshHandler);
		mListView.setonRefreshListener(mListViewRefreshListener);
		// A plain tap opens the detail view; a long press opens the context menu registered above.
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		// 增加滚动条
		mListView.setFastScrollEnabled(true);

		// 查询界面相关设置
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_query, null);
		// 查询界面控件设置
		mEdtOrder_Start_Name = (EditText) mQueryView.findViewById(R.id.edtStartName);
		mEdtOrder_End_Name = (EditText) mQueryView.findViewById(R.id.edtEndName);
		mEdtOrder_Station_Name = (EditText) mQueryView.findViewById(R.id.edtStationName);
		mEdtOrder_Start_Time_Min = (EditText) mQueryView.findViewById(R.id.edtStartTimeMin);
		mEdtOrder_Start_Time_Max = (EditText) mQueryView.findViewById(R.id.edtStartTimeMax);
		mQueryAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
		mQueryNoUpload = (RadioButton) mQueryView.findViewById(R.id.rbtNoUpload);
		mQueryUploaded = (RadioButton) mQueryView.findViewById(R.id.rbtUploaded);

		// 为查询界面注册常用事件
		mEdtOrder_Start_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_End_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_Station_Name.setOnClickListener(mOnClickListener);
		mEdtOrder_Start_Time_Min.setOnClickListener(mOnClickListener);
		mEdtOrder_Start_Time_Max.setOnClickListener(mOnClickListener);

		// 创建并配置查询对话框
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle(R.string.lab_dialog_title_query);
		mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
		mAlertDlgQuery.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyMsg.controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton2(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 按查询条件重新加载列表
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_QUERY);
				// 关闭对话框
				MyMsg.controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton3(getString(R.string.btn_clear), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clear only resets the fields without reloading; the list keeps its old filter
				// until OK or a refresh.
				clearQuery();
				MyMsg.controlDialog(dialog, false);
			}
		});

		// 创建并配置"更多"对应的弹出菜单
		mMoreView = new OrderPopupMenu(mContext);
		// The popup is anchored to the "more" button and reports its clicks to
		// mPopupMenuClickListener.
		mMoreView.setView(mMore, mPopupMenuClickListener);
	}

	/** 界面关闭 */
	private void exitView() {
		// No data is returned; the caller only sees RESULT_OK.
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	/** 清空查询参数 */
	private void clearQuery() {
		// Resets every field to lab_empty and the upload filter to "all", the state a refresh
		// loads with.
		mEdtOrder_Start_Name.setText(R.string.lab_empty);
		mEdtOrder_End_Name.setText(R.string.lab_empty);
		mEdtOrder_Station_Name.setText(R.string.lab_empty);
		mEdtOrder_Start_Time_Min.setText(R.string.lab_empty);
		mEdtOrder_Start_Time_Max.setText(R.string.lab_empty);
		mQueryAll.setChecked(true);
	}

	/** 返回查询SQL */
	private String query() {
		// 获取起讫点字典选择值
		String startId = MyText.getBeforeSpaceStr(mEdtOrder_Start_Name.getText().toString());
		// The extracted leading part is matched against ID columns, not station names.
		String endId = MyText.getBeforeSpaceStr(mEdtOrder_End_Name.getText().toString());
		String stationId = MyText.getBeforeSpaceStr(mEdtOrder_Station_Name.getText().toString());
		// Stripping "点" and "分" turns "08点30分" into "0830", which is compared as text against
		// F_Order_Start_Time with >= and <=.
		String startTimeMin = mEdtOrder_Start_Time_Min.getText().toString().replace("点", "").replace("分", "");
		String startTimeMax = mEdtOrder_Start_Time_Max.getText().toString().replace("点", "").replace("分", "");
		// Reset to the base on each call so filters from earlier queries do not accumulate.
		mQuerySql = mDefaultSql;
		// 条件值中的单引号需转义，避免破坏SQL语句
		if (!MyText.strIsNullOrEmpty(startId)) {
			mQuerySql += " AND F_Order_Start_ID ='" + startId.replace("'", "''") + "'";
		}
		if (!MyText.strIsNullOrEmpty(endId)) {
			mQuerySql += " AND F_Order_End_ID ='" + endId.replace("'", "''") + "'";
		}
		if (!MyText.strIsNullOrEmpty(stationId)) {
			// The route-station filter keeps orders that have at least one T_RouteInfo row with
			// that station ID.
			mQuerySql += " AND F_OrderId IN (SELECT DISTINCT(T_RouteInfo.F_OrderId) FROM T_RouteInfo WHERE T_RouteInfo.F_RouteId='" + stationId.replace("'", "''") + "')";
		}
		// Both bounds give a closed range; a single bound gives a one-sided comparison; neither
		// adds nothing.
		if (!MyText.strIsNullOrEmpty(startTimeMin) && !MyText.strIsNullOrEmpty(startTimeMax)) {
			mQuerySql += " AND (F_Order_Start_Time >='" + startTimeMin.replace("'", "''") + "' AND F_Order_Start_Time <='" + startTimeMax.replace("'", "''") + "')";
		} else if (!MyText.strIsNullOrEmpty(startTimeMin)) {
			mQuerySql += " AND F_Order_Start_Time >='" + startTimeMin.replace("'", "''") + "'";
		} else if (!MyText.strIsNullOrEmpty(startTimeMax)) {
			mQuerySql += " AND F_Order_Start_Time <='" + startTimeMax.replace("'", "''") + "'";
		}

		// "All" still adds IS NOT NULL, so rows whose F_IsUpload is null are left out; if no radio
		// is checked, no upload filter is added.
		if (mQueryAll.isChecked()) {
			mQuerySql += " AND F_IsUpload IS NOT NULL";
		} else if (mQueryNoUpload.isChecked()) {
			mQuerySql += " AND F_IsUpload='0'";
		} else if (mQueryUploaded.isChecked()) {
			mQuerySql += " AND F_IsUpload='1'";
		}
		return mQuerySql;
	}

	/**
	 * Reads straight from the list it was given, so changes to mListViewData show after
	 * notifyDataSetChanged().
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_order, null);
			// 从layout文件中获取引用
			TextView txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
			TextView txtIsUpload = (TextView) view.findViewById(R.id.txtIsUpload);
			TextView txtOrderInfo = (TextView) view.findViewById(R.id.txtOrderInfo);
			TextView txtStartStation = (TextView) view.findViewById(R.id.txtStartStation);
			TextView txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
			TextView txtRunTime = (TextView) view.findViewById(R.id.txtRunTime);
			TextView txtStationNum = (TextView) view.findViewById(R.id.txtStationNum);
			// 获取当前项数据
			String orderId = data.get(position).get("F_OrderId");
			String isUpload = data.get(position).get("F_IsUpload");
			String orderInfo = String.format("[%s-%s]", data.get(position).get("F_Order_Start_Name"), data.get(position).get("F_Order_End_Name"));
			String startStation = String.format("%s ", data.get(position).get("F_Order_Start_Name"));
			// The formatted time gets "开" appended; run time and station count are formatted from
			// their own columns.
			String startTime = TextFormat.getStartTime(data.get(position).get("F_Order_Start_Time")) + "开";
			String runTime = TextFormat.getRunTime(data.get(position).get("F_RunTimeLen"));
			String stationNum = String.format("共%s站", data.get(position).get("F_StationNum"));

			txtOrderId.setText(orderId); // 用于上下文菜单中获取，不可见
			txtIsUpload.setText(isUpload); // 用于上下文菜单中获取，不可见
			txtOrderInfo.setText(orderInfo);
			txtStartStation.setText(startStation);
			txtStartTime.setText(startTime);
			txtRunTime.setText(runTime);
			txtStationNum.setText(stationNum);
			return view;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}

	/**
	 * 按钮单击监听器
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Matches the clicked view's id against each known control; every query field opens a
			// picker instead of being typed in, and its result comes back by request code.
			int id = v.getId();
			if (id == mBack.getId()) {
				exitView();
			} else if (id == mMore.getId()) {
				mMoreView.showPopupMenu();
			} else if (id == mEdtOrder_Start_Name.getId()) {
				// 调用公共字典
				intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_START_STATION);
			} else if (id == mEdtOrder_End_Name.getId()) {
				// 调用公共字典
				intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_END_STATION);
			} else if (id == mEdtOrder_Station_Name.getId()) {
				// 调用公共字典
				intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ROUTE_STATION);
			} else if (id == mEdtOrder_Start_Time_Min.getId()) {
				// 调用公共组件
				intent = new Intent(mContext, DateTimeHourActivity.class);
				startActivityForResult(intent, REQ_CODE_START_TIME_MIN);
			} else if (id == mEdtOrder_Start_Time_Max.getId()) {
				// 调用公共组件
				intent = new Intent(mContext, DateTimeHourActivity.class);
				startActivityForResult(intent, REQ_CODE_START_TIME_MAX);
			}
		}
	};

	/**
	 * 更多菜单OnClickListener事件
	 */
	private final View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			int id = v.getId();
			// The three popup entries are identified by their view ids; the popup is hidden after
			// any click.
			if (id == mMoreView.mQuery.getId()) {
				// 显示查询对话框
				mAlertDlgQuery.show();
				// The layout adjustment is applied after show().
				MyMsg.setAlertDialogLayout(mAlertDlgQuery);
			} else if (id == mMoreView.mBatchUpload.getId()) {
				intent = new Intent(mContext, COMActivity.class); // 跳转到通信处理界面
				intent.putExtra("type", COMActivity.BATCH_UPLOAD_ORDER);
				// Batch upload passes an empty key where single upload passes an order id.
				intent.putExtra("key", "");
				startActivityForResult(intent, REQ_CODE_BATCH_UPLOAD_ORDER);
			} else if (id == mMoreView.mAdd.getId()) {
				// 添加新班次信息
				Intent addIntent = new Intent(mContext, OrderAddActivity.class);
				startActivityForResult(addIntent, REQ_CODE_ADD_INFO);
			}
			mMoreView.hidePopupMenu();
		}
	};

	/**
	 * 列表项单击事件
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the id from the tapped row's hidden text view, the same way the context menu
			// does.
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			intent.putExtra("id", ((TextView) view.findViewById(R.id.txtOrderId)).getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * 删除班次任务
	 */
	private final class DeleteTask extends AsyncTask<String, Void, Void> {
		/**
		 * Created in the constructor so onPreExecute can show it before work starts; released in
		 * onPostExecute.
		 */
		private MyProgressDlg progress = null;
		/**
		 * Set off the UI thread and read in onPostExecute.
		 */
		private boolean resultDelete = false;

		public DeleteTask() {
			progress = new MyProgressDlg(mContext, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the order id taken from the row's hidden text view.
			resultDelete = mObj.deleteOrderInfo(params[0].toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.close();
			progress = null;
			// On success 1 is passed so the reload shrinks by one row; on failure 0 reloads the
			// same number of rows.
			mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_DELETE, resultDelete ? 1 : 0);
			MyMsg.toastS(mObj.getMsg());
		}
	}

	/**
	 * 列表操作事件监听类
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		public void onNoticeBindList(int operFlag) {
			// Operations that change no row count use 0.
			onNoticeBindList(operFlag, 0);
		}

		public void onNoticeBindList(int operFlag, int rownum) {
			// The progress indicator started here is closed in onBindList's finally block.
			mListView.startProgressDialog();// 开启进度条
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			mListView.bindList(data);
		}

		@Override
		public void onRefresh() {
			onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			try {
				if (MyConstant.LIST_REFRESH == operFlag) {
					// 下拉刷新，按全部默认值显示，清空查询
					clearQuery();
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// 上滑更多，从当前末尾加载下一页
					mStartRowIndex = mListViewData.size();
					mPageSize = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					// 新增后，重查当前列表含新增
					mStartRowIndex = 0;
					// Reloads the current rows plus the new ones, for example 20 shown plus 1
					// added gives a page of 21 from offset 0.
					mPageSize = mListViewData.size() + rownum;
					mListViewData.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					// 编辑后，重查当前列表不含新增
					mStartRowIndex = 0;
					// Edits change no row count, so the same number of rows is reloaded from the
					// top.
					mPageSize = mListViewData.size();
					mListViewData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					// 删除后，重查当前列表减去删除的行数
					mStartRowIndex = 0;
					// With 20 rows shown and 1 deleted the page becomes 19; if the count would go
					// negative, a standard page size is used instead.
					mPageSize = (mListViewData.size() - rownum) >= 0 ? (mListViewData.size() - rownum) : MyConstant.LIST_PAGE_SIZE;
					mListViewData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					// 查询后，重查第一页
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					// 上传后，重查当前列表
					mStartRowIndex = 0;
					mPageSize = mListViewData.size();
					mListViewData.clear();
				}

				// Uses mQuerySql as left by the last refresh or query.
				List<Map<String, String>> list = mObj.getOrderList(mQuerySql, null, mStartRowIndex, mPageSize);
				// A null or empty result leaves the list empty after the clearing branches, or
				// unchanged for load-more.
				if (list != null && list.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						// 上滑更多，逐条追加到列表末尾
						for (Map<String, String> map : list) {
							mListViewData.add(map);
						}
					} else {
						mListViewData.addAll(list);
					}
				}
				// The header shows the row count now loaded, not the total matching rows.
				mTxtListMsg.setText(String.format(getString(R.string.lab_list_count), mListViewData.size()));
				mListViewAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// Only refresh and query jump back to the top; other reloads keep the scroll
				// position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					// 列表顶部驻留
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if loading throws, so the progress indicator is always closed.
				mListView.finishProgressDialog();
			}
		}

	}

}
