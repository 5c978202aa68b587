/*
 * Shows a paged, filterable list of route stations read through a Station object, and from it
 * opens detail, upload, edit, add and delete flows. Every reload goes through
 * MyOnRefreshListener.onNoticeBindList, which puts an operation flag and a row count into a Bundle
 * for the list view; onBindList then sets the row window and the WHERE clause and refills
 * mListViewData. The adapter and both menus read that same list. Child screens report back through
 * onActivityResult, and each request code there becomes an operation flag, so the list reloads
 * with a window that fits the change.
 */
package com.braroria.hpt.ui.station;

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
import com.braroria.hpt.common.OrderDicListActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.order.OrderDetailActivity;
import com.braroria.hpt.ui.order.OrderPopupMenu;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationListActivity extends Activity {
	
	/**
	 * Every filter built by query() starts from this clause. It keeps only rows whose F_RouteType
	 * is neither 0 nor 2, the codes the adapter labels as start and terminal stations.
	 */
	private static final String mDefaultSql = "F_RouteType <> 0 AND F_RouteType <> 2";
	
	private Station mObj; // 路线站点操作对象
	
	private List<Map<String,String>> mListViewData; // 路线站点列表数据
	private MyListView mListView; // 路线站点列表视图
	private MyListViewAdapter mListViewAdapter;
	private MyOnRefreshListener mListViewRefreshListener;  
	private Handler mListViewRefreshHandler;
	/**
	 * Zero-based first row handed to getRouteList. onBindList sets it for each operation flag.
	 */
	private int mStartRowIndex;
	/**
	 * Number of rows handed to getRouteList. It is either one page or the current row count
	 * adjusted by rownum.
	 */
	private int mPageSize;
	
	private TextView mTxtListMsg;
	
	private Button mBack;
	private Button mMore;
	private TextView mTitle;
	
	private EditText mEdtOrder_Id;
	private EditText mEdtOrder_Name;
	private EditText mEdtOrder_Station_Name;
	private RadioButton mQueryAll;
	private RadioButton mQueryNoUpload;
	private RadioButton mQueryUploaded;
	
	private Context mContext;
	private View mQueryView;
	private AlertDialog mAlertDlgQuery;
	private OrderPopupMenu mMoreView;

	/**
	 * Last clause built by query(). Load-more, add, edit, delete and upload reuse it unchanged, so
	 * they reload under the same filter.
	 */
	private String mQuerySql;
	
	/**
	 * Tells onActivityResult which child screen returned.
	 */
	private static final int REQ_CODE_EDIT_INFO = 0;
	private static final int REQ_CODE_ADD_INFO = 1;
	private static final int REQ_CODE_ORDER = 2;
	private static final int REQ_CODE_ROUTE_STATION = 3;
	private static final int REQ_CODE_UPLOAD_STATION = 4;
	private static final int REQ_CODE_BATCH_UPLOAD_STATION = 5;

	/**
	 * Context menu item ids. The upload item is added only for rows whose F_IsUpload is not "1".
	 */
	private static final int LIST_CONTEXT_MENU_DETAIL = Menu.FIRST;
	private static final int LIST_CONTEXT_MENU_UPLOAD = Menu.FIRST + 1;
	private static final int LIST_CONTEXT_MENU_EDIT = Menu.FIRST+2;
	private static final int LIST_CONTEXT_MENU_DELETE = Menu.FIRST+3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_list);

		mObj = new Station();
		mListViewData = new ArrayList<Map<String,String>>();
		
		mContext = this;
		initView();
		
		// LIST_REFRESH clears the query fields and rebuilds mQuerySql, so it can only run after
		// initView has created those views and the listener.
		mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_REFRESH); // 首次加载
	}

	/**
	 * 拦截按钮事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed here and leaves through exitView. Other keys fall through to
		// the default handling.
		boolean result = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			exitView();
			break;
		default :
			result = super.onKeyUp(keyCode, event);	
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled child screen leaves the list and the query fields
		// as they were.
		if(Activity.RESULT_OK == resultCode){
			switch(requestCode){
			case REQ_CODE_ADD_INFO:{
				// The add screen's rownum widens the reload window. With 20 rows shown and 1
				// added, LIST_ADD reloads 21 rows from row 0.
				int addRownum = data.getIntExtra("rownum", 0);
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_ADD, addRownum);
				break;}
				
			case REQ_CODE_EDIT_INFO:{
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_EDIT);
				break;}

			case REQ_CODE_ORDER:{
				String value = data.getExtras().getString("value");
				// The order picker returns one string with the id before a space and the name
				// after it. The two halves fill separate fields.
				mEdtOrder_Id.setText(MyText.getBeforeSpaceStr(value));
				mEdtOrder_Name.setText(MyText.getAfterSpaceStr(value));
				break;}

			case REQ_CODE_ROUTE_STATION:{ // 途径站点
				String value = data.getExtras().getString("value");
				// The whole picked value is stored. query() later uses only the part before the
				// space as F_RouteId.
				mEdtOrder_Station_Name.setText(value);
				break;}
				
			// Single and batch upload share one path. LIST_UPLOAD reloads as many rows as are
			// currently shown, so changed upload states appear.
			case REQ_CODE_UPLOAD_STATION:
			case REQ_CODE_BATCH_UPLOAD_STATION:{
				int uploadRownum = data.getIntExtra("rownum", 0);
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
				break;}
			}
		}
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the menu key reach onMenuOpened. Because that method returns
		// false, the key toggles the popup instead of showing this menu.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(mMoreView.isShowing()){
			mMoreView.dismiss();
		}else{
			mMoreView.showPopupMenu();
		}
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
    	position = position - 1; // 列表位置偏移一位
		// position is the corrected index into mListViewData, which supplies the header title and
		// the lock state.
		String routeName = mListViewData.get(position).get("F_RouteName");
    	String isUpload =  mListViewData.get(position).get("F_IsUpload");
    	// A row is locked once F_IsUpload is "1"; locked rows get no upload entry.
    	boolean isLock = "1".equals(isUpload);
    	
    	menu.setHeaderTitle(routeName);
    	menu.add(Menu.NONE, LIST_CONTEXT_MENU_DETAIL, 0, "查看详情");
    	if(!isLock) menu.add(Menu.NONE, LIST_CONTEXT_MENU_UPLOAD, 1, "上传信息");
    	menu.add(Menu.NONE, LIST_CONTEXT_MENU_EDIT, 2, "编辑信息");
    	menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, 3, "删除信息");
    	super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	 	// The ids and texts are read from the pressed row's view, so they are whatever getView
	 	// wrote into those text views.
	 	final String orderId_Tag = ((TextView)(menuInfo.targetView.findViewById(R.id.txtOrderId))).getText().toString();
    	final String stationId_Tag = ((TextView)(menuInfo.targetView.findViewById(R.id.txtStationId))).getText().toString();
    	String orderInfo_Tag = ((TextView)(menuInfo.targetView.findViewById(R.id.txtOrderInfo))).getText().toString();
    	String stationInfo_Tag = ((TextView)(menuInfo.targetView.findViewById(R.id.txtStationInfo))).getText().toString();

		// A row with an empty station id runs no action, and the method returns false.
		if(!(stationId_Tag == null || stationId_Tag.length() <= 0)){
			Intent intent;
			switch (item.getItemId()) {
			case LIST_CONTEXT_MENU_DETAIL:{
				intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("id", orderId_Tag);
				startActivity(intent);
				break;}
			case LIST_CONTEXT_MENU_UPLOAD:{
				intent = new Intent(mContext, COMActivity.class);
				intent.putExtra("type", COMActivity.UPLOAD_STATION);
				intent.putExtra("key", orderId_Tag);
				startActivityForResult(intent, REQ_CODE_UPLOAD_STATION);
				break;}
			case LIST_CONTEXT_MENU_EDIT:{
				intent = new Intent(mContext, StationEditActivity.class);
				intent.putExtra("orderId", orderId_Tag);
				intent.putExtra("orderInfo", orderInfo_Tag);
				intent.putExtra("stationId", stationId_Tag);
				startActivityForResult(intent, REQ_CODE_EDIT_INFO);
				break;}
			case LIST_CONTEXT_MENU_DELETE:{
				// Deletion starts only after confirmation. The station id and order id must stay
				// in this order, because doInBackground passes params[0] and params[1] to
				// deleteRouteInfo.
				MyMsg.confirm(mContext, "确定删除["+stationInfo_Tag+"]途经站点信息吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
 						new DeleteTask().execute(new String[]{stationId_Tag, orderId_Tag});
					}
				});
				break;}
			}
			// After any matched action, the return value comes from the superclass.
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		this.mBack = (Button) this.findViewById(R.id.btnBack);
		this.mTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.mMore = (Button) this.findViewById(R.id.btnMore);
		
		this.mBack.setOnClickListener(mOnClickListener);

		this.mTitle.setText(R.string.title_activity_station_manage);
		this.mMore.setText(R.string.btn_title_more);
		this.mMore.setOnClickListener(mOnClickListener);

		// 路线站点列表视图 
		this.mTxtListMsg = (TextView) findViewById(R.id.txtListMsg);
		this.mListView = (MyListView) findViewById(R.id.listView);
		this.mListViewRefreshHandler = new Handler();
		// The adapter holds the same list object that onBindList clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		this.mListViewAdapter = new MyListViewAdapter(this, mListViewData);
		this.mListViewRefreshListener = new MyOnRefreshListener();
	    registerForContextMenu(this.mListView); 
		this.mListView.setAdapter(mListViewAdapter, mListViewRefreshHandler);
		this.mListView.setonRefreshListener(mListViewRefreshListener);
		this.mListView.setOnItemClickListener(new MyListItemOnClickListener());
		this.mListView.setFastScrollEnabled(true);
		
		// AlertDialog: 查询视图
		this.mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_station_query, null);
		this.mEdtOrder_Id = (EditText) this.mQueryView.findViewById(R.id.edtOrderId);
		this.mEdtOrder_Name = (EditText) this.mQueryView.findViewById(R.id.edtOrderName);
		this.mEdtOrder_Station_Name = (EditText) this.mQueryView.findViewById(R.id.edtStationName);
		this.mQueryAll = (RadioButton) this.mQueryView.findViewById(R.id.rbtAll);
		this.mQueryNoUpload = (RadioButton) this.mQueryView.findViewById(R.id.rbtNoUpload);
		this.mQueryUploaded = (RadioButton) this.mQueryView.findViewById(R.id.rbtUploaded);
		// Clicking the order name or station name field opens a picker screen instead of typing;
		// results arrive in onActivityResult.
		this.mEdtOrder_Name.setOnClickListener(mOnClickListener);
		this.mEdtOrder_Station_Name.setOnClickListener(mOnClickListener);
		
		this.mAlertDlgQuery = new AlertDialog.Builder(this).create();
		this.mAlertDlgQuery.setTitle(R.string.lab_dialog_title_query); 
		this.mAlertDlgQuery.setView(this.mQueryView, 0, 0, 0, 0);
		this.mAlertDlgQuery.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyMsg.controlDialog(dialog, true);
			}});
		// OK applies the current fields as a new query through LIST_QUERY, starting again from row
		// 0 with one page.
		this.mAlertDlgQuery.setButton2(getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_QUERY);
				MyMsg.controlDialog(dialog, true);
			}});
		// Clear resets the fields and passes false to controlDialog, while cancel and OK pass
		// true.
		this.mAlertDlgQuery.setButton3(getString(R.string.btn_clear), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearQuery();
				MyMsg.controlDialog(dialog, false);
			}});
		
		// PopupWindow: 更多操作列表视图
		this.mMoreView = new OrderPopupMenu(this.mContext);
		this.mMoreView.setView(this.mMore, mPopupMenuClickListener);
	}

	/**
	 * 退出视图
	 */
	private void exitView(){
		// RESULT_OK with no data tells the caller the screen was left through back.
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	/**
	 * 清除查询条件
	 */
	private void clearQuery(){
		// After this, query() yields mDefaultSql plus the "all" upload condition.
		this.mEdtOrder_Id.setText(R.string.lab_empty);
		this.mEdtOrder_Name.setText(R.string.lab_empty);
		this.mEdtOrder_Station_Name.setText(R.string.lab_empty);
		this.mQueryAll.setChecked(true);
	}
	
	/**
	 * 生成查询条件
	 */
	private String query(){
		// Only the text before the space is used, matching the id-then-name form the pickers
		// return.
		final String OrderId = MyText.getBeforeSpaceStr(this.mEdtOrder_Id.getText().toString());
		final String OrderStationId = MyText.getBeforeSpaceStr(this.mEdtOrder_Station_Name.getText().toString());
		
		// Starting from the base each time keeps conditions from stacking up across queries.
		this.mQuerySql = mDefaultSql;
		// Single quotes are doubled inside the literal, so an id O'1 becomes 'O''1'.
		if(!MyText.strIsNullOrEmpty(OrderId)){
			// 单引号转义，防止SQL注入
			this.mQuerySql += " AND F_OrderId = '"+OrderId.replace("'", "''")+"' "; 
		}
		if(!MyText.strIsNullOrEmpty(OrderStationId)){
			// The station filter also requires route type 1, the intermediate-station code.
			this.mQuerySql += " AND (F_RouteId = '"+OrderStationId.replace("'", "''")+"'"+
				" AND F_RouteType = '1')";
		}
		// Every mode adds an F_IsUpload condition. "All" still drops rows where that column is
		// NULL.
		if(this.mQueryAll.isChecked()){
			this.mQuerySql += " AND F_IsUpload IS NOT NULL";
		}else if(this.mQueryNoUpload.isChecked()){
			this.mQuerySql += " AND F_IsUpload='0'";
		}else if(this.mQueryUploaded.isChecked()){
			this.mQuerySql += " AND F_IsUpload='1'";
		}
		return this.mQuerySql;
	}
	
	/**
	 * 按钮单击事件处理
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The back button, the more button and the two picker fields share this listener, and
			// the view id chooses the action.
			final int id = v.getId();
			if(id == mBack.getId()){
				exitView();
			}else if(id == mMore.getId()){
				mMoreView.showPopupMenu();
			}else if(id == mEdtOrder_Name.getId()){
				Intent intent = new Intent(mContext, OrderDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ORDER);
			}else if(id == mEdtOrder_Station_Name.getId()){
				Intent intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ROUTE_STATION);
			}
		}
	};
	
	/**
	 * PopupWindow视图单击事件处理
	 */
	private final View.OnClickListener mPopupMenuClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if(id == mMoreView.mQuery.getId()){
				// The dialog is shown first, then its layout is adjusted through MyMsg.
				mAlertDlgQuery.show();
				MyMsg.setAlertDialogLayout(mAlertDlgQuery);
			}else if(id == mMoreView.mBatchUpload.getId()){
				Intent intent = new Intent(mContext, COMActivity.class);
				intent.putExtra("type", COMActivity.BATCH_UPLOAD_STATION);
				// Batch upload passes an empty key, where single upload passes an order id.
				intent.putExtra("key", "");
				startActivityForResult(intent, REQ_CODE_BATCH_UPLOAD_STATION);
			}else if(id == mMoreView.mAdd.getId()){
				Intent intent = new Intent(mContext, StationAddActivity.class);
				startActivityForResult(intent, REQ_CODE_ADD_INFO);
			}
			// The popup is hidden after every click, including one that matched no item.
			mMoreView.hidePopupMenu();
		}
	};
	
	/**
	 * 删除站点信息
	 */
    private final class DeleteTask extends AsyncTask<String, Void, Void> {
    	private MyProgressDlg progress = null;
        private boolean resultDelete = false;
        
        public DeleteTask(){
        	progress = new MyProgressDlg(mContext, "");
        }

        @Override
        protected void onPreExecute() {
        	progress.setMessage("正在删除信息...");
        	progress.show();
        }

        // 调用实际方法（背景操作，参数由execute传入）
        @Override
        protected Void doInBackground(String... params){
        	// The outcome is kept in a field because doInBackground returns nothing and
        	// onPostExecute needs it.
        	resultDelete = mObj.deleteRouteInfo(params[0].toString(), params[1].toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {  
        	progress.close();
        	progress = null;
        	// Success passes rownum 1, so the window shrinks by one row; failure passes 0 and
        	// reloads the same count. The message from mObj is shown either way.
        	mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_DELETE, resultDelete ? 1 : 0);
    		MyMsg.toastS(mObj.getMsg());
        }
	}
	/**
	 * 列表ListView单项单击事件处理
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap opens the order detail for the order id stored in the tapped row's view.
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			intent.putExtra("id", 
				((TextView)view.findViewById(R.id.txtOrderId)).getText().toString());
			startActivity(intent);
		}
	}
	
	/**
	 * 列表数据Adapter对象
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String,String>> data;
		
		public MyListViewAdapter(Context context, List<Map<String,String>> data){
			this.context = context;
			this.data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row view is inflated on every call; convertView is not reused.
			final View temp = inflater.inflate(R.layout.list_item_station, null);
			final TextView txtStationId = (TextView) temp.findViewById(R.id.txtStationId);
			final TextView txtOrderId = (TextView) temp.findViewById(R.id.txtOrderId);
			final TextView txtIsUpload = (TextView) temp.findViewById(R.id.txtIsUpload);
			final TextView txtStationInfo = (TextView) temp.findViewById(R.id.txtStationInfo);
			final TextView txtStationTypeName = (TextView) temp.findViewById(R.id.txtStationTypeName);
			final TextView txtStationType = (TextView) temp.findViewById(R.id.txtStationType);
			final TextView txtOrderInfo = (TextView) temp.findViewById(R.id.txtOrderInfo);
			final TextView txtOrderMemo = (TextView) temp.findViewById(R.id.txtOrderMemo);
			
			String stationId = data.get(position).get("F_Id");
			String orderId = data.get(position).get("F_OrderId");
			String isUpload = data.get(position).get("F_IsUpload");
			String stationInfo = data.get(position).get("F_RouteName");
			String stationType = data.get(position).get("F_RouteType");
			String orderMemo = data.get(position).get("F_RunTimeLen");
			// The order text shown in the row is derived from F_OrderId, not read from its own
			// column.
			String orderInfo = TextFormat.getOrderSimpleName(data.get(position).get("F_OrderId")); 
			
			// A type code other than 0, 1 or 2 keeps the raw code as its label and the raw
			// F_RunTimeLen as its memo. Code 0 formats the memo as a start time; codes 1 and 2
			// format it as a run time.
			String stationTypeName = stationType;
			if("0".equals(stationType)){
				stationTypeName = "始发站";
				orderMemo = "始发时间 " + TextFormat.getStartTime(orderMemo);
			}else if("1".equals(stationType)){
				stationTypeName = "途经站";
				orderMemo = "运行时长 " + TextFormat.getRunTime(orderMemo);
			}else if("2".equals(stationType)){
				stationTypeName = "终点站";
				orderMemo = "运行时长 " + TextFormat.getRunTime(orderMemo);
			}

			txtStationId.setText(stationId);
			txtOrderId.setText(orderId);
			txtIsUpload.setText(isUpload);
			txtStationInfo.setText(stationInfo);
			txtStationType.setText(stationType);
			txtStationTypeName.setText(stationTypeName);
			txtOrderInfo.setText(orderInfo);
			txtOrderMemo.setText(orderMemo);

			return temp;
		}
		@Override
		public long getItemId(int position) {
			// The row id is just the position, since the rows carry no numeric key here.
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
	 * 刷新列表视图
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		//通知ListView绑定数据
		public void onNoticeBindList(int operFlag){
			onNoticeBindList(operFlag, 0);
		}
		/**
		 * The progress indicator is started here and stopped in onBindList's finally block.
		 */
		public void onNoticeBindList(int operFlag, int rownum){
			//显示进度条
            mListView.startProgressDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("operFlag", operFlag);
			bundle.putInt("rownum", rownum);
			mListView.bindList(bundle);
		}
		@Override
		public void onRefresh() {
			onNoticeBindList(MyConstant.LIST_REFRESH);
		}
		
		@Override
		public void onLoadMore() {
			onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}
		// operFlag: 1 首次加载, 2 加载更多, 3 添加, 4 编辑, 5 删除, 6 查询, 7 上传
		@Override
		public void onBindList(int operFlag, int rownum) {
			// Each flag picks the start row and page size. Flags other than load-more clear the
			// list so the fetched rows replace it. The finally block ends the progress indicator
			// even if the fetch throws.
			try{
				if(MyConstant.LIST_REFRESH == operFlag){
					// Refresh drops any active filter: it clears the fields, then rebuilds the
					// clause from them.
					clearQuery();
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				}else if(MyConstant.LIST_LOAD_MORE == operFlag){
					// Load-more fetches the next page after the rows already held. With 20 rows
					// shown, it asks for one page starting at row 20.
					mStartRowIndex = mListViewData.size();
					mPageSize = MyConstant.LIST_PAGE_SIZE;
				}else if(MyConstant.LIST_ADD == operFlag){
					mStartRowIndex = 0;
					mPageSize = mListViewData.size() + rownum;
					mListViewData.clear();
				}else if(MyConstant.LIST_EDIT == operFlag){
					mStartRowIndex = 0;
					mPageSize = mListViewData.size();
					mListViewData.clear();
				}else if(MyConstant.LIST_DELETE == operFlag){
					mStartRowIndex = 0;
					// Delete reloads the current count minus rownum, and uses one page if that
					// would be negative. With 15 rows and a successful delete, 14 rows are
					// reloaded.
					mPageSize = (mListViewData.size()-rownum)>=0 ? mListViewData.size()-rownum: MyConstant.LIST_PAGE_SIZE;
					mListViewData.clear();
				}else if(MyConstant.LIST_QUERY == operFlag){
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				}else if(MyConstant.LIST_UPLOAD == operFlag){
					mStartRowIndex = 0;
					mPageSize = mListViewData.size();
					mListViewData.clear();
				}

				// The fetch uses the window and clause set above; load-more reuses the clause from
				// the last query.
				List<Map<String,String>> list = mObj.getRouteList(mQuerySql, null, mStartRowIndex, mPageSize);
				// A null or empty result adds nothing. After a clearing flag, the list stays empty
				// and the count shows zero.
				if(list != null && list.size() > 0){
					if(MyConstant.LIST_LOAD_MORE == operFlag){
						for(Map<String,String> map : list){
							mListViewData.add(map);
						}
					}else{
						mListViewData.addAll(list);
					}
				}
				// The count label shows the number of rows now held, not a total in the store.
				mTxtListMsg.setText(String.format(getString(R.string.lab_list_count), mListViewData.size()));
				mListViewAdapter.notifyDataSetChanged();
	            mListView.onRefreshComplete();
				// Only refresh and query scroll back to the top; other reloads keep the user's
				// place.
				if(MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag){
					mListView.setSelectionFromTop(0, 0);
				}
			}finally{
				//变更进度条状态
				mListView.finishProgressDialog();
			}
		}
	}
}
