/*
 * Lets the user pick one entry from a dictionary table and returns it to the caller. The caller
 * names the table and page title in the "table" and "title" extras. bindDicList queries the
 * dictionary database for each row's F_ID and F_NAME, joined by a space into a single F_DIC
 * column, and binds the rows to the list. Typing in the search box re-queries with a substring
 * LIKE filter on that column, and an empty box shows every row. Tapping a row returns its joined
 * text in the "value" extra with RESULT_OK, while Cancel and Back return RESULT_CANCELED.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字典选择列表
 */
public class DicListActivity extends Activity {

	private EditText editFind = null;
	private Button btnCancel = null;
	private ListView lstDic = null;
	/**
	 * Set from the launching Intent and used as the table name in every query.
	 */
	private String tableName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);

		//接受传进来的参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the Intent must carry extras holding "table" and "title".
		tableName = bundle.getString("table");
		setTitle(bundle.getString("title"));

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_CANCELED);
			this.finish();
			// Returning true stops the default Back handling; the cancelled result and finish are
			// already done here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		editFind = (EditText) findViewById(R.id.editTextFindDic);
		editFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A null, empty or whitespace-only box removes the filter, so every row is shown
				// again.
				if (s == null || (s.toString().trim().equals(""))) {
					bindDicList(null, null);
				} else {
					// The untrimmed text is wrapped in % and passed as a bound argument. Typing
					// "01" matches any F_DIC containing "01", such as "101 name".
					bindDicList("F_DIC LIKE ?", new String[]{"%" + s.toString() + "%"});
				}
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setFastScrollEnabled(true);
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表项形如 "{F_DIC=...}", 去掉前缀 "{F_DIC=" 与末尾 "}"
				Intent intent=new Intent();
				// Example: "{F_DIC=01 Foo}" becomes "01 Foo}" after substring(7), then "01 Foo"
				// once the last character is dropped. This relies on each row map holding only the
				// F_DIC key.
				String value=lstDic.getItemAtPosition(position).toString().substring(7);
				intent.putExtra("value", value.substring(0,value.length()-1));
		        setResult(RESULT_OK, intent);
		        finish();
			}
		});
		
		bindDicList(null, null);
	}

	/**
	 * 绑定字典列表
	 */
	private void bindDicList(String selection, String[] selectionArgs) {
		MySQLite sqlite = null;
		try {
			sqlite = new MySQLite(MyConstant.DB_Conn_DIC);
			// || is SQL string concatenation. The alias F_DIC is both the filter column and the
			// adapter key below.
			String[] columns = new String[] { "F_ID||' '||F_NAME AS F_DIC" };
			String orderBy = "F_ID ASC";
			
			List<Map<String, String>> list = sqlite.query(tableName, columns, selection, selectionArgs, orderBy, null);
			
			// A null query result is replaced by an empty list, so the list shows no rows rather
			// than failing.
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_item_dic, new String[] { "F_DIC" },  new int[] { R.id.textViewDic });
			lstDic.setAdapter(adapter);
		} catch (Exception ex) {
			MyLog.e("DicListActivity->bindDicList()"+ex.getMessage());
		} finally {
			// A new connection is opened on each call, including each keystroke in the search box,
			// and is closed here whether or not the query succeeded.
			if (sqlite != null) {
				sqlite.close();
			}
		}
	}
}
