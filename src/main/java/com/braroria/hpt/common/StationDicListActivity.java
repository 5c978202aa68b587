/*
 * Shows a searchable list of stations from the station database and returns the tapped station to
 * the calling activity. initView wires up the search box, the cancel button and the list, and
 * loads every station once. Each edit reruns bindDicList with a LIKE filter over id, name and
 * pinyin. Rows come back as maps whose F_StationId and F_DIC keys a SimpleAdapter binds to two
 * text views. Back and cancel finish with RESULT_CANCELED; a tap finishes with RESULT_OK and a
 * "value" extra.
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
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationDicListActivity extends Activity {
	private EditText editFind = null;
	private Button btnCancel = null;
	private ListView lstDic = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);
		setTitle("站点");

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
				// Empty text restores the unfiltered list.
				if (MyText.strIsNullOrEmpty(s.toString())) {
					bindDicList(null, null);
				} else {
					// A % on both sides matches the text anywhere, so typing "10" also finds id
					// "101"; the pinyin column gets the upper-cased pattern.
					String key = "%" + s.toString() + "%";

					String sqlstr = "F_StationId LIKE ? OR F_StationName LIKE ? OR F_StationNamePy LIKE ?";

					bindDicList(sqlstr, new String[] { key, key,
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
				// Only the combined id-and-name text is returned, for example "101 Name"; the
				// separate key view is not read.
				String value = ((TextView) view.findViewById(R.id.textViewDic))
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
			sqlite = new MySQLite(MyConstant.DB_Conn_Station);
			// F_DIC joins id and name with a space, and F_StationId is selected on its own to fill
			// the key view; rows are ordered by id.
			List<Map<String, String>> list = sqlite.query(
					"T_Station", new String[] { "F_StationId",
							"F_StationId || ' ' || F_StationName AS F_DIC" },
					selection, selectionArgs, "F_StationId ASC", null);

			if (list == null)
				list = new ArrayList<Map<String, String>>();

			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.list_item_dic, new String[] { "F_StationId",
							"F_DIC" }, new int[] { R.id.textViewKey,
							R.id.textViewDic });

			lstDic.setAdapter(adapter);
		} catch (Exception e) {
			MyLog.e("StationListActivity" + "->" + "bindDicList()"
					+ e.getMessage());
		} finally {
			if (sqlite != null)
				sqlite.close();
		}
	}
}
