/*
 * A multi-select picker for the people who travel with a vehicle, listing rows from T_SuiteInfo
 * and returning the chosen people to the calling screen. Typing in the search box reloads the list
 * through bindDicList, filtered by name or phone. Tapping a row flips that row's check flag, which
 * is kept in the row map itself. OK joins the names and phones of the checked rows and returns
 * them as the "value" extra with RESULT_OK. Back and Cancel return RESULT_CANCELED with no data.
 */
package com.braroria.hpt.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字典 选择 随车人员 多选
 */
public class SuiteDicListActivity extends Activity {
	private EditText editFind = null;
	private Button btnCancel = null;
	private Button btnOk = null;
	private ListView lstDic = null;
	private List<Map<String, String>> mDicListData = null;// 随车人员数据集
	private MyListAdapter myListAdapter = null; // 随车人员数据适配
	/**
	 * The query adds this column as the literal 0, so every freshly loaded row starts unchecked;
	 * row taps switch it between "0" and "1".
	 */
	private String tag = "isChecked"; // 选中状态列名

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic_multiple);
		setTitle("随车人员");
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; any other key goes to the default handling.
		boolean bl = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		default:
			bl = super.onKeyDown(keyCode, event);
			break;
		}
		return bl;
	}

	// 页面初始化
	private void initView() {
		// 搜索字典
		editFind = (EditText) findViewById(R.id.editTextFindDic);
		editFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty or whitespace-only box reloads the whole table, but a non-blank filter
				// is used untrimmed, so " 13" becomes the pattern "% 13%".
				if (s == null || s.toString().trim().equals("")) {
					bindDicList(null, null);
				} else {
					String strwhere = "F_Name LIKE ? OR F_TEL LIKE ?";
					// Each reload replaces mDicListData, so any checks made before the filter text
					// changed are dropped.
					bindDicList(strwhere, new String[] { "%" + s.toString() + "%", "%" + s.toString() + "%" });
				}
			}
		});
		// 确定
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = ""; // 人员姓名
				String value = ""; // 人员电话
				// With rows A/111 and B/222 checked, key becomes "A,B," and value becomes
				// "111,222,", which gives the extra "A,B 111,222".
				if (mDicListData != null && mDicListData.size() > 0) {
					for (Map<String, String> m : mDicListData) {
						if ("1".equals(m.get(tag))) {
							key += m.get("F_Name") + ",";
							value += m.get("F_TEL") + ",";
						}
					}
				}
				// key starts as "" and grows only for checked rows, so an empty key means no row
				// was checked.
				if (MyText.strIsNullOrEmpty(key)) {
					MyMsg.toastS("请选择随车人员");
				} else {
					// Only the single trailing comma added after the last entry is cut.
					key = key.substring(0, key.lastIndexOf(","));
					value = value.substring(0, value.lastIndexOf(","));
					Intent intent = new Intent();
					intent.putExtra("value", key + " " + value);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// 取消
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 数据加载
		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setFastScrollEnabled(true);// 设置快速滑动
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any value other than "0" flips to "0"; the redraw then sets each checkbox from
				// the row map.
				if ("0".equals(mDicListData.get(position).get(tag))) {
					mDicListData.get(position).put(tag, "1");
				} else {
					mDicListData.get(position).put(tag, "0");
				}
				myListAdapter.notifyDataSetChanged();
			}
		});
		// 绑定字典
		bindDicList(null, null);
	}

	// 绑定字典
	private void bindDicList(String strWhere, String[] param) {
		MySQLite helper = null;
		try {
			String table = "T_SuiteInfo";
			String columns[] = { "F_PersonId", "F_Name", "F_TEL", "F_CardId", "0 AS " + tag };
			String orderBy = "F_PersonId ASC";
			helper = new MySQLite(MyConstant.DB_Conn_HPT);
			// A null result is replaced with an empty list, so the adapter and the OK handler can
			// work with size 0.
			mDicListData = helper.query(table, columns, strWhere, param, orderBy, null);
			if (mDicListData == null) {
				mDicListData = new ArrayList<Map<String, String>>();
			}
			// A new adapter wraps the new list on every load, so the rows shown always match
			// mDicListData.
			myListAdapter = new MyListAdapter(this, mDicListData);
			lstDic.setAdapter(myListAdapter);
		} catch (Exception ex) {
			// A failure is only logged; the user is not told.
			MyLog.e("SuiteDicListActivity->bindDicList()" + ex.getMessage());
		} finally {
			// helper stays null if the constructor threw, which is why it is checked before close.
			if (helper != null) {
				helper.close();
			}
		}
	}

	// 列表适配器
	private final class MyListAdapter extends BaseAdapter {
		Context mContext = null;
		List<Map<String, String>> mData = null;

		public MyListAdapter(Context context, List<Map<String, String>> data) {
			mContext = context;
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh row is inflated on every call and convertView is not reused; the checkbox is set
		 * only from the row's check value.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_dic_suite_multiple, null);
			TextView textViewKey = (TextView) convertView.findViewById(R.id.textViewKey);
			TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			TextView textViewTel = (TextView) convertView.findViewById(R.id.textViewTel);
			CheckBox cbIsShow = (CheckBox) convertView.findViewById(R.id.cbIsShow);
			String key = mData.get(position).get("F_PersonId");
			String name = mData.get(position).get("F_Name");
			String tel = mData.get(position).get("F_TEL");
			boolean isChecked = "1".equals(mData.get(position).get(tag));
			textViewKey.setText(key);
			textViewName.setText(name);
			textViewTel.setText(tel);
			cbIsShow.setChecked(isChecked);
			return convertView;
		}
	}
}
