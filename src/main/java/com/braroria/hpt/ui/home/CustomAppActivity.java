/*
 * Lists the entries from AppListProvider.getGridAppInfos, showing each one's icon, name and a
 * checkbox for its show flag. Tapping a row flips that flag on the AppInfo object and redraws the
 * list. The activity stores nothing itself; changes live only on the objects in the list it was
 * handed. Both the back key and the title back button finish with RESULT_OK.
 */
package com.braroria.hpt.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.AppListProvider;
import com.braroria.hpt.model.AppInfo;

import java.util.List;

/**
 * <p>
 * 自定义界面.
 * </p>
 */
public class CustomAppActivity extends Activity {

	private Button   mBack;
	private TextView mTitle;
	private Button   mMore;
	
	// 所有应用数据
	private ListView mAppList;
	private List<AppInfo>      mAppInfoData = null;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_app);
		
		mContext = this;
		
		initView();
	}

	@Override
	protected void onDestroy() {
		// If the provider returned a shared list, clear() empties it for every holder of that list
		// as well.
		mContext = null;
		
		if (null != mAppInfoData) {
			mAppInfoData.clear();
			mAppInfoData = null;
		}
		
		mAppList = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		
		// Back ends the screen the same way the title back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出
			exitView();
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		
		return b;
	}
	
	/**
     * 控件初始化
     */
    private void initView() {
		mBack       = (Button)findViewById(R.id.btnBack);
		mTitle      = (TextView)findViewById(R.id.tvTitle);
		mMore       = (Button)findViewById(R.id.btnMore);
        
        // Only the back button gets a listener; the more button is hidden and INVISIBLE keeps its
        // space in the title bar.
        mBack.setOnClickListener(mTitleClickListener);
        
        mTitle.setText(R.string.title_activity_custom_app);
        
        // 不需显示更多
        mMore.setVisibility(View.INVISIBLE);
        
        // 绑定控件
        mAppList     = (ListView)findViewById(R.id.listView);
        
        // 设置适配器
        mAppInfoData = AppListProvider.getGridAppInfos();
        // The adapter reads mAppInfoData on each call, so the list must be assigned before
        // setAdapter triggers the first getCount.
        mAppList.setAdapter(mAppListAdapter);
        // 绑定监听器
        mAppList.setOnItemClickListener(mListItemClickListener);
		
	}
    
    /**
     * 退出视图
     */
    private void exitView() {
    	// The caller receives only the result code; no data intent is attached.
    	setResult(RESULT_OK, null);
    	finish();
    }
	
	
    /**
     * 标题监听处理
     */
    private View.OnClickListener  mTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int    id = v.getId();
			
			if (id == mBack.getId()) {
				// 返回
				exitView();
			}
		}
	};
	
    /**
     * 列表适配器
     */
    private BaseAdapter  mAppListAdapter = new BaseAdapter() {
		// Ignores convertView and inflates a new row for every call, then fills it from the entry
		// at the same position.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 列表Item布局
			LinearLayout  layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_custom_app, null);
			// 控件初始化
			ImageView       appImg   = (ImageView)layout.findViewById(R.id.imgApp);
	        TextView        appName  = (TextView)layout.findViewById(R.id.tvAppName);
	        CheckBox        appShow  = (CheckBox)layout.findViewById(R.id.cbIsShow);
			
	        appImg.setImageResource(AppListProvider.getImageId(mAppInfoData.get(position).getImgName()));
	        appName.setText(mAppInfoData.get(position).getAppName());
	        // The checkbox only mirrors the flag; the flag is changed by the row click listener
	        // below.
	        appShow.setChecked(mAppInfoData.get(position).getIsShowApp());
	        
			return layout;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return mAppInfoData.get(position);
		}
		
		@Override
		public int getCount() {
			return mAppInfoData.size();
		}
	};
	
	/**
	 * 列表监听
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
			// Inverts the entry's show flag, e.g. true becomes false.
			if (mAppInfoData.get(pos).getIsShowApp()) {
				mAppInfoData.get(pos).setIsShowApp(false);
			} else {
				mAppInfoData.get(pos).setIsShowApp(true);
			}
			
			// Redraws the rows so the changed checkbox state appears.
			mAppListAdapter.notifyDataSetChanged();
		}
	};
	
}
