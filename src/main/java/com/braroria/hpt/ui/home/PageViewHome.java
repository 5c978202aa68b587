/*
 * Builds the home dashboard page with four sections: company, passengers, orders and stations.
 * Each section has an icon, one or two buttons and an HTML tip text. getView inflates the layout
 * and creates the Handler. initView then posts a runnable that binds every widget to one shared
 * click listener, reveals the body and fills the tips through refreshView. The listener maps the
 * clicked view's id to a screen: the company icon and button open settings directly, while every
 * other entry needs Home's activation and car checks to pass, and otherwise Home's message is
 * toasted.
 */
package com.braroria.hpt.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Home;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.order.OrderAddActivity;
import com.braroria.hpt.ui.order.OrderListActivity;
import com.braroria.hpt.ui.passenger.PassengerAddActivity;
import com.braroria.hpt.ui.passenger.PassengerListActivity;
import com.braroria.hpt.ui.setting.SettingActivity;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.hpt.ui.station.StationListActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyImageView;

/**
 * Covers the single-argument Html.fromHtml used in refreshView, which newer Android versions
 * deprecate.
 */
@SuppressWarnings("deprecation")
public class PageViewHome extends View {
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private FrameLayout mLayout = null;

	// 公司
	private MyImageView mCompanyIcon;
	private Button mCompanySetting;
	private TextView mCompanyTip;

	// 乘客
	private MyImageView mPassengerIcon;
	private Button mPassengerManage;
	private Button mPassengerBatchUpload;
	private TextView mPassengerTip;

	// 订单
	private MyImageView mOrderIcon;
	private Button mOrderManage;
	private Button mOrderBatchUpload;
	private TextView mOrderTip;

	// 站点
	private MyImageView mStationIcon;
	private Button mStationManage;
	private Button mStationUpdate;
	private TextView mStationTip;

	/**
	 * Created by getView. initView dereferences it, so getView must run first.
	 */
	private Handler mHandler = null;

	public PageViewHome(Context context) {
		super(context);
		this.mContext = context;
	}

