/*
 * Builds the settings page as a grid of entries from AppListProvider.getSettingInfos. getView
 * inflates the layout and creates the Handler. initView then waits 300 ms before it binds the grid
 * to an inner adapter, attaches the tap listener and swaps the waiting panel for the body. A tap
 * maps the entry's order id to a screen: order ids 9, 16 and 15 open their screens directly, while
 * the rest need Home's activation and car checks and otherwise toast Home's message.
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
import com.braroria.hpt.ui.about.AboutActivity;
import com.braroria.hpt.ui.backup.BackupActivity;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.device.DeviceActivity;
import com.braroria.hpt.ui.log.LogListActivity;
import com.braroria.hpt.ui.setting.SettingActivity;
import com.braroria.hpt.ui.user.UserActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageViewSetting extends View {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private GridView mAppGrid;
	private MyGridViewAdapter mAppGridAdapter;
	private List<AppInfo> mAppGridData;

	/**
	 * Set in getView. initView posts through it, so getView must be called first.
	 */
	private Handler mHandler = null;

	public PageViewSetting(Context context) {
		super(context);
		this.mContext = context;
	}

	public PageViewSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PageViewSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(
				R.layout.activity_home_page_setting, null);
		// Binds to the calling thread's Looper, so the delayed binding in initView runs on that
		// thread.
		mHandler = new Handler();
		return mLayout;
	}

	/**
	 * 初始化应用设置
	 */
	public void initView() {
		// Everything below is deferred by 300 ms, so mAppGrid and mAppGridData stay null until
		// this runnable runs.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAppGrid = (GridView) mLayout.findViewById(R.id.grid);
				// 获取设置项数据
				mAppGridData = AppListProvider.getSettingInfos();
				mAppGridAdapter = new MyGridViewAdapter();
				mAppGrid.setAdapter(mAppGridAdapter);
				mAppGrid.setOnItemClickListener(mItemClickListener);

				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * 适配器
	 */
	private final class MyGridViewAdapter extends BaseAdapter {

		/**
		 * Holds each inflated position as a decimal string, used as both key and value.
		 */
		private Map<String, String> views = null;

		public MyGridViewAdapter() {
			this.views = new HashMap<String, String>();
		}

		/**
		 * When the branch is taken, a new setting grid_item is inflated with no parent. It is
		 * filled with the icon from AppListProvider.getImageId and the entry's name, and that view
		 * is returned instead of convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!views.containsKey(position)) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
						mContext).inflate(
						R.layout.activity_home_page_setting_grid_item, null);

				ImageView img = (ImageView) layout.findViewById(R.id.imgItem);
				TextView title = (TextView) layout.findViewById(R.id.tvTitle);
				img.setImageResource(AppListProvider.getImageId(mAppGridData
						.get(position).getImgName()));
				title.setText(mAppGridData.get(position).getAppName());

				this.views.put(String.valueOf(position),
						String.valueOf(position));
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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!MyClickUtils.isFastDoubleClick()) {
				// The entry's order id, not its grid position, selects the screen, so reordering
				// the list does not change where a tap leads.
				int orderId = mAppGridData.get(position).getOrderId();
				// Requires the page to be built from an Activity Context; otherwise the cast
				// throws ClassCastException.
				Activity act = (Activity) mContext;

				if (orderId == 9) {
					act.startActivity(new Intent(mContext, SettingActivity.class));
				} else if (orderId == 16) {
					act.startActivity(new Intent(mContext, AboutActivity.class));
				} else if (orderId == 15) {
					act.startActivity(new Intent(mContext, DeviceActivity.class));
				} else {
					// Only order ids other than 9, 16 and 15 reach this gate. validateIsExistCar
					// runs only if validateActive passes, and an id that matches no branch below
					// does nothing.
					if (Home.validateActive() && Home.validateIsExistCar()) {
						if (orderId == AppListProvider.Module_Backup) {
							// 数据备份
							act.startActivity(new Intent(mContext, BackupActivity.class));
						} else if (orderId == AppListProvider.Module_Log) {
							// 日志管理
							act.startActivity(new Intent(mContext, LogListActivity.class));
						} else if (orderId == AppListProvider.Module_SyncTime) {
							// 更新客户端
							Intent intent = new Intent(mContext, COMActivity.class);
							// The "type" extra selects COMActivity's operation. The station
							// dictionary item below uses the same type as the home page's station
							// dictionary update button.
							intent.putExtra("type", COMActivity.SYNC_TIME);
							act.startActivity(intent);
						} else if (orderId == AppListProvider.Module_LiveUpdateStation) {
							// 更新字典
							Intent intent = new Intent(mContext, COMActivity.class);
							intent.putExtra("type", COMActivity.UPDATE_STATION_DIC);
							act.startActivity(intent);
						} else if (orderId == AppListProvider.Module_UserInfo) {
							// 用户管理
							act.startActivity(new Intent(mContext, UserActivity.class));
						}
					} else {
						MyMsg.toastS(Home.getMsg());
					}
				}
			}
		}
	};
}
