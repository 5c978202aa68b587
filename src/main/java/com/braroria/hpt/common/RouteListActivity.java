/*
 * Lists the stops of one order from T_RouteInfo, narrows them by name or pinyin as the user types,
 * and returns the tapped stop to the caller. The order id comes from the launching intent's "id"
 * extra, and bindDicList restricts every query to it. Each row is a single F_DIC string made of
 * route id and name, shown through a SimpleAdapter in stop-number order. Back and cancel return
 * RESULT_CANCELED; a tap returns RESULT_OK with a "value" extra.
 */
package com.braroria.hpt.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braroria.hpt.R;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RouteListActivity extends Activity {
	private EditText editFind = null;
	private Button btnCancel = null;
	private ListView lstDic = null;

	/**
	 * Set once in onCreate from the "id" extra and bound as the first argument of every query.
	 */
	private String orderId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);

		Intent intent = getIntent();
		orderId = intent.getExtras().getString("id");
		setTitle("途经站点");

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
				if (MyText.strIsNullOrEmpty(s.toString())) {
					// Empty text falls back to all stops of this order, not to every stop in the
					// table.
					bindDicList("F_OrderId = ?", new String[] { orderId });
				} else {
					String key = "%" + s.toString() + "%";

					// The parentheses keep the order filter applied to both LIKE branches; without
					// them, a pinyin match from any order would pass.
					String sqlstr = "F_OrderId = ? AND (F_RouteName LIKE ? OR F_RouteName_PY LIKE ?)";

					bindDicList(sqlstr, new String[] { orderId, key,
							key.toUpperCase() });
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
				// item is a map printed as "{F_DIC=...}"; strip prefix and closing brace
				String value = lstDic.getItemAtPosition(position).toString()
						.substring(7);

				// A row printed as "{F_DIC=3 Foo}" becomes "3 Foo}" after substring(7), and
				// dropping the last character gives "3 Foo".
				intent.putExtra("value", value.substring(0, value.length() - 1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		bindDicList("F_OrderId = ?", new String[] { orderId });
	}

	private void bindDicList(String selection, String[] selectionArgs) {
		MySQLite sqlite = null;

		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_HPT);
			// Joins id and name into one alias so SimpleAdapter can bind a single key; id 3 and
			// name Foo give "3 Foo".
			List<Map<String, String>> list = sqlite.query(
					"T_RouteInfo",
					new String[] { "F_RouteId || ' ' || F_RouteName AS F_DIC" },
					selection, selectionArgs, "F_RouteNum ASC", null);

			if (list == null)
				list = new ArrayList<Map<String, String>>();

			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.list_item_dic, new String[] { "F_DIC" },
					new int[] { R.id.textViewDic });

			lstDic.setAdapter(adapter);
		} catch (Exception e) {
			MyLog.e("RouteListActivity" + "->" + "bindDicList()"
					+ e.getMessage());
		} finally {
			if (sqlite != null)
				sqlite.close();
		}
	}
}
