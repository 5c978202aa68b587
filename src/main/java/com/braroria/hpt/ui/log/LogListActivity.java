/*
 * Shows stored log records in a paged, pull-to-refresh list, with a query dialog that filters them
 * by date range and log level. onCreate builds the views and asks for the first load with flag 1.
 * Every load goes through MyOnRefreshListener, which turns an operation flag into a start row, a
 * page size and, for a refresh or a search, a new SQL condition. It then calls Log.getLogList and
 * fills the shared mListViewData list that the adapter reads. The date fields open
 * DateTimeYearActivity and get their text back in onActivityResult, and Back, by key or button,
 * finishes with RESULT_OK.
 */
package com.braroria.hpt.ui.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.DateTimeYearActivity;
import com.braroria.hpt.impl.Log;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogListActivity extends Activity {
	
	/**
	 * Always-true base condition, so each filter in query() can be appended as " AND ..." and a
	 * query with no filters matches every row.
	 */
	private final static String mDefaultSql = "1=1";
	
	/**
	 * Request codes let onActivityResult tell which date field a picked value belongs to.
	 */
	private final int REQ_CODE_QUERY_MINTIME = 1;
	private final int REQ_CODE_QUERY_MAXTIME = 2;
	
	private Context mContext;
	
	private Log mObj;
	
	private MyListView mListView;
	private TextView mTxtListMsg;
	
	private TextView mTitle;
	private Button mBack;
	private Button mQuery;
	
	private String mQuerySql;
	
	/**
	 * The adapter keeps this same list reference, so loads must change it in place with clear and
	 * add; assigning a new list here would leave the adapter showing stale rows.
	 */
	private List<Map<String, String>> mListViewData;
	private MyListViewAdapter mListViewAdapter;
	private Handler mListViewRefreshHandler;
	private MyOnRefreshListener mListViewRefreshListener;
	
	/**
	 * Start row and row count for the next getLogList call, set by onBindList for each flag.
	 */
	private int mStartRowIndex;
	private int mPageSize;
	
	private AlertDialog mAlertDlgQuery;
	private View mQueryView;
	private EditText mQueryMinTime;
	private EditText mQueryMaxTime;
	private RadioButton mQueryAll;
	private RadioButton mQueryVLog;
	private RadioButton mQueryELog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        
        mObj = new Log();
        mListViewData = new ArrayList<Map<String, String>>();
        
        mContext = this;
        
        initView();
        
        // Flag 1 is a full refresh: it resets the dialog filters and loads 50 rows from row 0.
        mListViewRefreshListener.onNoticeBindList(1);
    }
    

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key up and routed through exitView, so it returns RESULT_OK just
		// like the on-screen back button.
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			exitView();
		    return true;
		}	
		return super.onKeyUp(keyCode, event);
	}
    
    /**
     * 获取 Intent 反馈信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled picker leaves the field unchanged; otherwise the picked text comes from the
    	// "date" extra.
    	if(resultCode==RESULT_OK){
    		switch (requestCode){
	            case REQ_CODE_QUERY_MINTIME:
	            	mQueryMinTime.setText(data.getExtras().getString("date"));
	                break;
	            case REQ_CODE_QUERY_MAXTIME:
	            	mQueryMaxTime.setText(data.getExtras().getString("date"));
	            	break;
            default:
                break;
            }
    	}
    } 
    

    /**
     * 初始界面组件
     */
    private void initView(){
    	mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mQuery = (Button) findViewById(R.id.btnMore);
		
        mBack.setOnClickListener(mOnClickListener);
        mTitle.setText(R.string.title_activity_log);
        
        mQuery.setText(R.string.btn_title_query);
        mQuery.setOnClickListener(mOnClickListener);
     
        
        mTxtListMsg = (TextView) findViewById(R.id.txtListMsg);
        mListView = (MyListView)findViewById(R.id.listView);
        
        mListViewRefreshHandler = new Handler();
        mListViewAdapter = new MyListViewAdapter(this, mListViewData);
        mListViewRefreshListener = new MyOnRefreshListener();
        
        mListView.setAdapter(mListViewAdapter, mListViewRefreshHandler);
        mListView.setonRefreshListener(mListViewRefreshListener);
        mListView.setOnItemClickListener(new MyListItemOnClickListener());
        mListView.setFastScrollEnabled(true);
        
        /******Query query ***********************/
        mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_log_query, null);
        mQueryMinTime = (EditText)mQueryView.findViewById(R.id.edtMinTime);
        mQueryMaxTime = (EditText)mQueryView.findViewById(R.id.edtMaxTime);
        mQueryAll = (RadioButton)mQueryView.findViewById(R.id.rbtAll);
        mQueryVLog = (RadioButton)mQueryView.findViewById(R.id.rbtVLog);
        mQueryELog = (RadioButton)mQueryView.findViewById(R.id.rbtELog);
        
        // Tapping a date field opens the picker through mOnClickListener rather than relying on
        // typing.
        mQueryMinTime.setOnClickListener(mOnClickListener);
        mQueryMaxTime.setOnClickListener(mOnClickListener);
        
        
        mAlertDlgQuery = new AlertDialog.Builder(this).create();
        mAlertDlgQuery.setTitle(R.string.lab_dialog_title_query);
        mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
        mAlertDlgQuery.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				MyMsg.controlDialog(dialog, true);
			}
        });
        // OK runs a search with flag 6, which rebuilds the condition from the dialog's current
        // fields.
        mAlertDlgQuery.setButton2(getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				mListViewRefreshListener.onNoticeBindList(6);
				
				MyMsg.controlDialog(dialog, true);
			}
        });
        
        // Clear resets the fields and, unlike the other two buttons, passes false to
        // MyMsg.controlDialog.
        mAlertDlgQuery.setButton3(getString(R.string.btn_clear), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				clearQuery();
				
				MyMsg.controlDialog(dialog, false);
			}
        });
    }
    
 
    private void exitView(){
    	setResult(RESULT_OK, null);
    	finish();
    }
    
    
    
    private void clearQuery(){
    	// Empty date fields make query() add no date clause.
    	mQueryMinTime.setText(R.string.lab_empty);
    	mQueryMaxTime.setText(R.string.lab_empty);
    	
    	mQueryAll.setChecked(true);
    }
    
    
    private String query(){
    	String minTime = mQueryMinTime.getText().toString();
    	String maxTime = mQueryMaxTime.getText().toString();
    	
    	mQuerySql = mDefaultSql;
    	// Both dates bound whole days: picking D1 and D2 keeps rows from D1 00:00:00.000 to D2
    	// 23:59:59.000. Each value is quoted through sqlEscapeString before it goes into the text.
    	if(minTime.length()>0 && maxTime.length()>0){//日期
    		mQuerySql += " AND (DATETIME(TIME)>=DATETIME("+DatabaseUtils.sqlEscapeString(minTime+" 00:00:00.000")+")" +
    				" AND DATETIME(TIME)<=DATETIME("+DatabaseUtils.sqlEscapeString(maxTime+" 23:59:59.000")+"))";
    	}else if(minTime.length()>0 && maxTime.length()<=0){
    		mQuerySql += " AND DATETIME(TIME)>=DATETIME("+DatabaseUtils.sqlEscapeString(minTime+" 00:00:00.000")+")";
    	}else if(minTime.length()<=0 && maxTime.length()>0){
    		mQuerySql += " AND DATETIME(TIME)<=DATETIME("+DatabaseUtils.sqlEscapeString(maxTime+" 23:59:59.000")+")";
    	}
    	
    	//日志级别
    	if(mQueryAll.isChecked()){
    		mQuerySql += " AND Level IS NOT NULL";
    	}else if(mQueryVLog.isChecked()){
    		mQuerySql += " AND Level='V'";
    	}else if(mQueryELog.isChecked()){
    		mQuerySql += " AND Level='E'";
    	}
    
    	return mQuerySql;
    } 
   
   
    private final class MyListViewAdapter extends BaseAdapter{
		List<Map<String, String>> data;
		Context context;
		
		public MyListViewAdapter(Context context, List<Map<String, String>> data){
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_log, null);
			
			TextView txtId = (TextView)view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView)view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView)view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView)view.findViewById(R.id.txt_memo_right);
			
			String id = data.get(position).get("LogId");
			String level = data.get(position).get("Level");
			String content = data.get(position).get("Content");
			String date= data.get(position).get("Time");
			
			txtId.setText(id);
			// A level other than V or E leaves the title with its layout text and colour.
			if(level.equals("V")){
				txtTitle.setText("运行日志");
				txtTitle.setTextColor(getResources().getColor(R.color.green));
			}else if(level.equals("E")){
				txtTitle.setText("异常日志");	
				txtTitle.setTextColor(getResources().getColor(R.color.red));
			}
			txtMemo.setText(content);
			txtMemoRight.setText(date);
			
			return view;
		}
   }
    
    private final class MyOnRefreshListener implements MyListView.OnUpdateListListener{

		/**
		 * The one-argument form passes rownum 0, which only flags 3 and 5 read.
		 */
		public void onNoticeBindList(int operFlag) {
			onNoticeBindList(operFlag, 0);
		}
		
		public void onNoticeBindList(int operFlag, int rownum) {
			// The progress dialog opened here is closed in onBindList's finally block.
			mListView.startProgressDialog();		
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			mListView.bindList(data);
		}
    	
		@Override
		public void onRefresh() {
			onNoticeBindList(1);
		}
		
		@Override
		public void onLoadMore() {		
			onNoticeBindList(2);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			try{
				if(1 == operFlag){
					clearQuery();
					
					mStartRowIndex=0;
					mPageSize=50;
					
					mQuerySql = query();
					
					mListViewData.clear();			
				}
				else if(2 == operFlag){
					// Flag 2 appends the next page: with 120 rows loaded it reads 50 rows from row
					// 120 and keeps the existing rows.
					mStartRowIndex = mListViewData.size();
					mPageSize = 50;
				}
				else if(3 == operFlag){//载入尾
					mStartRowIndex = 0;
					// Flag 3 reloads from row 0 with extra rows: 120 loaded and rownum 10 gives a
					// page of 130.
					mPageSize = mListViewData.size()+rownum;
					
					mListViewData.clear();
				}
				else if(4 == operFlag){//定位在当前记录的行头并刷新
					mStartRowIndex=0;
					// Flag 4 reloads the same number of rows from row 0, so edited rows show fresh
					// data without changing the count.
					mPageSize=mListViewData.size();
					
					mListViewData.clear();
				      
				}
				else if(5 == operFlag){//载入上前的记录
					// With 120 rows loaded and rownum 30, this reloads 90 rows from row 0.
					mStartRowIndex=0;
					// If rownum exceeds the loaded count, the page size falls back to 50 rather
					// than going negative.
					mPageSize= (mListViewData.size()-rownum)>=0?mListViewData.size()-rownum:50;
					
					mListViewData.clear();
				}
				else if(6 == operFlag){//搜索
					mStartRowIndex=0;
					mPageSize= 50;
					
					mQuerySql = query();
					
					mListViewData.clear();
				}
				else if(7 == operFlag){//搜索完成,并刷新
					mStartRowIndex=0;
					// Flag 7 reloads the current count from row 0, like flag 4.
					mPageSize=mListViewData.size();
					
					mListViewData.clear();
				}
				
				
				// Every branch above sets the range; only a refresh and a search rebuild the query
				// from the dialog, the other flags keep the one last submitted.
				List<Map<String, String>> list = mObj.getLogList(mQuerySql, null, mStartRowIndex, mPageSize);
				// A null or empty result leaves the list cleared for the reloading flags and
				// unchanged for flag 2.
				if(null != list && list.size()>0){
					if(2 == operFlag){//载入更多记录
						for (Map<String, String> item : list) {
							mListViewData.add(item);
						}
					}
					else {				
						mListViewData.addAll(list);					
					}
				}
				
				// The count label and the adapter are refreshed even when no rows came back.
				mTxtListMsg.setText(String.format(getString(R.string.lab_list_count), mListViewData.size())); 
				mListViewAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				
				if(1 == operFlag //正常刷新
						|| 6 == operFlag //搜索
						){
					// Only a refresh and a new search jump back to the top; paging and reloads
					// keep the scroll position.
					mListView.setSelectionFromTop(0, 0); 
				}
				
			}
			finally{
				// The finally block closes the progress dialog even if getLogList or a UI update
				// throws.
				mListView.finishProgressDialog();	
			}

		}
    	
    }
    
    private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The message text is read from the row's memo view, which getView filled with the
			// record's Content.
			String content = ((TextView)view.findViewById(R.id.txt_memo)).getText().toString();
			MyMsg.info(mContext, content);
		}
    	
    }
    /*******button - onclick****/
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// One listener serves four views, and the view id picks the action.
			if (id==mBack.getId()){
				exitView();
			}else if (id==mQuery.getId()){
				mAlertDlgQuery.show();
				// The dialog layout is adjusted after show().
				MyMsg.setAlertDialogLayout(mAlertDlgQuery);
				
			}else if (id==mQueryMinTime.getId()){
				startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_QUERY_MINTIME);
			}else if (id==mQueryMaxTime.getId()){
				startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_QUERY_MAXTIME);
			}
		}
	};
}
