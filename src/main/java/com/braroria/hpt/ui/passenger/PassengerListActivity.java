/*
 * Shows a paged list of passenger records loaded through Passenger.getPassengerList, with
 * filtering, detail, add, edit, upload and delete actions. Every reload goes through
 * MyOnRefreshListener.onNoticeBindList, which hands an operation flag and a row count to
 * MyListView. onBindList then picks the start row and page size for that operation, rebuilds the
 * SQL filter when the operation calls for it, refills mListViewData and tells the adapter. The
 * filter text is built by query() from a dialog that initView creates once, and picker activities
 * fill that dialog's fields through onActivityResult. Add, edit and upload activities report back
 * by request code, and deletes run in DeleteTask before the list reloads.
 */
package com.braroria.hpt.ui.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.DateTimeYearActivity;
import com.braroria.hpt.common.OrderDicListActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.order.OrderPopupMenu;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A single list, a single query dialog and a single popup menu live for the whole activity, all
 * created in initView. Every filter or reload step reads or writes the fields below.
 */
public class PassengerListActivity extends Activity {
	
	/**
	 * 菜单、按钮请求代码
	 */
	private static final int REQ_CODE_EDIT_INFO = 1;
	/**
	 * Each code tells onActivityResult which child activity is returning, so each value must stay
	 * distinct from the others.
	 */
	private static final int REQ_CODE_ADD_INFO = 2;
	private static final int REQ_CODE_ORDER = 3;
	private static final int REQ_CODE_STATION_START = 4;
	private static final int REQ_CODE_STATION_END = 5;
	private static final int REQ_CODE_UPLOAD_PASSENGER = 6;
	private static final int REQ_CODE_BATCH_UPLOAD_PASSENGER = 7;
	private static final int REQ_CODE_START_TIME_MIN = 8;
	private static final int REQ_CODE_START_TIME_MAX = 9;
	/**
	 * These item ids are what onContextItemSelected switches on; they start at Menu.FIRST and rise
	 * by one per item.
	 */
	private static final int LIST_CONTEXT_MENU_DETAIL = Menu.FIRST;
	private static final int LIST_CONTEXT_MENU_UPLOAD = Menu.FIRST + 1;
	private static final int LIST_CONTEXT_MENU_EDIT = Menu.FIRST + 2;
	private static final int LIST_CONTEXT_MENU_DELETE = Menu.FIRST + 3;
	
	/**
	 * ListView操作
	 */
	private MyOnRefreshListener mListViewRefreshListener;
	private Handler mListViewRefreshHandler;
	/**
	 * The adapter keeps this same list object, so onBindList fills it in place and then calls
	 * notifyDataSetChanged instead of swapping in a new list.
	 */
	private List<Map<String, String>> mListViewData;
	private MyListViewAdapter mListViewAdapter;
	private MyListView mListView;
	
	/**
	 * The always-true seed lets every filter in query() start with " AND " without tracking
	 * whether it is the first one.
	 */
	private static final String mDefaultSql = "1=1";
	/**
	 * mStartRowIndex and mPageSize are the offset and row count passed to getPassengerList;
	 * onBindList sets them for each operation before it loads.
	 */
	private int mStartRowIndex;
	private int mPageSize;
	/**
	 * Stays null until the first LIST_REFRESH in onCreate; load-more, add, edit, delete and upload
	 * reloads then reuse whatever filter was built last.
	 */
	private String mQuerySql;
	
	private OrderPopupMenu mMoreView;
	private AlertDialog mAlertDlgQuery;
	private View mQueryView;
	private Passenger mObj;
	private Context mContext;
	
	private TextView mTitle;
	private TextView mTxtListMsg;
	private Button mBack;
	private Button mMore;
	
	private EditText mEdtOrderId;
	private EditText mEdtOrderName;
	private EditText mEdtStationStart;
	private EditText mEdtStationEnd;
	private EditText mEdtName;
	private EditText mEdtCardNum;
	private EditText mEdtOrder_Start_Time_Min;
	private EditText mEdtOrder_Start_Time_Max;
	private RadioButton mQueryPersonAll;
    private RadioButton mQueryPersonLocal;
    private RadioButton mQueryPersonForeign;
	private RadioButton mQueryIsUploadAll;
    private RadioButton mQueryNoUpload;
    private RadioButton mQueryUploaded;
	
