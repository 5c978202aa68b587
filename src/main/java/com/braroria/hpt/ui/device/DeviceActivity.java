/*
 * Lists fixed device facts (OS version, device ID, model, screen size, storage path, SIM serial,
 * memory and card sizes) in a read-only ListView. initData builds one map per row under the
 * "title" and "info" keys, and a SimpleAdapter binds those keys to the row layout's two text
 * views. The back key and the title-bar back button both close the screen with RESULT_OK.
 */
package com.braroria.hpt.ui.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceActivity extends Activity {
	private Context mContext;
	// 按键
	private Button mBack = null;
	private Button mSave = null;
	private TextView mTitle = null;
	
	private ListView mListView = null;
	private List<Map<String, String>> mData = null;
	
	/**
	 * These two keys are used both when filling each map and in the adapter's "from" array, so
	 * every row's values land in the matching views.
	 */
	private String keyTitle = "title";
	private String keyInfo = "info";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		mContext = DeviceActivity.this;
		initView();
		initData();
	}
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release and always reported as consumed. Every other key goes to
		// the default handling.
		boolean return_value = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitView();
			break;

		default:
			return_value = super.onKeyUp(keyCode, event);
			break;
		}
		return return_value;
	}
	// 点击事件
	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap within MyClickUtils' fast-click window is ignored, so a double tap
			// cannot run exitView twice.
			if (MyClickUtils.isFastDoubleClick())
				return;
			int id = v.getId();
			if (id == mBack.getId()) {
				exitView();
			}
		}
	};

	private void initView() {
		//标题栏控件
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		// The title bar's right-hand button is held as mSave but hidden, and it gets no listener.
		mSave = (Button) findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_device_info);
		mSave.setVisibility(View.GONE);
		
		mListView= (ListView) findViewById(R.id.listView);
	}

	/**
	 * 退出界面
	 */
	private void exitView() {
		// The result carries no data Intent, so callers can only check the result code.
		setResult(RESULT_OK, null);
		finish();
	}

	private void initData() {
		//信息列表
		mData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put(keyTitle, "系统版本");
		map.put(keyInfo, "Android "+MyDevice.getOsVersion());
		mData.add(map);
        
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put(keyTitle, "设备编号");
		map1.put(keyInfo, MyDevice.getDeviceId());
		mData.add(map1);
		
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put(keyTitle, "设备型号");
		map2.put(keyInfo, MyDevice.getDeviceModel());
		mData.add(map2);
		
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put(keyTitle, "屏幕分辨率");
		map3.put(keyInfo, MyDevice.getScreenWidth()+" x "+MyDevice.getScreenHeight());
		mData.add(map3);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put(keyTitle, "存储卡路径");
		map4.put(keyInfo, MyDevice.getSDCardPath());
		mData.add(map4);
		
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put(keyTitle, "SIM卡序列号");
		String simId = MyDevice.getSimSerialNumber();
		// A null or empty serial is replaced with a placeholder, so the row never shows a blank
		// value.
		if(MyText.strIsNullOrEmpty(simId)){
			simId="未知或未插入SIM卡";
		}
		map5.put(keyInfo, simId);
		mData.add(map5);
		
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put(keyTitle, "设备内存容量");
		// Formats as total then usable, both in megabytes. For example, 2048 and 512 become "2048M
		// (剩余：512M)".
		map6.put(keyInfo, MyDevice.getDeviceMemorySize()+"M (剩余："+MyDevice.getDeviceMemorySizeUsable()+"M)");
		mData.add(map6);
		
		Map<String, String> map7 = new HashMap<String, String>();
		map7.put(keyTitle, "设备存储卡容量");
		map7.put(keyInfo, MyDevice.getSDCardSize()+"M (剩余："+MyDevice.getSDCardSizeUsable()+"M)");
		mData.add(map7);
		
		//加载显示
		SimpleAdapter adapter = new SimpleAdapter(mContext, mData,
                R.layout.list_item_user, new String[]{keyTitle,keyInfo},
                new int[]{R.id.txtTitle,R.id.txtInfo});
		mListView.setAdapter(adapter);
	}
}
