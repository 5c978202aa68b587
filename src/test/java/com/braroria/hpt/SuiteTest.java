/*
 * Exercises the companion screens under Robolectric. Companions are either seeded straight into
 * T_SuiteInfo through Suite or typed into the add and edit screens, and the list is reached from
 * home's grid. Each test then checks the toasts, the list rows and the stored table. Lists show
 * the newest companion first. In the query and delete dialogs, the negative button is the one that
 * runs or confirms.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braroria.hpt.impl.Suite;
import com.braroria.hpt.model.SuiteInfo;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.suite.SuiteAddActivity;
import com.braroria.hpt.ui.suite.SuiteDetailActivity;
import com.braroria.hpt.ui.suite.SuiteEditActivity;
import com.braroria.hpt.ui.suite.SuiteListActivity;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15-J18: companions (随车人员) added, listed, searched, viewed, edited and deleted through their screens. */
@RunWith(RobolectricTestRunner.class)
public class SuiteTest {

	/** Companions stored as the add screen stores them (impl/Suite), numbered in order. */
	static void seed(String... nameTel) {
		// One Suite serves the whole loop and getSuiteId is asked again for each companion, so ids
		// come out consecutive, each one above the last.
		Suite suite = new Suite();
		// Arguments come as name, phone pairs, so their count must be even; listOf() with none
		// seeds nothing and leaves an empty list.
		for (int i = 0; i < nameTel.length; i += 2) {
			SuiteInfo info = new SuiteInfo();
			info.setPersonId(suite.getSuiteId());
			info.setName(nameTel[i]);
			info.setTel(nameTel[i + 1]);
			assertTrue(suite.addSuiteInfo(info));
		}
	}

