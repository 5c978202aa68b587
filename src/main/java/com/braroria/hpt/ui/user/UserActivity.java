/*
 * Shows a read-only info screen: initView wires the title bar and list, then initData fills the
 * list with ten label/value rows taken from shared preferences, the app version and the car record
 * from Setting. The back button and the hardware back key both leave through exitView. initView
 * must run first because initData hands its adapter to mListView.
 */
package com.braroria.hpt.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Setting;
import com.braroria.hpt.model.CarInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActivity extends Activity {
	private Context mContext;
	private TextView mTitle;
	private Button mBack, mSave;// 返回
	private ListView mListView;
	private List<Map<String, String>> mData;
	/**
	 * keyTitle and keyInfo serve both as the row map keys and as the adapter's from names, so each
	 * must stay the same in both places.
	 */
	private String keyTitle = "title";
	private String keyInfo = "info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		this.mContext = this;
		initView();
		initData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed by returning true, so the default back handling
		// does not also run; other keys fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initView() {
		mBack = (Button) this.findViewById(R.id.btnBack);
		mTitle = (TextView) this.findViewById(R.id.tvTitle);
		mSave = (Button) this.findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_user_info);
		// The btnMore button, held as mSave, has no role on this screen and is hidden.
		mSave.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.listView);
	}

	private void exitView() {
		// Both exit paths finish with RESULT_OK and a null Intent, so a caller waiting for a
		// result sees success with no extras.
		setResult(RESULT_OK, null);
		finish();
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The debounce is shared with every other caller of MyClickUtils: a click within 800
			// ms of the last accepted one is dropped.
			if (MyClickUtils.isFastDoubleClick()) {// 防止多次点击
				return;
			}
			
			int id = v.getId();
			if (id == mBack.getId()) {
				exitView();
			}
		}
	};

	private void initData() {
		mData = new ArrayList<Map<String, String>>();

		Map<String, String> itemMap1 = new HashMap<String, String>();
		itemMap1.put(keyTitle, "车站编号");
		itemMap1.put(keyInfo, MySharedPreferences.getString(MyConstant.Config_CompanyId));
		mData.add(itemMap1);

		Map<String, String> itemMap2 = new HashMap<String, String>();
		itemMap2.put(keyTitle, "车站名称");
		itemMap2.put(keyInfo, MySharedPreferences.getString(MyConstant.Config_CompanyName));
		mData.add(itemMap2);

		Map<String, String> itemMap3 = new HashMap<String, String>();
		itemMap3.put(keyTitle, "车辆编号");
		itemMap3.put(keyInfo, MySharedPreferences.getString(MyConstant.Config_TerminalId));
		mData.add(itemMap3);

		Map<String, String> itemMap4 = new HashMap<String, String>();
		itemMap4.put(keyTitle, "软件类型");
		// The stored code becomes a label: "0", "1" and "2" match the Soft_Type constants; any
		// other value, including null, shows the unknown-version label.
		String software_type = MySharedPreferences.getString(MyConstant.Config_SoftType);
		if (MyConstant.Soft_Type_Window.equals(software_type)) {// 0 窗口版
			software_type = "窗口版";
		} else if (MyConstant.Soft_Type_Car.equals(software_type)) {// 1 车辆版
			software_type = "车辆版";
		} else if (MyConstant.Soft_Type_Tollgate.equals(software_type)) {// 2 卡口版
			software_type = "卡口版";
		} else {// 未知
			software_type = "未知版本";
		}
		itemMap4.put(keyInfo, software_type);
		mData.add(itemMap4);

		Map<String, String> itemMap5 = new HashMap<String, String>();
		itemMap5.put(keyTitle, "软件版本");
		itemMap5.put(keyInfo, MyApp.getVersion());
		mData.add(itemMap5);

		Map<String, String> itemMap6 = new HashMap<String, String>();
		itemMap6.put(keyTitle, "设备序号");
		itemMap6.put(keyInfo, MySharedPreferences.getString(MyConstant.Config_DeviceSEQ));
		mData.add(itemMap6);

		Map<String, String> itemMap7 = new HashMap<String, String>();
		itemMap7.put(keyTitle, "服务器");
		itemMap7.put(keyInfo, MySharedPreferences.getString(MyConstant.Config_ServiceIP) + " : "
				+ MySharedPreferences.getString(MyConstant.Config_ServicePort));
		mData.add(itemMap7);

		Setting setting = new Setting();
		// This one CarInfo supplies the last three rows: plate, owner and rated passenger count.
		CarInfo carInfo = setting.getCarDetail();
		Map<String, String> itemMap8 = new HashMap<String, String>();
		itemMap8.put(keyTitle, "车牌号码");
		itemMap8.put(keyInfo, carInfo.getCarCode());
		mData.add(itemMap8);

		Map<String, String> itemMap9 = new HashMap<String, String>();
		itemMap9.put(keyTitle, "车主姓名");
		itemMap9.put(keyInfo, carInfo.getCarHost());
		mData.add(itemMap9);

		Map<String, String> itemMap10 = new HashMap<String, String>();
		itemMap10.put(keyTitle, "额定载客人数");
		// The 人 unit is appended to whatever getCarMaxNum returns, so 45 shows as 45人.
		itemMap10.put(keyInfo, carInfo.getCarMaxNum() + "人");
		mData.add(itemMap10);

		// The from and to arrays pair by position: keyTitle fills txtTitle and keyInfo fills
		// txtInfo in list_item_user, with rows in mData order.
		SimpleAdapter adapter = new SimpleAdapter(mContext, mData, R.layout.list_item_user, new String[] { keyTitle,
				keyInfo }, new int[] { R.id.txtTitle, R.id.txtInfo });
		mListView.setAdapter(adapter);
	}

}
