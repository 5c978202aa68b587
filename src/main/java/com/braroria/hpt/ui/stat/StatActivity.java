/*
 * Builds a statistics screen with three sections, for passengers, orders and stations, each
 * handled the same way. For each, initData asks Stat for two counts and, only when the total is
 * positive, creates a PieView from them, adds it to the section's container, fills the summary
 * text from HTML, shows the stats block and hides the no-data label. The back key and the back
 * button both finish with RESULT_OK.
 */
package com.braroria.hpt.ui.stat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Stat;

/**
 * Shows upload statistics for passengers, orders and route stations: a pie plus an HTML summary each.
 */
public class StatActivity extends Activity {
	
	/**
	 * Set in onCreate before initData, which needs it to construct each PieView.
	 */
	private Context mContext;
	private Stat mObj;
	
	private Button mBack;
	private TextView mTitle;
	private Button mSave;
	
	/**
	 * Empty containers that receive a PieView at runtime; initData is called only from onCreate,
	 * so each gets at most one pie.
	 */
	private LinearLayout mPassengerPie;
	private LinearLayout mOrderPie;
	private LinearLayout mStationPie;
	
	private LinearLayout mPassengerStat;
	private LinearLayout mOrderStat;
	private LinearLayout mStationStat;
	
	private TextView mPassengerStatInfo;
	private TextView mOrderStatInfo;
	private TextView mStationStatInfo;
	
	/**
	 * No-data labels, hidden once the matching section has a positive total.
	 */
	private TextView mNoPassengerStat;
	private TextView mNoOrderStat;
	private TextView mNoStationStat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stat);
		mObj = new Stat();
		mContext = this;
		initView();
		// initView must run first because initData uses the containers and labels it looks up.
		initData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed so leaving always goes through exitView.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 初始化界面UI
	 */
	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mSave = (Button) findViewById(R.id.btnMore);
		mTitle.setText(R.string.title_activity_stat);
		// The right-hand header button is not used on this screen.
		mSave.setVisibility(View.GONE);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitView();
			}
		});
		
		mPassengerPie = (LinearLayout) findViewById(R.id.llPassengerPie);
		mOrderPie = (LinearLayout) findViewById(R.id.llOrderPie);
		mStationPie = (LinearLayout) findViewById(R.id.llStationPie);
		mPassengerStat = (LinearLayout) findViewById(R.id.llPassengerStat);
		mOrderStat = (LinearLayout) findViewById(R.id.llOrderStat);
		mStationStat = (LinearLayout) findViewById(R.id.llStationStat);
		mPassengerStatInfo = (TextView) findViewById(R.id.txtPassengerStatInfo);
		mOrderStatInfo = (TextView) findViewById(R.id.txtOrderStatInfo);
		mStationStatInfo = (TextView) findViewById(R.id.txtStationStatInfo);
		mNoPassengerStat = (TextView) findViewById(R.id.txtNoPassengerStat);
		mNoOrderStat = (TextView) findViewById(R.id.txtNoOrderStat);
		mNoStationStat = (TextView) findViewById(R.id.txtNoStationStat);
	}
	
	private void exitView() {
		setResult(Activity.RESULT_OK, null);
		this.finish();
	}
	
	private void initData() {
		// The true call supplies the pie's total and the false call its not-uploaded count; the
		// pie draws the difference as uploaded, e.g. 10 and 3 give wedges of 108 and 252 degrees.
		int passengerTotalNum = mObj.getPassengerNum(true);
		int passengerNoUploadNum = mObj.getPassengerNum(false);
		// With a total of zero or less no pie is created and the section keeps the visibility the
		// layout gives it.
		if (passengerTotalNum > 0) {
			PieView passengerPie = new PieView(mContext);
			passengerPie.setStatNum(passengerTotalNum, passengerNoUploadNum);
			passengerPie.drawPie();
			mPassengerPie.addView(passengerPie);
			// The summary string is parsed as HTML, so its markup shows as styled text.
			mPassengerStatInfo.setText(Html.fromHtml(mObj.getPassengerStatInfo()));
			mPassengerStat.setVisibility(View.VISIBLE);
			mNoPassengerStat.setVisibility(View.GONE);
		}
		
		int OrderTotalNum = mObj.getOrderNum(true);
		int OrderNoUploadNum = mObj.getOrderNum(false);
		if (OrderTotalNum > 0) {
			PieView orderPie = new PieView(mContext);
			orderPie.setStatNum(OrderTotalNum, OrderNoUploadNum);
			orderPie.drawPie();
			mOrderPie.addView(orderPie);
			mOrderStatInfo.setText(Html.fromHtml(mObj.getOrderStatInfo()));
			mOrderStat.setVisibility(View.VISIBLE);
			mNoOrderStat.setVisibility(View.GONE);
		}
		
		int stationTotalNum = mObj.getStationNum(true);
		int stationNoUploadNum = mObj.getStationNum(false);
		if (stationTotalNum > 0) {
			PieView stationPie = new PieView(mContext);
			stationPie.setStatNum(stationTotalNum, stationNoUploadNum);
			stationPie.drawPie();
			mStationPie.addView(stationPie);
			mStationStatInfo.setText(Html.fromHtml(mObj.getStationStatInfo()));
			mStationStat.setVisibility(View.VISIBLE);
			mNoStationStat.setVisibility(View.GONE);
		}
	}

}
