package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.click;
import static com.braroria.hpt.AppTestSupport.dialog;
import static com.braroria.hpt.AppTestSupport.next;
import static com.braroria.hpt.AppTestSupport.returnResult;
import static com.braroria.hpt.AppTestSupport.toast;
import static com.braroria.hpt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.impl.Log;
import com.braroria.hpt.impl.Suite;
import com.braroria.hpt.model.AppInfo;
import com.braroria.hpt.model.SuiteInfo;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.login.LoginActivity;
import com.braroria.hpt.ui.suite.SuiteAddActivity;
import com.braroria.hpt.ui.suite.SuiteDetailActivity;
import com.braroria.hpt.ui.suite.SuiteEditActivity;
import com.braroria.hpt.ui.suite.SuiteListActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.time.Duration;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15-J18: companions (随车人员) added, listed, searched, viewed, edited and deleted through their screens. */
@RunWith(RobolectricTestRunner.class)
public class SuiteTest {

	/** Logs in behind the gate (guide off; clock on 2026-12-15 09:30, not Robolectric's 1970); waits for Home's version check to fail. */
	static HomeActivity home() {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 11, 15, 9, 30).getTimeInMillis());
		LoginActivity login = AppTestSupport.startActivated();
		MySharedPreferences.setBoolean("is_show_guide", false);
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		click(login.findViewById(R.id.btnLogin));
		HomeActivity home = next(login);
		waitFor(() -> new Log().getLogList("Content LIKE ?", new String[] { "网络连接异常%" }, 0, 1).size() == 1);
		return home;
	}

	/** Taps the app tab, lets its grid bind (300 ms) and taps the entry with the given id. */
	static <T extends Activity> T fromGrid(HomeActivity home, int id) {
		click(home.findViewById(R.id.tvPage2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ViewGroup pager = home.findViewById(R.id.pager);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = pager.getChildAt(p).findViewById(R.id.grid);
			for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getCount(); i++) {
				if (((AppInfo) grid.getItemAtPosition(i)).getOrderId() == id) {
					AppTestSupport.resetClickGuard(MyClickUtils.class);
					grid.performItemClick(grid.getChildAt(i), i, i);
					return next(home);
				}
			}
		}
		throw new AssertionError("no grid entry " + id);
	}

	/** Companions stored as the add screen stores them (impl/Suite), numbered in order. */
	static void seed(String... nameTel) {
		Suite suite = new Suite();
		for (int i = 0; i < nameTel.length; i += 2) {
			SuiteInfo info = new SuiteInfo();
			info.setPersonId(suite.getSuiteId());
			info.setName(nameTel[i]);
			info.setTel(nameTel[i + 1]);
			assertTrue(suite.addSuiteInfo(info));
		}
	}

	static void lay(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** The row view at a data position of a pull-down list (after its header row). */
	static View row(ListView list, int i) {
		lay(list);
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Long-presses a row (its context menu opens as a dialog) and returns the titles, tapping the one given if any. */
	static String contextMenu(ListView list, int i, String item) {
		assertTrue(row(list, i).showContextMenu());
		AlertDialog menu = dialog();
		StringBuilder titles = new StringBuilder();
		for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++) {
			String title = ((MenuItem) menu.getListView().getAdapter().getItem(k)).getTitle().toString();
			if (title.equals(item)) {
				shadowOf(menu).clickOnItem(k);
				AppTestSupport.idle();
				return title;
			}
			titles.append(title).append(' ');
		}
		menu.dismiss();
		return titles.toString().trim();
	}

	/** The popup menu's button (query, add) after a tap on the title bar's "more". */
	static View popup(Activity a, int id) {
		click(a.findViewById(R.id.btnMore));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The texts of the given views joined by "|". */
	static String texts(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append('|').append(((TextView) v.findViewById(id)).getText());
		}
		return sb.substring(1);
	}

	static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			sb.append(texts(row(list, i), R.id.txtName)).append(' ');
		}
		return sb.toString().trim();
	}

	/** T_SuiteInfo as "id name tel" rows, by id. */
	static String rows() {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			return db.query("T_SuiteInfo", new String[] { "F_PersonId||' '||F_Name||' '||F_TEL AS R" }, null, null, "F_PersonId", null).toString();
		} finally {
			db.close();
		}
	}

	/** J15: the add screen checks name and phone, stores numbered rows, clears itself and reports the count back. */
	@Test
	public void addCompanion() {
		SuiteListActivity list = fromGrid(home(), 7);
		assertEquals("共 0 条记录", texts(list, R.id.txtListMsg));
		click(popup(list, R.id.btnAdd));
		SuiteAddActivity add = next(list);
		EditText name = add.findViewById(R.id.edtName);
		EditText tel = add.findViewById(R.id.edtTel);
		View save = add.findViewById(R.id.btnMore);
		click(save);
		assertEquals("请填写随车人员姓名", toast());
		name.setText("张三");
		click(save);
		assertEquals("请填写随车人员联系电话", toast());
		for (String bad : new String[] { "12345", "23800138000", "010-123456" }) {
			tel.setText(bad);
			click(save);
			assertEquals(bad, "联系电话格式不正确", toast());
		}
		tel.setText("13800138000");
		click(save);
		waitFor(() -> "添加随车人员信息成功".equals(toast()));
		assertEquals("|", texts(add, R.id.edtName, R.id.edtTel));
		name.setText("李四");
		tel.setText("025-84561234");
		click(save);
		waitFor(() -> rows().contains("李四"));
		assertEquals("[{R=T0000000000010001 张三 13800138000}, {R=T0000000000010002 李四 025-84561234}]", rows());
		click(add.findViewById(R.id.btnBack));
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("rownum", 0));
		returnResult(list, add);
		assertEquals("共 2 条记录", texts(list, R.id.txtListMsg));
		assertEquals("李四 张三", names((ListView) list.findViewById(R.id.listView)));
	}

	/** J16: the list (newest first), the query dialog on name and phone, and the read-only detail a row tap opens. */
	@Test
	public void listSearchAndDetail() {
		HomeActivity home = home();
		seed("张三", "13800138000", "李四", "13900139000", "张小明", "025-84561234");
		SuiteListActivity list = fromGrid(home, 7);
		ListView lv = list.findViewById(R.id.listView);
		assertEquals("共 3 条记录", texts(list, R.id.txtListMsg));
		assertEquals("张小明 李四 张三", names(lv));
		assertEquals("李四|联系电话 13900139000", texts(row(lv, 1), R.id.txtName, R.id.txtTel));
		click(popup(list, R.id.btnQuery));
		AlertDialog query = dialog();
		((EditText) query.findViewById(R.id.edtName)).setText("张");
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("张小明 张三", names(lv));
		click(popup(list, R.id.btnQuery));
		((EditText) query.findViewById(R.id.edtTel)).setText("138");
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 1 条记录", texts(list, R.id.txtListMsg));
		AppTestSupport.clickRow(lv, 1);
		SuiteDetailActivity detail = next(list);
		assertEquals("张三|13800138000", texts(detail, R.id.edtName, R.id.edtTel));
		assertEquals(View.GONE, detail.findViewById(R.id.btnMore).getVisibility());
	}

	/** J17: the context menu's edit screen, filled from the row, checks as the add screen does and updates name and phone. */
	@Test
	public void editCompanion() {
		HomeActivity home = home();
		seed("张三", "13800138000", "李四", "13900139000");
		SuiteListActivity list = fromGrid(home, 7);
		ListView lv = list.findViewById(R.id.listView);
		contextMenu(lv, 1, "编辑信息");
		SuiteEditActivity edit = next(list);
		assertEquals("张三|13800138000", texts(edit, R.id.edtName, R.id.edtTel));
		EditText tel = edit.findViewById(R.id.edtTel);
		tel.setText("1380013800");
		click(edit.findViewById(R.id.btnMore));
		assertEquals("联系电话格式不正确", toast());
		((EditText) edit.findViewById(R.id.edtName)).setText("张三丰");
		tel.setText("13700137000");
		click(edit.findViewById(R.id.btnMore));
		waitFor(() -> "编辑随车人员信息成功".equals(toast()));
		click(edit.findViewById(R.id.btnBack));
		returnResult(list, edit);
		assertEquals("李四 张三丰", names(lv));
		assertEquals("[{R=T0000000000010001 张三丰 13700137000}, {R=T0000000000010002 李四 13900139000}]", rows());
	}

	/** J18: the context menu's delete asks first, then removes the row and reloads the list. */
	@Test
	public void deleteCompanion() {
		HomeActivity home = home();
		seed("张三", "13800138000", "李四", "13900139000");
		SuiteListActivity list = fromGrid(home, 7);
		ListView lv = list.findViewById(R.id.listView);
		contextMenu(lv, 0, "删除信息");
		AlertDialog confirm = dialog();
		assertEquals("确定删除随车人员李四吗？", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "删除随车人员信息成功".equals(toast()));
		assertEquals("共 1 条记录", texts(list, R.id.txtListMsg));
		assertEquals("张三", names(lv));
		assertEquals("[{R=T0000000000010001 张三 13800138000}]", rows());
	}
}
