/*
 * Read-only view of one train run record, selected by the "id" extra of the launching intent. The
 * record's detail rows fill a list inside a sliding drawer, and the record itself fills a
 * scrollable column of edit fields. The drawer opens at start. The top-bar button toggles it, and
 * the open and close listeners swap that button's label and hide or show the field area. Leaving
 * always returns `RESULT_OK` with no data.
 */
package com.braroria.hpt.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.utils.MyDateTime;

import java.util.List;
import java.util.Map;

/**
 * 查看-运行时刻
 */
public class OrderDetailActivity extends Activity {
	private Button mBack, mStation;
	private TextView mTitle;
	private EditText mEdtOrderId, mEdtOrder_Start_ID, mEdtOrder_Start_Name, mEdtOrder_Start_PY, mEdtOrder_Start_Time;
	private EditText mEdtOrder_End_ID, mEdtOrder_End_Name, mEdtOrder_End_PY, mEdtRunTimeLen, mEdtIsUpload, mEdtUploadTime;
	private ListView mListView;
	private OrderSlidingListAdapter mListViewAdapter;
	private List<Map<String, String>> mListViewData;
	private SlidingDrawer mDrawer;
	private Button mDrawerHandle;
	private ScrollView mContent;
	private Order mObj;
	private String mOrderId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		mObj = new Order();
		// The launching intent must carry extras with "id"; `getExtras()` is dereferenced without
		// a check.
		mOrderId = getIntent().getExtras().getString("id");
		initView();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mStation = (Button) findViewById(R.id.btnMore);

		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_order_detail);
		mStation.setText(R.string.btn_title_route);
		mStation.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.listView);
		// The rows are loaded once, on the UI thread. Their count also appears in the drawer
		// handle's label below.
		mListViewData = mObj.getOrderListDetail(mOrderId);
		mListViewAdapter = new OrderSlidingListAdapter(this, mListViewData);
		mListView.setAdapter(mListViewAdapter);
		mListView.setFastScrollEnabled(false);

		mDrawer = (SlidingDrawer) findViewById(R.id.sdContent);
		mDrawerHandle = (Button) findViewById(R.id.btnDrawerHandle);
		mContent = (ScrollView) findViewById(R.id.svInfo);
		mDrawer.setOnDrawerOpenListener(mDrawerOpenListener);
		mDrawer.setOnDrawerCloseListener(mDrawerCloseListener);
		// Opening here triggers `mDrawerOpenListener`, which relabels the button and hides the
		// field area.
		mDrawer.animateOpen();
		mDrawerHandle.setText(String.format(getString(R.string.btn_order_station), mListViewData.size()));
		mContent.smoothScrollTo(0, 20);
		
		mEdtOrderId = (EditText) findViewById(R.id.edtOrderId);
		mEdtOrder_Start_ID = (EditText) findViewById(R.id.edtStartId);
		mEdtOrder_Start_Name = (EditText) findViewById(R.id.edtStartName);
		mEdtOrder_Start_PY = (EditText) findViewById(R.id.edtStartPY);
		mEdtOrder_Start_Time = (EditText) findViewById(R.id.edtStartTime);
		mEdtOrder_End_ID = (EditText) findViewById(R.id.edtEndId);
		mEdtOrder_End_Name = (EditText) findViewById(R.id.edtEndName);
		mEdtOrder_End_PY = (EditText) findViewById(R.id.edtEndPY);
		mEdtRunTimeLen = (EditText) findViewById(R.id.edtRunTime);
		mEdtIsUpload = (EditText) findViewById(R.id.edtIsUpload);
		mEdtUploadTime = (EditText) findViewById(R.id.edtUploadTime);
		
		OrderInfo info = mObj.getOrderDetail(mOrderId);
		// If no record is found, every field keeps its layout default.
		if(info != null) {
			mEdtOrderId.setText(info.getOrderId());
			mEdtOrder_Start_ID.setText(info.getOrder_Start_ID());
			mEdtOrder_Start_Name.setText(info.getOrder_Start_Name());
			mEdtOrder_Start_PY.setText(info.getOrder_Start_PY());
			mEdtOrder_Start_Time.setText(TextFormat.getStartTime(info.getOrder_Start_Time()));
			mEdtOrder_End_ID.setText(info.getOrder_End_ID());
			mEdtOrder_End_Name.setText(info.getOrder_End_Name());
			mEdtOrder_End_PY.setText(info.getOrder_End_PY());
			mEdtRunTimeLen.setText(TextFormat.getRunTime(info.getRunTimeLen()));
			// Only the exact string "1" shows as uploaded (是); any other value shows 否.
			mEdtIsUpload.setText(info.getIsUpload().equals("1") ? "是" : "否");
			mEdtUploadTime.setText(MyDateTime.toLong(info.getUploadTime()));
		}
	}


	private void exitView() {
		// The caller gets `RESULT_OK` on every exit, since this screen changes nothing.
		setResult(RESULT_OK, null);
		finish();
	}
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();

			if (id == mBack.getId()) {
				exitView();
			} else if (id == mStation.getId()) {
				// One button both opens and closes the drawer, depending on its current state.
				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
				} else {
					mDrawer.animateClose();
				}
			}
		}
	};

	private final SlidingDrawer.OnDrawerOpenListener mDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		public void onDrawerOpened() {
			mStation.setText(R.string.btn_title_order);
			// `INVISIBLE` hides the fields but keeps their space, so the layout does not shift
			// under the drawer.
			mContent.setVisibility(View.INVISIBLE);
		}
	};

	private final SlidingDrawer.OnDrawerCloseListener mDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		public void onDrawerClosed() {
			mStation.setText(R.string.btn_title_route);
			// The list is scrolled back to its first row so it starts at the top when reopened.
			mListView.setSelectionFromTop(0, 0);
			mContent.setVisibility(View.VISIBLE);
		}
	};

}