	public PageViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PageViewHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public View getView() {
		this.mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so the caller is responsible for attaching the returned
		// FrameLayout.
		this.mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_home, null);
		this.mHandler = new Handler();
		return mLayout;
	}

	public void initView() {
		// post runs the binding on the Handler's thread at its next loop turn, so the widget
		// fields are still null when initView returns.
		mHandler.post(new Runnable() {
			public void run() {
				// 公司
				mCompanyIcon = (MyImageView) mLayout.findViewById(R.id.imgCompany);
				mCompanySetting = (Button) mLayout.findViewById(R.id.btnSettingCompany);
				mCompanyTip = (TextView) mLayout.findViewById(R.id.tvTipCompany);
				// The icons register through MyImageView's setOnClickIntent, but they share one
				// listener with the buttons, and that listener tells them apart by view id.
				mCompanyIcon.setOnClickIntent(mOnClickListener);
				mCompanySetting.setOnClickListener(mOnClickListener);

				// 乘客
				mPassengerIcon = (MyImageView) mLayout.findViewById(R.id.imgPassenger);
				mPassengerManage = (Button) mLayout.findViewById(R.id.btnManagePassenger);
				mPassengerBatchUpload = (Button) mLayout.findViewById(R.id.btnBatchUploadPassenger);
				mPassengerTip = (TextView) mLayout.findViewById(R.id.tvTipPassenger);
				mPassengerIcon.setOnClickIntent(mOnClickListener);
				mPassengerManage.setOnClickListener(mOnClickListener);
				mPassengerBatchUpload.setOnClickListener(mOnClickListener);

				// 订单
				mOrderIcon = (MyImageView) mLayout.findViewById(R.id.imgOrder);
				mOrderManage = (Button) mLayout.findViewById(R.id.btnManageOrder);
				mOrderBatchUpload = (Button) mLayout.findViewById(R.id.btnBatchUploadOrder);
				mOrderTip = (TextView) mLayout.findViewById(R.id.tvTipOrder);
				mOrderIcon.setOnClickIntent(mOnClickListener);
				mOrderManage.setOnClickListener(mOnClickListener);
				mOrderBatchUpload.setOnClickListener(mOnClickListener);

				// 站点
				mStationIcon = (MyImageView) mLayout.findViewById(R.id.imgStation);
				mStationManage = (Button) mLayout.findViewById(R.id.btnManageStation);
				mStationUpdate = (Button) mLayout.findViewById(R.id.btnUpdateDicStation);
				mStationTip = (TextView) mLayout.findViewById(R.id.tvTipStation);
				mStationIcon.setOnClickIntent(mOnClickListener);
				mStationManage.setOnClickListener(mOnClickListener);
				mStationUpdate.setOnClickListener(mOnClickListener);

				// The waiting panel is hidden and the scrollable body shown only after all
				// listeners are attached.
				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.svBody).setVisibility(View.VISIBLE);

				// Called last because it writes into the four tip TextViews assigned above.
				// Calling refreshView before this runnable has run throws a NullPointerException.
				refreshView();
			}
		});
	}

	public void refreshView() {
		// The strings from Home are parsed as HTML, so tags in them render as styling rather than
		// appearing as text.
		mCompanyTip.setText(Html.fromHtml(Home.getCompangInfo()));
		mPassengerTip.setText(Html.fromHtml(Home.getPassengerInfo()));
		mOrderTip.setText(Html.fromHtml(Home.getOrderInfo()));
		mStationTip.setText(Html.fromHtml(Home.getStationInfo()));
	}

	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!MyClickUtils.isFastDoubleClick()) {
				// Dispatch is by view id, checked in order, so the first widget whose id equals
				// the clicked one wins. The layout ids must be distinct for each button to reach
				// its own screen.
				int id = v.getId();
				// Throws ClassCastException here if the page was built with a Context that is not
				// an Activity.
				Activity act = (Activity) mContext;

				// Both company entries open SettingActivity. They are the only entries that work
				// before the activation and car checks pass.
				if (id == mCompanyIcon.getId()) {
					// 公司信息
					act.startActivity(new Intent(mContext, SettingActivity.class));
				} else if (id == mCompanySetting.getId()) {
					// 公司设置
					act.startActivity(new Intent(mContext, SettingActivity.class));
				} else {
					// Short-circuit: validateIsExistCar is only called when validateActive passes.
					// If either check fails, nothing is launched and the message is toasted.
					if (Home.validateActive() && Home.validateIsExistCar()) {
						if (id == mPassengerIcon.getId()) {
							act.startActivity(new Intent(mContext, PassengerAddActivity.class));
						} else if (id == mPassengerManage.getId()) {
							// 乘客管理
							act.startActivity(new Intent(mContext, PassengerListActivity.class));
						} else if (id == mPassengerBatchUpload.getId()) {
							// 批量上传
							Intent intent = new Intent(mContext, COMActivity.class);
							// The "type" extra selects COMActivity's operation. The two request
							// codes let the host Activity's onActivityResult tell the passenger and
							// order uploads apart. The station dictionary update is started without
							// a result.
							intent.putExtra("type", COMActivity.BATCH_UPLOAD_PASSENGER);
							act.startActivityForResult(intent, HomeActivity.REQ_CODE_BATCH_UPLOAD_PASSENGER);
						} else if (id == mOrderIcon.getId()) {
							act.startActivity(new Intent(mContext, OrderAddActivity.class));
						} else if (id == mOrderManage.getId()) {
							act.startActivity(new Intent(mContext, OrderListActivity.class));
						} else if (id == mOrderBatchUpload.getId()) {
							// 批量上传
							Intent intent = new Intent(mContext, COMActivity.class);
							intent.putExtra("type", COMActivity.BATCH_UPLOAD_ORDER);
							act.startActivityForResult(intent, HomeActivity.REQ_CODE_BATCH_UPLOAD_ORDER);
						} else if (id == mStationIcon.getId()) {
							act.startActivity(new Intent(mContext, StationAddActivity.class));
						} else if (id == mStationManage.getId()) {
							act.startActivity(new Intent(mContext, StationListActivity.class));
						} else if (id == mStationUpdate.getId()) {
							// 更新站点字典
							Intent intent = new Intent(mContext, COMActivity.class);
							intent.putExtra("type", COMActivity.UPDATE_STATION_DIC);
							act.startActivity(intent);
						}
					} else {
						MyMsg.toastS(Home.getMsg());
					}
				}
			}
		}
	};
}