	/** The companion list from home's app tab, over these companions (seed). */
	static SuiteListActivity listOf(String... nameTel) {
		HomeActivity home = activatedHome(9, 30);
		seed(nameTel);
		return openFromGrid(home, R.id.tvPage2, 7);
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter's first and last entries are not companion rows, so indexes 1 to count − 2
		// are read; three companions give a count of 5.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			sb.append(text(row(list, i), R.id.txtName)).append(' ');
		}
		return sb.toString().trim();
	}

	/** T_SuiteInfo as "id name tel" rows, by id. */
	static String rows() {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			// Id, name and phone are joined into one column R, ordered by id, so the result prints
			// as a list of {R=...} maps that the tests compare whole. The finally block closes the
			// database even if the query throws.
			return db.query("T_SuiteInfo", new String[] { "F_PersonId||' '||F_Name||' '||F_TEL AS R" }, null, null, "F_PersonId", null).toString();
		} finally {
			db.close();
		}
	}

	/** J15: the add screen checks name and phone, stores numbered rows, clears itself and reports the count back. */
	@Test
	public void addCompanion() {
		SuiteListActivity list = listOf();
		assertEquals("共 0 条记录", text(list, R.id.txtListMsg));
		popupMenu(list, R.id.btnAdd);
		SuiteAddActivity add = next(list);
		EditText name = add.findViewById(R.id.edtName);
		EditText tel = add.findViewById(R.id.edtTel);
		View save = add.findViewById(R.id.btnMore);
		// The name is checked before the phone, so with both empty only the name toast appears.
		save(add, "请填写随车人员姓名");
		name.setText("张三");
		save(add, "请填写随车人员联系电话");
		// Each refused number is the assertion message, so a failure names it: five digits, eleven
		// digits beginning with 2, and an area code followed by six digits.
		for (String bad : new String[] { "12345", "23800138000", "010-123456" }) {
			tel.setText(bad);
			click(save);
			assertEquals(bad, "联系电话格式不正确", toast());
		}
		tel.setText("13800138000");
		saveAndWait(add, "添加随车人员信息成功");
		// After a save both fields are empty, so the two joined texts give just the separator.
		assertEquals("|", text(add, R.id.edtName, R.id.edtTel));
		name.setText("李四");
		tel.setText("025-84561234");
		saveAndWait(add, "添加随车人员信息成功");
		assertEquals("[{R=T0000000000010001 张三 13800138000}, {R=T0000000000010002 李四 025-84561234}]", rows());
		click(add.findViewById(R.id.btnBack));
		// Back reports rownum 2, one for each companion saved on the screen.
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("rownum", 0));
		returnResult(list, add);
		assertEquals("共 2 条记录", text(list, R.id.txtListMsg));
		assertEquals("李四 张三", names((ListView) list.findViewById(R.id.listView)));
	}

	/** J16: the list (newest first), the query dialog on name and phone, and the read-only detail a row tap opens. */
	@Test
	public void listSearchAndDetail() {
		SuiteListActivity list = listOf("张三", "13800138000", "李四", "13900139000", "张小明", "025-84561234");
		ListView lv = list.findViewById(R.id.listView);
		assertEquals("共 3 条记录", text(list, R.id.txtListMsg));
		assertEquals("张小明 李四 张三", names(lv));
		assertEquals("李四|联系电话 13900139000", text(row(lv, 2), R.id.txtName, R.id.txtTel));
		AlertDialog query = queryDialog(list);
		((EditText) query.findViewById(R.id.edtName)).setText("张");
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("张小明 张三", names(lv));
		// a query typed then cancelled leaves load-more on the query shown
		queryDialog(list);
		((EditText) query.findViewById(R.id.edtName)).setText("");
		click(query.getButton(DialogInterface.BUTTON_POSITIVE));
		click(lv.findViewById(R.id.loadMoreButton));
		assertEquals("张小明 张三", names(lv));
		queryDialog(list);
		((EditText) query.findViewById(R.id.edtName)).setText("张");
		((EditText) query.findViewById(R.id.edtTel)).setText("138");
		// Name and phone filters combine: only one companion matches both 张 and 138.
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		clickRow(lv, 1);
		SuiteDetailActivity detail = next(list);
		assertEquals("张三|13800138000", text(detail, R.id.edtName, R.id.edtTel));
		// The detail screen hides btnMore, which is the save button on the add screen, so nothing
		// can be saved from it.
		assertEquals(View.GONE, detail.findViewById(R.id.btnMore).getVisibility());
	}

	/** J17: the context menu's edit screen, filled from the row, checks as the add screen does and updates name and phone. */
	@Test
	public void editCompanion() {
		SuiteListActivity list = listOf("张三", "13800138000", "李四", "13900139000");
		ListView lv = list.findViewById(R.id.listView);
		contextMenu(lv, 2, "编辑信息");
		SuiteEditActivity edit = next(list);
		// Row 2 is the older companion, since the newest is row 1, and its name and phone fill the
		// edit fields.
		assertEquals("张三|13800138000", text(edit, R.id.edtName, R.id.edtTel));
		EditText tel = edit.findViewById(R.id.edtTel);
		tel.setText("1380013800");
		// The edit screen applies the add screen's phone rule, so ten digits are refused.
		save(edit, "联系电话格式不正确");
		((EditText) edit.findViewById(R.id.edtName)).setText("张三丰");
		tel.setText("13700137000");
		saveAndWait(edit, "编辑随车人员信息成功");
		click(edit.findViewById(R.id.btnBack));
		returnResult(list, edit);
		assertEquals("李四 张三丰", names(lv));
		// The edit keeps the row's id and changes only its name and phone.
		assertEquals("[{R=T0000000000010001 张三丰 13700137000}, {R=T0000000000010002 李四 13900139000}]", rows());
	}

	/** J18: the context menu's delete asks first, then removes the row and reloads the list. */
	@Test
	public void deleteCompanion() {
		SuiteListActivity list = listOf("张三", "13800138000", "李四", "13900139000");
		ListView lv = list.findViewById(R.id.listView);
		// Row 1 is the newest companion, the one the confirm message names.
		contextMenu(lv, 1, "删除信息");
		AlertDialog confirm = dialog();
		assertEquals("确定删除随车人员李四吗？", shadowOf(confirm).getMessage().toString());
		// Negative confirms the delete, and its toast is awaited before the list is checked.
		click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "删除随车人员信息成功".equals(toast()));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		assertEquals("张三", names(lv));
		assertEquals("[{R=T0000000000010001 张三 13800138000}]", rows());
	}
}