	/**
	 * Handles the title-bar buttons and the query dialog's picker fields; each picker opens with
	 * its own request code so the chosen value comes back to the right field.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == mBack.getId()) {
				exitView(); 
			}else if(id == mMore.getId()) {
				mMoreView.showPopupMenu();
			}else if(id == mEdtOrderName.getId()) {
				Intent intent = new Intent(mContext, OrderDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ORDER);
			}else if(id == mEdtStationStart.getId()) {
				Intent intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_STATION_START);
			}else if(id == mEdtStationEnd.getId()) {
				Intent intent = new Intent(mContext, StationDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_STATION_END);
			}else if(id == mEdtOrder_Start_Time_Min.getId()) {
				Intent intent = new Intent(mContext, DateTimeYearActivity.class);
				startActivityForResult(intent, REQ_CODE_START_TIME_MIN);
			}else if(id == mEdtOrder_Start_Time_Max.getId()) {
				Intent intent = new Intent(mContext, DateTimeYearActivity.class);
				startActivityForResult(intent, REQ_CODE_START_TIME_MAX);
			}
		}
	};
	
	/**
	 * Popup menu actions; the popup is hidden after any click, whether or not the id matched one
	 * of the branches.
	 */
	private final View.OnClickListener mPopupMenuClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == mMoreView.mQuery.getId()) {
                mAlertDlgQuery.show();
                // The layout is adjusted only after show(), because the dialog's views are set up
                // by then.
                MyMsg.setAlertDialogLayout(mAlertDlgQuery);
            }else if(id == mMoreView.mBatchUpload.getId()) {
                Intent intentUpload = new Intent(mContext, COMActivity.class);
                intentUpload.putExtra("type", COMActivity.BATCH_UPLOAD_PASSENGER);
                // Batch upload passes an empty key, where a single-row upload from the context
                // menu passes that row's id.
                intentUpload.putExtra("key", "");
                startActivityForResult(intentUpload, REQ_CODE_BATCH_UPLOAD_PASSENGER);
            }else if(id == mMoreView.mAdd.getId()){
                Intent intentAdd = new Intent(mContext, PassengerAddActivity.class);
                startActivityForResult(intentAdd, REQ_CODE_ADD_INFO);
            }
            mMoreView.hidePopupMenu();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_list);
		
		// mObj and mListViewData must exist before initView, because the adapter is built over
		// mListViewData and onBindList calls mObj.
		mObj = new Passenger();
		mListViewData = new ArrayList<Map<String, String>>();
		mContext = this;
		
		initView();
		// The first load is a LIST_REFRESH, which also clears the query fields and builds the
		// initial mQuerySql.
		mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key-up goes through exitView, so the caller gets RESULT_OK just as with the
		// title-bar back button; returning true stops the default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			exitView();
			return true;
		}else
			return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities leave the list and the query fields untouched.
		if(Activity.RESULT_OK == resultCode) {
			switch(requestCode) {
			case REQ_CODE_EDIT_INFO:
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_EDIT);
				break;
			case REQ_CODE_ADD_INFO:
				// The added row count defaults to 0, in which case LIST_ADD reloads the same
				// number of rows as before.
				int addRownum = data.getIntExtra("rownum", 0);
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_ADD, addRownum);
				break;
			case REQ_CODE_ORDER:
				String value = data.getExtras().getString("value");
				// The order picker returns one string that is split around a space: the part
				// before it goes to the id field, the rest to the name field that is shown.
				mEdtOrderId.setText(MyText.getBeforeSpaceStr(value));
				mEdtOrderName.setText(MyText.getAfterSpaceStr(value));
				break;
			case REQ_CODE_START_TIME_MIN:
				mEdtOrder_Start_Time_Min.setText(data.getExtras().getString("date"));
				break;
			case REQ_CODE_START_TIME_MAX:
				mEdtOrder_Start_Time_Max.setText(data.getExtras().getString("date"));
				break;
			case REQ_CODE_STATION_START:
				mEdtStationStart.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_STATION_END:
				mEdtStationEnd.setText(data.getExtras().getString("value"));
				break;
			case REQ_CODE_UPLOAD_PASSENGER:
			case REQ_CODE_BATCH_UPLOAD_PASSENGER:
				// Single and batch upload share one path; rownum is passed on, but the LIST_UPLOAD
				// branch of onBindList reloads only the current row count.
				int uploadRownum = data.getIntExtra("rownum", 0);
				mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
				break;
			default:
				break;
			}
		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    // A single placeholder item is added so the system has a menu to open; onMenuOpened below
	    // shows the custom popup instead.
	    menu.add("menu"); 
	    //return true表示can view，false表示can't view. 
	    return super.onCreateOptionsMenu(menu);
	} 
	
	/* 当菜单被显示出来之后的回调方法： 
	 * @see android.app.Activity#onMenuOpened(int, android.view.Menu) 
	 */ 
	@Override 
	public boolean onMenuOpened(int featureId, Menu menu) { 
	    /* 用自定义弹出菜单代替系统菜单：已显示则关闭，未显示则显示。 */ 
	    if(mMoreView.isShowing()){ 
	        //关闭 
	        mMoreView.dismiss(); 
	    }else{ 
	        //显示 
	        mMoreView.showPopupMenu();
	    } 
	    //返回为true则显示系统menu，false不显示系统menu 
	    return false;
	} 
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuInfoc = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position reported by the list is one more than the index into mListViewData, so it
		// is shifted down before indexing.
		int pos = menuInfoc.position - 1;
		// Foreign passengers are titled "second name, space, first name", the same way getView
		// builds the row's name.
		boolean isForeign = "1".equals(mListViewData.get(pos).get("F_IsForeign"));
		String name = mListViewData.get(pos).get("F_Name");
		if(isForeign) {
			name = mListViewData.get(pos).get("F_SecondName") + ' '
					+ mListViewData.get(pos).get("F_FirstName");
		}
		boolean isUpload = "1".equals(mListViewData.get(pos).get("F_IsUpload"));
		menu.setHeaderTitle(name);
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DETAIL, Menu.NONE, "查看详情");
		// Upload and edit are offered only for rows whose F_IsUpload is not "1"; detail and delete
		// are always offered.
		if(!isUpload) {
    		menu.add(Menu.NONE, LIST_CONTEXT_MENU_UPLOAD, Menu.NONE + 1, "上传信息");
    	}
    	if(!isUpload) {
    		menu.add(Menu.NONE, LIST_CONTEXT_MENU_EDIT, Menu.NONE + 2, "编辑信息");
    	}
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, Menu.NONE + 3, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfoIndex = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Values are read back from the row's text views that getView filled, including the hidden
		// id and upload flag, not from mListViewData.
		final String id = ((TextView)menuInfoIndex.targetView.findViewById(R.id.txtId)).getText().toString();
		final boolean isUpload = "1".equals(((TextView)menuInfoIndex.targetView.findViewById(R.id.txtIsUpload)).getText().toString());
		final String name = ((TextView)menuInfoIndex.targetView.findViewById(R.id.txtName)).getText().toString();
		// A row with an empty id gets no action, and the selection is reported as not handled.
		if(id == null || id.length() <= 0)
			return false;
		switch(item.getItemId()) {
		case LIST_CONTEXT_MENU_DETAIL:
			Intent intentDetail = new Intent(mContext, PassengerDetailActivity.class);
			intentDetail.putExtra("id", id);
			startActivity(intentDetail);
			break;
		case LIST_CONTEXT_MENU_UPLOAD:
			Intent intentUpload = new Intent(mContext, COMActivity.class);
			intentUpload.putExtra("type", COMActivity.UPLOAD_PASSENGER);
			intentUpload.putExtra("key", id);
			startActivityForResult(intentUpload, REQ_CODE_UPLOAD_PASSENGER);
			break;
		case LIST_CONTEXT_MENU_EDIT:
			Intent intentEdit = new Intent(mContext, PassengerEditActivity.class);
			intentEdit.putExtra("id", id);
			startActivityForResult(intentEdit, REQ_CODE_EDIT_INFO);
			break;
		case LIST_CONTEXT_MENU_DELETE:
			MyMsg.confirm(mContext,
					"确定删除乘客" + name + "吗？",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The upload flag travels as "1" or "0" because the task's parameters
							// are strings; DeleteTask turns it back into a boolean.
							new DeleteTask().execute(new String[]{id, isUpload ? "1" : "0"});
						}
				    });
			break;
		default:
			break;
		}
		// Every handled case still ends by returning the superclass result.
		return super.onContextItemSelected(item);
	}
	
	private void initView() {
		mBack= (Button) findViewById(R.id.btnBack);
		mTitle = (TextView)findViewById(R.id.tvTitle);
		mMore = (Button) findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_passenger_manage);
		mMore.setText(R.string.btn_title_more);
		mMore.setOnClickListener(mOnClickListener);
		
		mTxtListMsg = (TextView)findViewById(R.id.txtListMsg);
		/**
		 * ListView控件初始化
		 */
		mListView = (MyListView) findViewById(R.id.listView);
		// The handler is given to MyListView together with the adapter in setAdapter.
		mListViewRefreshHandler = new Handler();
		mListViewAdapter = new MyListViewAdapter(this, mListViewData);
		mListViewRefreshListener = new MyOnRefreshListener();
		// The context menu is registered before the listeners are set; onCreateContextMenu and
		// onContextItemSelected above serve it.
		registerForContextMenu(mListView);
		mListView.setAdapter(mListViewAdapter, mListViewRefreshHandler);
		mListView.setonRefreshListener(mListViewRefreshListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
		
		/***************************    编辑查询   *****************************/
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_passenger_query, null);
		// The query view is inflated once and reused, so field values persist between dialog
		// openings until clearQuery runs.
		mEdtOrderId = (EditText)mQueryView.findViewById(R.id.edtOrderId);
		mEdtOrderName = (EditText)mQueryView.findViewById(R.id.edtOrderName);
		mEdtStationStart = (EditText)mQueryView.findViewById(R.id.edtStationStart);
		mEdtStationEnd = (EditText)mQueryView.findViewById(R.id.edtStationEnd);
        mEdtName = (EditText)mQueryView.findViewById(R.id.edtName);
        mEdtCardNum = (EditText)mQueryView.findViewById(R.id.edtCardNum);
        mEdtOrder_Start_Time_Min = (EditText)mQueryView.findViewById(R.id.edtStartTimeMin);
        mEdtOrder_Start_Time_Max = (EditText)mQueryView.findViewById(R.id.edtStartTimeMax);
        mQueryPersonAll = (RadioButton)mQueryView.findViewById(R.id.rbtPersonAll);
        mQueryPersonLocal = (RadioButton)mQueryView.findViewById(R.id.rbtPersonLocal);
        mQueryPersonForeign = (RadioButton)mQueryView.findViewById(R.id.rbtPersonForeign);
        mQueryIsUploadAll = (RadioButton)mQueryView.findViewById(R.id.rbtAll);
        mQueryNoUpload = (RadioButton)mQueryView.findViewById(R.id.rbtNoUpload);
        mQueryUploaded = (RadioButton)mQueryView.findViewById(R.id.rbtUploaded);
        // Only the order name, station and time fields open pickers; order id, name and card
        // number are typed directly.
        mEdtOrderName.setOnClickListener(mOnClickListener);
		mEdtStationStart.setOnClickListener(mOnClickListener);
        mEdtStationEnd.setOnClickListener(mOnClickListener);
        mEdtOrder_Start_Time_Min.setOnClickListener(mOnClickListener);
        mEdtOrder_Start_Time_Max.setOnClickListener(mOnClickListener);
		// The dialog is built here but only shown from the popup's query item.
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle(R.string.lab_dialog_title_query);
		mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
		mAlertDlgQuery.setButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyMsg.controlDialog(dialog, true);
					}
				});
		mAlertDlgQuery.setButton2(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK runs LIST_QUERY, which rebuilds mQuerySql from the fields and reloads
						// from row 0.
						mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_QUERY);
						MyMsg.controlDialog(dialog, true);
					}
				});
		mAlertDlgQuery.setButton3(getString(R.string.btn_clear),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear resets the fields and passes false to controlDialog, unlike cancel
						// and OK, which pass true.
						clearQuery();
						MyMsg.controlDialog(dialog, false);
					}
				});
		/***************************    编辑查询   *****************************/
		
		/***************** 编辑弹出菜单 *******************/
		mMoreView = new OrderPopupMenu(mContext);
		// The popup is anchored to the More button and routes its clicks to
		// mPopupMenuClickListener.
		mMoreView.setView(mMore, mPopupMenuClickListener);
		/***************** 编辑弹出菜单 *******************/
	}
	
	private void exitView() {
		// No result Intent is returned, only RESULT_OK.
		PassengerListActivity.this.setResult(Activity.RESULT_OK, null);
		PassengerListActivity.this.finish();
	}
	
	/**
	 * Resets every text filter to the empty string resource and both radio groups to their "all"
	 * option; LIST_REFRESH calls this, so a pull-to-refresh also drops any active filter.
	 */
	private void clearQuery() {
		mEdtOrderId.setText(R.string.lab_empty);
		mEdtOrderName.setText(R.string.lab_empty);
		mEdtStationStart.setText(R.string.lab_empty);
		mEdtStationEnd.setText(R.string.lab_empty);
		mEdtName.setText(R.string.lab_empty);
		mEdtCardNum.setText(R.string.lab_empty);
		mEdtOrder_Start_Time_Min.setText(R.string.lab_empty);
        mEdtOrder_Start_Time_Max.setText(R.string.lab_empty);
        mQueryPersonAll.setChecked(true);
        mQueryIsUploadAll.setChecked(true);
	}
	
	/**
	 * Builds the WHERE text from the dialog fields, stores it in mQuerySql and returns it. For
	 * example, order id A'1 with the other fields empty and both "all" radios checked gives "1=1
	 * AND F_OrderId = 'A''1' AND F_IsForeign IS NOT NULL AND F_IsUpload IS NOT NULL".
	 */
	private String query() {
		String orderId = mEdtOrderId.getText().toString();
		// The station fields hold the picker's whole value, and only the part before the space is
		// compared with the station columns.
		String station_Start = MyText.getBeforeSpaceStr(mEdtStationStart.getText().toString());
		String station_Dest = MyText.getBeforeSpaceStr(mEdtStationEnd.getText().toString());
		// Name and card number are upper-cased before the LIKE match, so the stored values are
		// expected in upper case.
		String name = mEdtName.getText().toString().toUpperCase();
		String cardNum = mEdtCardNum.getText().toString().toUpperCase();
		String timeMin = MyDateTime.toShort(mEdtOrder_Start_Time_Min.getText().toString());
		String timeMax = MyDateTime.toShort(mEdtOrder_Start_Time_Max.getText().toString());
		
		// 用户输入中的单引号需转义，以免破坏SQL字符串
		mQuerySql = mDefaultSql;
		// Each filter is added only when its field is non-empty, so empty fields match all rows.
		if(!MyText.strIsNullOrEmpty(orderId)) {
			orderId = orderId.replace("'", "''");
			mQuerySql += " AND " + "F_OrderId" + " = '" + orderId + "'";
		}
		if(!MyText.strIsNullOrEmpty(station_Start)) {
			station_Start = station_Start.replace("'", "''");
			mQuerySql += " AND " + "F_Station_Start" + " = '" + station_Start + "'";
		}
		if(!MyText.strIsNullOrEmpty(station_Dest)) {
			station_Dest = station_Dest.replace("'", "''");
			mQuerySql += " AND " + "F_Station_Dest" + " = '" + station_Dest + "'";
		}
		if(!MyText.strIsNullOrEmpty(name)) {
			name = name.replace("'", "''");
			// One name term is matched as a substring against three name columns, covering both
			// local and foreign name fields.
			mQuerySql += " AND " + "(" + "F_Name" + " LIKE '%" + name + "%' OR "
					+ "F_FirstName" + " LIKE '%" + name + "%' OR "
					+ "F_SecondName" + " LIKE '%" + name + "%')";
		}
		if(!MyText.strIsNullOrEmpty(cardNum)) {
			cardNum = cardNum.replace("'", "''");
			mQuerySql += " AND " + "(" + "F_CardId" + " LIKE '%" + cardNum + "%' OR "
					+ "F_CardNum" + " LIKE '%" + cardNum + "%')";
		}
		// Both dates give a closed range; a single date gives a one-sided bound; no date adds
		// nothing. Dates pass through MyDateTime.toShort before comparison.
		if(!MyText.strIsNullOrEmpty(timeMin) && !MyText.strIsNullOrEmpty(timeMax)) {
			mQuerySql += " AND (" + "F_Order_Date" + " >='" + timeMin.replace("'", "''") + "' AND "
						+ "F_Order_Date" + " <='" + timeMax.replace("'", "''") + "')";
		}else if(!MyText.strIsNullOrEmpty(timeMin)) {
			mQuerySql += " AND " + "F_Order_Date" + " >='" + timeMin.replace("'", "''") + "'";
		}else if(!MyText.strIsNullOrEmpty(timeMax)) {
			mQuerySql += " AND " + "F_Order_Date" + " <='" + timeMax.replace("'", "''") + "'";
		}
		// The "all" choice still adds IS NOT NULL, so rows whose F_IsForeign is null are left out;
		// the same applies to F_IsUpload below.
		if(mQueryPersonAll.isChecked()) {
            mQuerySql += " AND " + "F_IsForeign" + " IS NOT NULL";
        }else if(mQueryPersonLocal.isChecked()) {
            mQuerySql += " AND " + "F_IsForeign" + "='0'";
        }else if(mQueryPersonForeign.isChecked()) {
            mQuerySql += " AND " + "F_IsForeign" + "='1'";
        }
		if(mQueryIsUploadAll.isChecked()) {
            mQuerySql += " AND " + "F_IsUpload" + " IS NOT NULL";
		}else if(mQueryNoUpload.isChecked()) {
            mQuerySql += " AND " + "F_IsUpload" + "='0'";
        }else if(mQueryUploaded.isChecked()) {
            mQuerySql += " AND " + "F_IsUpload" + "='1'";
        }
		return mQuerySql;
	}
	
	/**
	 * Works as MyListView's callback for pull-to-refresh and load-more, and as the single entry
	 * point for reloads started elsewhere in this activity.
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		
		public void onNoticeBindList(int operFlag) {
			// Operations that carry no row count pass 0.
			onNoticeBindList(operFlag, 0);
		}
		
		public void onNoticeBindList(int operFlag, int rownum) {
			// The progress dialog is started before the bind request; onBindList closes it in its
			// finally block.
			mListView.startProgressDialog();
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

		// operFlag: 1刷新 2加载更多 3新增 4编辑 5删除 6查询 7上传
		@Override
		public void onBindList(int operFlag, int rownum) {
			// The try/finally closes the progress dialog even when the load throws.
			try {
				if(MyConstant.LIST_REFRESH == operFlag) {
					clearQuery();
					// A refresh resets the offset and page size and rebuilds the filter; because
					// clearQuery runs first, the rebuilt filter has only the defaults.
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				}else if(MyConstant.LIST_LOAD_MORE == operFlag) {
					// Load-more keeps the rows already shown and asks for the next page starting
					// after them, e.g. 20 rows shown gives offset 20 and one more page.
					mStartRowIndex = mListViewData.size();
					mPageSize = MyConstant.LIST_PAGE_SIZE;
				}else if(MyConstant.LIST_ADD == operFlag) {
					mStartRowIndex = 0;
					// Add reloads from row 0 with room for the new rows, e.g. 20 shown plus rownum
					// 1 reloads 21, so the scroll depth is kept.
					mPageSize = mListViewData.size() + rownum;
					mListViewData.clear();
				}else if(MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					// Edit reloads the same number of rows from row 0 to pick up changed values.
					mPageSize = mListViewData.size();
					mListViewData.clear();
				}else if(MyConstant.LIST_DELETE == operFlag) {
					mStartRowIndex = 0;
					// After a successful delete, rownum is 1, so 25 shown reloads 24; after a
					// failed one it is 0, so 25 are reloaded. If the difference would be negative,
					// e.g. 0 shown and rownum 1, a standard page is used.
					mPageSize = mListViewData.size() - rownum >= 0 ? mListViewData.size() - rownum
							: MyConstant.LIST_PAGE_SIZE;
					mListViewData.clear();
				}else if(MyConstant.LIST_QUERY == operFlag) {
					mStartRowIndex = 0;
					mPageSize = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = query();
					mListViewData.clear();
				}else if(MyConstant.LIST_UPLOAD == operFlag){
				    mStartRowIndex = 0;
                    mPageSize = mListViewData.size();
                    mListViewData.clear();
				}
				// One fetch serves every operation, using the filter, offset and page size chosen
				// above; a null or empty result leaves the list as the branch left it, empty for
				// every branch except load-more.
				List<Map<String, String>> data = mObj.getPassengerList(mQuerySql, null, mStartRowIndex, mPageSize);
				if(data != null && data.size() > 0) {
					// Load-more appends to the existing rows; every other branch cleared the list
					// above, so addAll fills it again from scratch.
					if(MyConstant.LIST_LOAD_MORE == operFlag) {
						for(Map<String, String> map : data) {
							mListViewData.add(map);
						}
					}else {
						mListViewData.addAll(data);
					}
				}
				
				// The count label shows how many rows are loaded now, not how many match the
				// filter.
				mTxtListMsg.setText(String.format(getString(R.string.lab_list_count), mListViewData.size()));
				mListViewAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// Only refresh and query, which start a new result set, scroll back to the top;
				// other reloads keep the current position.
				if(MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag)
					mListView.setSelectionFromTop(0,0);
			} finally {
				mListView.finishProgressDialog();
			}
		}
		
	}
	
	/**
	 * A plain tap opens the detail screen, reading the id from the row's hidden text view as the
	 * context menu does.
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intentInfo = new Intent(mContext, PassengerDetailActivity.class);
			intentInfo.putExtra("id", ((TextView)view.findViewById(R.id.txtId)).getText().toString());
			startActivity(intentInfo);
		}
		
	}
	
	/**
	 * Renders rows straight from the shared mListViewData list; the item id is just the position.
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		
		Context context;
		List<Map<String, String>> data;
		
		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_passenger, null);
			TextView txtId = (TextView)view.findViewById(R.id.txtId);
			TextView txtIsUpload = (TextView)view.findViewById(R.id.txtIsUpload);
			ImageView imgIsUpload = (ImageView)view.findViewById(R.id.imgIsUpload);
			ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
			TextView txtName = (TextView)view.findViewById(R.id.txtName);
			TextView txtCardId = (TextView)view.findViewById(R.id.txtCardId);
			TextView txtStation = (TextView)view.findViewById(R.id.txtStation);
			
			String id = data.get(position).get("F_Id");
			String isUpload = data.get(position).get("F_IsUpload");
			boolean isUploaded = "1".equals(isUpload);
			String sex = data.get(position).get("F_Sex");
			String name = data.get(position).get("F_Name");
			String cardId = data.get(position).get("F_CardId");
			// The route line is HTML, with the two labels shown in green, and is rendered through
			// Html.fromHtml below.
			String station = "<font color='green'>经由</font> "
					+ TextFormat.getStationName(data.get(position).get("F_Station_Start"))
					+ " <font color='green'>前往</font> "
					+  TextFormat.getStationName(data.get(position).get("F_Station_Dest"));
			boolean isForeign = "1".equals(data.get(position).get("F_IsForeign"));
			// Foreign passengers show F_CardNum and "second name, space, first name" instead of
			// F_CardId and F_Name.
			if(isForeign) {
				cardId = data.get(position).get("F_CardNum");
				name = data.get(position).get("F_SecondName") + ' '
						+ data.get(position).get("F_FirstName");
			}
			
			txtId.setText(id);
			// The upload flag is written to a hidden view so onContextItemSelected can read it
			// back from the row.
			txtIsUpload.setText(isUpload);
			if(isUploaded)
				imgIsUpload.setVisibility(View.VISIBLE);
			// Sex "1" and "2" pick an icon; any other value leaves the layout's default image.
			if("1".equals(sex))	// 男 
				imgIcon.setImageResource(R.drawable.man);
			else if("2".equals(sex))	// 女
				imgIcon.setImageResource(R.drawable.woman);
			txtName.setText(name);
			txtCardId.setText(cardId);
            txtStation.setText(Html.fromHtml(station));
			return view;
		}
		
	}
	
	/**
	 * Deletes one passenger off the UI thread. params[0] is the id and params[1] is "1" when the
	 * row was already uploaded.
	 */
	private final class DeleteTask extends AsyncTask<String, Void, Void> {
    	private MyProgressDlg progress = null;
    	private boolean resultDelete = false;
    	
    	public DeleteTask() {
    		// The dialog is created in the constructor, which execute() is called on from the
    		// confirm callback, so it exists before onPreExecute shows it.
    		progress = new MyProgressDlg(mContext, "");
    	}
    	
		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除信息...");
			progress.show();
		}
	
		@Override
		protected Void doInBackground(String... params) {
			// The outcome is kept in a field because doInBackground returns nothing; onPostExecute
			// reads it.
			resultDelete = mObj.deletePassengerInfo(params[0].toString(), "1".equals(params[1].toString()));
			return null;
		}
	
		@Override  
		protected void onPostExecute(Void result) {
			progress.close();
			progress = null;
			// Success reports one removed row, so the LIST_DELETE reload shrinks the page by one;
			// failure reports 0 and reloads the same count.
			mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_DELETE, resultDelete ? 1 : 0);
			// Shows whatever message the Passenger object holds after the delete, whether it
			// succeeded or not.
			MyMsg.toastS(mObj.getMsg());
		}
    }
	
}
