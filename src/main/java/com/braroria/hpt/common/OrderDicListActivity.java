/*
 * Shows a searchable list of orders read from the V_OrderInfo view and returns the one the user
 * taps to the calling activity. initView wires up the search box, the cancel button and the list,
 * then loads every row once. Each edit of the search text rebuilds the list through bindDicList,
 * filtering with LIKE on the start and end names and their pinyin columns. MyListAdapter turns
 * each row map into three text lines, using getStartTime and getRunTime to format the memo line.
 * Back and cancel finish with RESULT_CANCELED; a tap finishes with RESULT_OK and a "value" extra.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDicListActivity extends Activity {
	private EditText editFind = null;
	private Button btnCancel = null;
	private ListView lstDic = null;

	/**
	 * Rows of the latest query, each keyed by column name; replaced on every search and handed to
	 * the adapter built from it.
	 */
	private List<Map<String, String>> mDicListData = null;
	private MyListAdapter myListAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);
		setTitle("班次");

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	private void initView() {
		editFind = (EditText) findViewById(R.id.editTextFindDic);
		editFind.setHint("请输入首拼或名称查询");
		editFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text reloads every row with no filter.
				if (MyText.strIsNullOrEmpty(s.toString())) {
					bindDicList(null, null);
				} else {
					// Wrapping in % lets the text match anywhere, so "ab" becomes "%ab%"; the
					// pinyin columns get the upper-cased pattern "%AB%".
					String key = "%" + s.toString() + "%";

					String sqlstr = "F_Order_Start_Name LIKE ? OR F_Order_Start_PY LIKE ? OR F_Order_End_Name LIKE ? OR F_Order_End_PY LIKE ?";

					bindDicList(sqlstr, new String[] { key, key.toUpperCase(),
							key, key.toUpperCase() });
				}
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setFastScrollEnabled(true);
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Rebuilds the result from the tapped row's own text views, so an order with id 12
				// running from A to B yields "12 [A-B]".
				String value = ((TextView) view.findViewById(R.id.textViewKey))
						.getText().toString()
						+ " "
						+ ((TextView) view.findViewById(R.id.textViewDic))
								.getText().toString();

				intent.putExtra("value", value);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		bindDicList(null, null);
	}

	private void bindDicList(String selection, String[] selectionArgs) {
		MySQLite sqlite = null;

		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			// Rows are sorted by order id; a null selection and null args load every row.
			mDicListData = sqlite.query(
					"V_OrderInfo",
					new String[] { "F_OrderId", "F_Order_Start_Name",
							"F_Order_End_Name", "F_Order_Start_Time",
							"F_RunTimeLen", "F_StationNum" }, selection,
					selectionArgs, "F_OrderId ASC", null);

			// The adapter calls size() on its list, so a null result becomes an empty list.
			if (mDicListData == null)
				mDicListData = new ArrayList<Map<String, String>>();

			myListAdapter = new MyListAdapter(this, mDicListData);
			lstDic.setAdapter(myListAdapter);
		} catch (Exception e) {
			MyLog.e("OrderDicListActivity" + "->" + "bindDicList()"
					+ e.getMessage());
		} finally {
			if (sqlite != null)
				sqlite.close();
		}
	}

	/**
	 * Expects at least four characters, hours then minutes, so "0830" becomes "08点30分"; a shorter
	 * string throws.
	 */
	private String getStartTime(String startTime) {
		return String.format("%s点%s分", startTime.substring(0, 2),
				startTime.substring(2, 4));
	}

	/**
	 * Replaces the dot between hours and minutes, so "2.30" becomes "2小时30分钟".
	 */
	private String getRunTime(String runTime) {
		return new StringBuilder().append(runTime.replace(".", "小时"))
				.append("分钟").toString();
	}

	/**
	 * Shows each row map in list_item_dic_station; positions index straight into the list and also
	 * serve as item ids.
	 */
	private final class MyListAdapter extends BaseAdapter {
		Context mContext = null;
		List<Map<String, String>> mData = null;

		public MyListAdapter(Context context, List<Map<String, String>> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_dic_station, null);

			TextView txtId = (TextView) view.findViewById(R.id.textViewKey);
			TextView txtName = (TextView) view.findViewById(R.id.textViewDic);
			TextView txtMemo = (TextView) view.findViewById(R.id.textViewMemo);

			String id = mData.get(position).get("F_OrderId");
			String name = "["
					+ mData.get(position).get("F_Order_Start_Name") + "-"
					+ mData.get(position).get("F_Order_End_Name") + "]";
			// Fills the memo resource format with the formatted start time, the run time and
			// F_StationNum, in that order.
			String memo = String.format(
					getResources().getString(R.string.lab_order_dic_item_memo),
					getStartTime(mData.get(position).get("F_Order_Start_Time")),
					getRunTime(mData.get(position).get("F_RunTimeLen")),
					mData.get(position).get("F_StationNum"));

			txtId.setText(id);
			txtName.setText(name);
			txtMemo.setText(memo);

			return view;
		}
	}
}
