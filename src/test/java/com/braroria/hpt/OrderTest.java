/*
 * Robolectric tests for adding, listing, searching, viewing, editing and deleting orders, all
 * started from an activated home. Orders and their routes are seeded through the app's own Order
 * and Station classes (order, via), or as raw rows (the list loop, uploaded, passenger). Stored
 * results are read back from T_OrderInfo and T_RouteInfo through rows and routes. The add and edit
 * screens share the run-time fields, so runTime and runTimeChecks serve both. The list screen
 * hands work to the add, edit and detail screens and reloads when their result comes back through
 * returnResult.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;

import com.braroria.hpt.impl.Order;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.hpt.model.StationInfo;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.order.OrderAddActivity;
import com.braroria.hpt.ui.order.OrderDetailActivity;
import com.braroria.hpt.ui.order.OrderEditActivity;
import com.braroria.hpt.ui.order.OrderListActivity;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19-J23: add, list and search, view, edit and delete orders, from the home page. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Expected order ids are this prefix plus a four-digit sequence, for example ID + "0001" for
	 * the first order added.
	 */
	static final String ID = "T00000000000120261215";

	@Test
	public void addOrderChecksAndOffersRouteStations() throws Exception {
		// Each save(...) asserts the toast of the first check that fails. Picking index 0 on both
		// ends trips the same-station check, and index 5 makes the end differ.
		HomeActivity home = activatedHome(12, 0);
		click(home.findViewById(R.id.imgOrder));
		OrderAddActivity add = next(home);
		save(add, "请选择始发站");
		pick(add, R.id.edtStartName, 0);
		save(add, "请选择终点站");
		pick(add, R.id.edtEndName, 0);
		save(add, "始发站不能与终点站相同");
		pick(add, R.id.edtEndName, 5);
		save(add, "请选择始发时间");
		pickTime(add, R.id.edtStartTime, 8, 30);
		// The 8:30 pick is displayed as "08点30分".
		assertEquals("08点30分", text(add, R.id.edtStartTime));
		runTimeChecks(add);
		// Hours "02" and minutes "05" are stored as "2.5" (hours, a dot, then minutes). "2" and
		// "50" below become "2.50".
		runTime(add, "02", "05");
		saveAndWait(add, "添加班次信息成功");
		// A successful save clears the form for the next order.
		assertEquals("", text(add, R.id.edtStartName));
		Map<String, String> o = rows("T_OrderInfo", null).get(0);
		assertEquals(ID + "0001", o.get("F_OrderId"));
		// The stored row joined with "|": station ids, names and PY codes, start time "0830", run
		// time "2.5" and not uploaded "0".
		assertEquals("1001|南京|NJ|1006|上海|SH|0830|2.5|0", o.get("F_Order_Start_ID") + "|" + o.get("F_Order_Start_Name") + "|"
				+ o.get("F_Order_Start_PY") + "|" + o.get("F_Order_End_ID") + "|" + o.get("F_Order_End_Name") + "|"
				+ o.get("F_Order_End_PY") + "|" + o.get("F_Order_Start_Time") + "|" + o.get("F_RunTimeLen") + "|" + o.get("F_IsUpload"));
		// The start becomes route 001, type 0, with no run time. The end becomes route 999, type
		// 2, and carries the order's run time.
		assertEquals("[001 1001 0 null, 999 1006 2 2.5]", routes(ID + "0001"));
		AlertDialog offer = dialog();
		// In this offer the positive button declines. The negative one opens StationAddActivity
		// for the new order and its two routes.
		assertEquals("不，稍后再说", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(offer.getButton(DialogInterface.BUTTON_NEGATIVE));
		StationAddActivity station = next(add);
		assertEquals(ID + "0001", text(station, R.id.edtOrderId));
		assertEquals("[南京-上海] 行程", text(station, R.id.btnDrawerHandle));
		assertEquals(2, ((ListView) station.findViewById(R.id.listView)).getCount());

		// the same order again is refused; another one takes the next number of the day
		pick(add, R.id.edtStartName, 0);
		pick(add, R.id.edtEndName, 5);
		pickTime(add, R.id.edtStartTime, 8, 30);
		runTime(add, "2", "5");
		// Same stations and time with "2" and "5" again gives "2.5", the stored value, so the save
		// is refused and still only one row exists.
		saveAndWait(add, "相同信息的班次已经添加，请核实");
		assertEquals(1, rows("T_OrderInfo", null).size());
		runTime(add, "2", "50");
		saveAndWait(add, "添加班次信息成功");
		// "2" and "50" differ from "2.5", so the save is accepted as the day's second order.
		assertEquals("2.50", rows("T_OrderInfo", "F_OrderId=?", ID + "0002").get(0).get("F_RunTimeLen"));
		click(add.findViewById(R.id.btnBack));
		// Back reports RESULT_OK with rownum 2, the orders added on this screen.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("rownum", 0));
	}

	@Test
	public void listPagesSearchesAndAdds() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		for (int i = 0; i < 50; i++) { // 50 orders 南京-上海 leaving every 10 minutes from 00:00
			db.execSQL(String.format("INSERT INTO T_OrderInfo (F_OrderId, F_Order_Start_Name, F_Order_End_Name, F_Order_Start_Time, "
					+ "F_RunTimeLen) VALUES ('%s%04d', '南京', '上海', '%02d%02d', '2.5')", ID, i + 1, i / 6, i % 6 * 10));
		}
		db.close();
		// The 51st order goes through the app with a via station and is flagged uploaded. It shows
		// in row 1, ahead of the 50 raw rows.
		String other = order("1002 镇江", "1007 杭州", "1430", "3.0");
		via(other, "1003 常州", "1.0");
		uploaded(other);
		click(home.findViewById(R.id.btnManageOrder));
		OrderListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		assertEquals("共 50 条记录", text(list, R.id.txtListMsg));
		View first = row(lv, 1);
		// "共3站" counts the start, the via station and the end.
		assertEquals("[镇江-杭州] 镇江  14点30分开 3小时0分钟 共3站", text(first, R.id.txtOrderInfo) + " "
				+ text(first, R.id.txtStartStation) + " " + text(first, R.id.txtStartTime) + " "
				+ text(first, R.id.txtRunTime) + " " + text(first, R.id.txtStationNum));
		// Only 50 rows are loaded at first, and load more brings the count to 51.
		click(lv.findViewById(R.id.loadMoreButton));
		assertEquals("共 51 条记录", text(list, R.id.txtListMsg));

		AlertDialog query = queryDialog(list);
		pick(list, query.findViewById(R.id.edtStartName), 1);
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		query = queryDialog(list);
		// NEUTRAL is clicked before each new filter so the previous filter does not carry over.
		click(query.getButton(DialogInterface.BUTTON_NEUTRAL));
		pick(list, query.findViewById(R.id.edtStationName), 2);
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(other, text(row(lv, 1), R.id.txtOrderId));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		query = queryDialog(list);
		click(query.getButton(DialogInterface.BUTTON_NEUTRAL));
		pickTime(list, query.findViewById(R.id.edtStartTimeMin), 1, 0);
		pickTime(list, query.findViewById(R.id.edtStartTimeMax), 2, 0);
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		// 01:00 to 02:00 matches 0100 to 0150 (i = 6 to 11) and 0200 (i = 12): 7 orders, both ends
		// included.
		assertEquals("共 7 条记录", text(list, R.id.txtListMsg));
		query = queryDialog(list);
		click(query.findViewById(R.id.rbtUploaded));
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		// The time window still applies here, and no uploaded order starts between 01:00 and
		// 02:00, so 0 rows.
		assertEquals("共 0 条记录", text(list, R.id.txtListMsg));
		query = queryDialog(list);
		click(query.getButton(DialogInterface.BUTTON_NEUTRAL));
		click(query.findViewById(R.id.rbtNoUpload));
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 50 条记录", text(list, R.id.txtListMsg));
		assertNotEquals(other, text(row(lv, 1), R.id.txtOrderId));

		// a pull on the list reloads it with the query cleared
		long t = SystemClock.uptimeMillis();
		// A drag from y 0 down to 600 in steps of 20 acts as a pull on the list, which reloads it
		// with the query reset to all.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 20; y <= 600; y += 20) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		idle();
		assertEquals(other, text(row(lv, 1), R.id.txtOrderId));
		assertTrue(((RadioButton) query.findViewById(R.id.rbtAll)).isChecked());

		popupMenu(list, R.id.btnBatchUpload);
		Intent upload = shadowOf(list).getNextStartedActivity();
		// The batch upload from the list's menu carries type 4 and an empty "key".
		assertEquals(4, upload.getIntExtra("type", 0));
		assertEquals("", upload.getStringExtra("key"));
		popupMenu(list, R.id.btnAdd);
		OrderAddActivity add = next(list);
		// Station indices 3 and 4 give 无锡 and 苏州, as the row check below shows.
		pick(add, R.id.edtStartName, 3);
		pick(add, R.id.edtEndName, 4);
		pickTime(add, R.id.edtStartTime, 23, 59);
		runTime(add, "1", "0");
		saveAndWait(add, "添加班次信息成功");
		click(add.findViewById(R.id.btnBack));
		// The add screen's result is fed back to the list, which reloads and shows the new order
		// first.
		returnResult(list, add);
		assertEquals("共 51 条记录", text(list, R.id.txtListMsg));
		assertEquals("[无锡-苏州]", text(row(lv, 1), R.id.txtOrderInfo));
	}

	@Test
	public void detailShowsOrderAndRouteDrawer() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		uploaded(a);
		click(home.findViewById(R.id.btnManageOrder));
		OrderListActivity list = next(home);
		clickRow((ListView) list.findViewById(R.id.listView), 1);
		OrderDetailActivity detail = next(list);
		// Run time "2.5" is shown as 2小时5分钟, and upload time 20261215100000 as 2026-12-15
		// 10:00:00.
		assertEquals(a + " 南京 08点30分 上海 2小时5分钟 是 2026-12-15 10:00:00", text(detail, R.id.edtOrderId) + " "
				+ text(detail, R.id.edtStartName) + " " + text(detail, R.id.edtStartTime)
				+ " " + text(detail, R.id.edtEndName) + " " + text(detail, R.id.edtRunTime) + " "
				+ text(detail, R.id.edtIsUpload) + " " + text(detail, R.id.edtUploadTime));
		assertEquals("途经站点（共3站）", text(detail, R.id.btnDrawerHandle));
		ListView stops = (ListView) detail.findViewById(R.id.listView);
		String[] expected = { "南京 08点30分开", "常州 运行时长 1小时0分钟", "上海 运行时长 2小时5分钟" };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], text(row(stops, i), R.id.txtStationName) + " " + text(row(stops, i), R.id.txtInfo));
		}
		SlidingDrawer drawer = (SlidingDrawer) detail.findViewById(R.id.sdContent);
		// The route drawer opens by itself once its animation runs, hiding the order details;
		// btnMore toggles between the two.
		animate();
		assertTrue(drawer.isOpened());
		assertEquals("班次", text(detail, R.id.btnMore));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.svInfo).getVisibility());
		click(detail.findViewById(R.id.btnMore));
		animate();
		assertFalse(drawer.isOpened());
		assertEquals("站点", text(detail, R.id.btnMore));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.svInfo).getVisibility());
	}

	@Test
	public void editOrderChecksRoutesAndDuplicates() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		uploaded(a);
		String b = order("1002 镇江", "1007 杭州", "1430", "3.0");
		click(home.findViewById(R.id.btnManageOrder));
		OrderListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Row 2 is order a, because b, added later, lists first.
		contextMenu(lv, 2, "编辑信息");
		OrderEditActivity edit = next(list);
		// The stored run time "2.5" is split back into hours "2" and minutes "5".
		assertEquals("1001 南京|1006 上海|08点30分|2|5", text(edit, R.id.edtStartName) + "|" + text(edit, R.id.edtEndName) + "|"
				+ text(edit, R.id.edtStartTime) + "|" + text(edit, R.id.edtRunTimeHour) + "|" + text(edit, R.id.edtRunTimeMinuter));
		runTimeChecks(edit);
		runTime(edit, "2", "5");
		// Index 2 is 常州, already a via station, so using it as the end is refused.
		pick(edit, R.id.edtEndName, 2);
		saveAndWait(edit, "相同信息的途经站点已经添加，请核实");
		pick(edit, R.id.edtStartName, 5);
		pick(edit, R.id.edtEndName, 0);
		saveAndWait(edit, "编辑班次信息成功");
		// Swapping the ends rewrites routes 001 and 999 and keeps via 002. The edit also clears
		// the upload flag on both the order and its routes.
		assertEquals("[001 1006 0 null, 002 1003 1 1.0, 999 1001 2 2.5]", routes(a));
		assertEquals(0, rows("V_RouteInfo", "F_IsUpload='1'").size() + rows("V_OrderInfo", "F_IsUpload='1'").size());
		click(edit.findViewById(R.id.btnBack));
		returnResult(list, edit);
		assertEquals("[上海-南京]", text(row(lv, 2), R.id.txtOrderInfo));

		contextMenu(lv, 1, "编辑信息");
		edit = next(list);
		pick(edit, R.id.edtStartName, 5);
		pick(edit, R.id.edtEndName, 0);
		pickTime(edit, R.id.edtStartTime, 8, 30);
		runTime(edit, "2", "5");
		// b edited to match a's stations, time and run time is refused, and its routes stay as
		// they were.
		saveAndWait(edit, "相同信息的班次已经添加，请核实");
		assertEquals("[001 1002 0 null, 999 1007 2 3.0]", routes(b));
	}

	@Test
	public void deleteOrderRefusedWhilePassengersUseIt() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		passenger(a, "1001", "1003");
		click(home.findViewById(R.id.btnManageOrder));
		OrderListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		contextMenu(lv, 1, "删除信息");
		assertEquals("确定删除[南京-上海]的班次信息吗？(所属途经站点将一同删除)", shadowOf(dialog()).getMessage());
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// The passenger on a blocks the delete, so the list still has one order.
		waitFor(() -> "该班次存在已登记乘客信息，不能删除".equals(toast()));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));

		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		db.delete("T_Person", null, null);
		db.close();
		contextMenu(lv, 1, "删除信息");
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "删除班次信息成功".equals(toast()));
		assertEquals("共 0 条记录", text(list, R.id.txtListMsg));
		// A successful delete also removes the order's route rows.
		assertEquals("[]", routes(a));
	}

	static String order(String start, String end, String time, String run) {
		// Order supplies the next id. start and end are "id name", for example "1001 南京", split on
		// the space.
		Order o = new Order();
		OrderInfo info = new OrderInfo();
		info.setOrderId(o.getOrderId());
		info.setOrder_Start_ID(start.split(" ")[0]);
		info.setOrder_Start_Name(start.split(" ")[1]);
		info.setOrder_End_ID(end.split(" ")[0]);
		info.setOrder_End_Name(end.split(" ")[1]);
		info.setOrder_Start_Time(time);
		info.setRunTimeLen(run);
		assertTrue(o.addOrderInfo(info));
		return info.getOrderId();
	}

	static void via(String orderId, String station, String run) {
		Station s = new Station();
		StationInfo info = new StationInfo();
		info.setOrderId(orderId);
		// getRouteNum gives the next free number, which is why the first via station is stored as
		// 002.
		info.setRouteNum(s.getRouteNum(orderId));
		info.setRouteId(station.split(" ")[0]);
		info.setRouteName(station.split(" ")[1]);
		info.setRunTimeLen(run);
		assertTrue(s.addRouteInfo(info));
	}

	/** Flags an order and its routes as uploaded, as an upload would. */
	static void uploaded(String orderId) throws Exception {
		// The same flag and upload time go on the order row and on all of its route rows.
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		ContentValues v = new ContentValues();
		v.put("F_IsUpload", "1");
		v.put("F_UploadTime", "20261215100000");
		db.update("T_OrderInfo", v, "F_OrderId=?", new String[] { orderId });
		db.update("T_RouteInfo", v, "F_OrderId=?", new String[] { orderId });
		db.close();
	}

	/** A passenger on an order, who boards at start and leaves at dest. */
	static void passenger(String orderId, String start, String dest) throws Exception {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		ContentValues v = new ContentValues();
		// The passenger id is the order id plus "01".
		v.put("F_Id", orderId + "01");
		v.put("F_OrderId", orderId);
		v.put("F_Station_Start", start);
		v.put("F_Station_Dest", dest);
		db.insert("T_Person", v);
		db.close();
	}

	/** The run-time checks the add and edit screens share, in their order. */
	static void runTimeChecks(Activity a) {
		// Each triple holds hours, minutes and the expected toast. Rows are ordered so every
		// earlier check passes: the last has both in range but both zero.
		String[][] checks = { { "", "0", "请选择运行时长-小时" }, { "-1", "0", "运行时长-小时范围为0~999" },
				{ "0", "", "请选择运行时长-分钟" }, { "0", "60", "运行时长-分钟范围为0~59" },
				{ "0", "0", "运行时长-小时与分钟不能全部为0" } };
		for (String[] c : checks) {
			runTime(a, c[0], c[1]);
			save(a, c[2]);
		}
	}

	/** Lets the drawer's animation run its frames. */
	static void animate() {
		// Advancing the main looper by a second runs the drawer's queued animation frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Sets the raw text only. The checks happen when the screen saves.
	 */
	static void runTime(Activity a, String hours, String minutes) {
		((EditText) a.findViewById(R.id.edtRunTimeHour)).setText(hours);
		((EditText) a.findViewById(R.id.edtRunTimeMinuter)).setText(minutes);
	}

	static List<Map<String, String>> rows(String table, String where, String... args) throws Exception {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			// Rows come back as column-to-value string maps, so numbers are compared as text, for
			// example "2.50".
			return db.query(table, null, where, args, "1", null);
		} finally {
			db.close();
		}
	}

	/** The route rows of an order as "num station type runtime", in route order. */
	static String routes(String orderId) throws Exception {
		StringBuilder s = new StringBuilder("[");
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			// Rows are sorted by F_RouteNum. A missing run time prints as "null", giving "[001
			// 1001 0 null, 999 1006 2 2.5]".
			for (Map<String, String> r : db.query("T_RouteInfo", null, "F_OrderId=?", new String[] { orderId }, "F_RouteNum", null)) {
				// The separator is skipped only while the builder holds just "[".
				s.append(s.length() == 1 ? "" : ", ").append(r.get("F_RouteNum") + " " + r.get("F_RouteId") + " "
						+ r.get("F_RouteType") + " " + r.get("F_RunTimeLen"));
			}
		} finally {
			db.close();
		}
		return s.append("]").toString();
	}
}
