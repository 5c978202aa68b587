/*
 * Builds the app grid page of the home screen. getView inflates the layout and creates the
 * Handler. initView then waits 300 ms before it finds the grid, fills it from
 * AppListProvider.getGridAppInfos through an inner adapter, and swaps the waiting panel for the
 * body. A tap maps the item's order id to a screen, which is launched from the Context cast to
 * Activity, so the page must be built with an Activity Context. Every launch needs Home's
 * activation and car checks to pass, and a failed check toasts Home's message.
 */
package com.braroria.hpt.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.AppListProvider;
import com.braroria.hpt.impl.Home;
import com.braroria.hpt.model.AppInfo;
import com.braroria.hpt.ui.order.OrderAddActivity;
import com.braroria.hpt.ui.order.OrderListActivity;
import com.braroria.hpt.ui.passenger.PassengerAddActivity;
import com.braroria.hpt.ui.passenger.PassengerListActivity;
import com.braroria.hpt.ui.stat.StatActivity;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.hpt.ui.station.StationListActivity;
import com.braroria.hpt.ui.suite.SuiteListActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageViewApp extends View {
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private FrameLayout mLayout = null;

	private GridView mAppGrid;

	private MyGridViewAdapter mAppGridAdapter;

	private List<AppInfo> mAppGridData;

	/**
	 * Created in getView. initView dereferences it, so initView must be called after getView or it
	 * throws a NullPointerException.
	 */
	private Handler mHandler = null;

	public PageViewApp(Context context) {
		super(context);
		this.mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the XML root's layout params are not tied to any container;
		// the caller attaches the returned view.
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_app, null);
		// The no-argument Handler binds to the calling thread's Looper, so the runnable posted by
		// initView runs on the thread that called getView.
		mHandler = new Handler();
		return mLayout;
	}

	public void initView() {
		// The grid is bound 300 ms later rather than now. mAppGrid is still null when initView
		// returns, so refreshGridView can only be called after this runnable has run.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAppGrid = (GridView) mLayout.findViewById(R.id.grid);
				refreshGridView();
				mAppGrid.setOnItemClickListener(mItemClickListener);

				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
			}
		} , 300);
	}

	public void refreshGridView() {
		// The data is reloaded before the adapter is built because getCount and getView read
		// mAppGridData directly. A new adapter is set on each call, so the grid redraws from the
		// new list.
		this.mAppGridData = AppListProvider.getGridAppInfos();

		this.mAppGridAdapter = new MyGridViewAdapter();
		this.mAppGrid.setAdapter(mAppGridAdapter);
	}

	/**
	 * 适配器
	 */
	private final class MyGridViewAdapter extends BaseAdapter {

		/**
		 * Records each position whose cell has been inflated, stored as its decimal string for
		 * both key and value.
		 */
		private Map<String, String> views = null;

		public MyGridViewAdapter() {
			this.views = new HashMap<String, String>();
		}

		/**
		 * In the inflate branch, a fresh grid_item layout gets the icon that
		 * AppListProvider.getImageId resolves from the item's image name, plus the app name. That
		 * layout is then returned in place of convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!views.containsKey(position)) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_home_page_app_grid_item, null);

				ImageView img = (ImageView) layout.findViewById(R.id.imgItem);
				TextView title = (TextView) layout.findViewById(R.id.tvTitle);
				img.setImageResource(AppListProvider.getImageId(mAppGridData.get(position).getImgName()));
				title.setText(mAppGridData.get(position).getAppName());

				this.views.put(String.valueOf(position), String.valueOf(position));
				convertView = layout;
			}
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mAppGridData.get(position);
		}

		public int getCount() {
			return mAppGridData.size();
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!MyClickUtils.isFastDoubleClick()) {
				// Short-circuit: validateIsExistCar is only consulted when validateActive passes.
				if (Home.validateActive() && Home.validateIsExistCar()) {
					// The cell's order id, not its position, picks the screen. An order id that
					// matches none of the branches below does nothing.
					int orderId = mAppGridData.get(position).getOrderId();
					Activity act = (Activity) mContext;
					if (position == mAppGridData.size()) {
						// 自定义
						act.startActivity(new Intent(mContext, CustomAppActivity.class));
					} else if (orderId == AppListProvider.Module_PassengerAdd) {
						act.startActivity(new Intent(mContext, PassengerAddActivity.class));
					} else if (orderId == AppListProvider.Module_PassengerManage) {
						// 乘客管理
						act.startActivity(new Intent(mContext, PassengerListActivity.class));
					} else if (orderId == AppListProvider.Module_OrderManage) {
						act.startActivity(new Intent(mContext, OrderListActivity.class));
					} else if (orderId == AppListProvider.Module_OrderAdd) {
						// 开票刷卡
						act.startActivity(new Intent(mContext, OrderAddActivity.class));
					} else if (orderId == AppListProvider.Module_StationManage) {
						// 站点管理
						act.startActivity(new Intent(mContext, StationListActivity.class));
					} else if (orderId == AppListProvider.Module_StationAdd) {
						// 站点刷卡
						act.startActivity(new Intent(mContext, StationAddActivity.class));
					} else if (orderId == AppListProvider.Module_SuiteManage) {
						// 套票管理
						act.startActivity(new Intent(mContext, SuiteListActivity.class));
					} else if (orderId == AppListProvider.Module_Stat) {
						// 路单打印
						act.startActivity(new Intent(mContext, StatActivity.class));
					}
				} else {
					MyMsg.toastS(Home.getMsg());
				}
			}
		}
	};
}
