/*
 * Drives the route-station screens under Robolectric against the app's own database. Each test
 * builds orders and via stations through the shared helpers, opens a screen from home or from the
 * station list, acts on it, and then checks both the widgets and the stored route rows. Run times
 * are typed as an hour and a minute field and are stored as hours, a dot and minutes. So "2.5"
 * shows as 2 hours 5 minutes and "1.30" as 1 hour 30 minutes. In these dialogs the negative button
 * is the one that runs a query or confirms a delete.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static com.braroria.hpt.OrderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.order.OrderDetailActivity;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.hpt.ui.station.StationEditActivity;
import com.braroria.hpt.ui.station.StationListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25-J28: add, list and search, edit and delete the route stations of orders. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Test
	public void addRouteStationsNumbersThemAndRefusesDuplicates() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		uploaded(a);
		click(home.findViewById(R.id.imgStation));
		StationAddActivity add = next(home);
		assertEquals("班次行程", text(add, R.id.btnDrawerHandle));
		// Saving before an order is chosen is refused with the choose-an-order toast. Once the
		// order is set, a missing station gives the choose-a-station toast instead.
		save(add, "请选择班次");
		click(add.findViewById(R.id.edtOrderName));
		Activity orders = next(add);
		ListView rows = (ListView) orders.findViewById(R.id.listDic);
		// The picker's memo is built from the order: "0830" reads as 08:30 and "2.5" as 2 hours 5
		// minutes. The station count is 2 because the order so far has only its start and end.
		assertEquals("08点30分开，运行2小时5分钟，共2站", text(row(rows, 0), R.id.textViewMemo));
		clickRow(rows, 0);
		returnResult(add, orders);
		// The picked order fills both the id and the [start-end] name, and the drawer handle
		// switches from its general label to that route.
		assertEquals(a + " [南京-上海]", text(add, R.id.edtOrderId) + " " + text(add, R.id.edtOrderName));
		assertEquals("[南京-上海] 行程", text(add, R.id.btnDrawerHandle));
		ListView stops = (ListView) add.findViewById(R.id.listView);
		// The drawer lists every route of the order, start and end included, so it grows from 2 to
		// 3 once the first via station is saved.
		assertEquals(2, stops.getCount());
		save(add, "请选择站点");
		pick(add, R.id.edtStationName, 2);
		runTimeChecks(add);
		runTime(add, "1", "0");
		saveAndWait(add, "添加途经站点信息成功");
		// A successful add clears only the station field. The order stays chosen, which is why the
		// next pick needs no order.
		assertEquals("", text(add, R.id.edtStationName));
		assertEquals(3, stops.getCount());
		pick(add, R.id.edtStationName, 3);
		runTime(add, "1", "30");
		saveAndWait(add, "添加途经站点信息成功");
		// The start keeps 001 with a null run time and the end keeps 999. The via stations take
		// 002 and 003 in the order they were added, with hour 1 and minute 0 stored as "1.0" and 1
		// and 30 as "1.30".
		assertEquals("[001 1001 0 null, 002 1003 1 1.0, 003 1004 1 1.30, 999 1006 2 2.5]", routes(a));
		// The order was marked uploaded before, yet no order or route row is flagged '1' any more.
		// Adding a via station clears the upload flags, so the order will be sent again.
		assertEquals(0, rows("V_RouteInfo", "F_IsUpload='1'").size() + rows("V_OrderInfo", "F_IsUpload='1'").size());
		// Picker rows 2 and 0 are stations already on this route. Both saves get the duplicate
		// toast, and the count of 4 below shows nothing was stored.
		for (int station : new int[] { 2, 0 }) {
			pick(add, R.id.edtStationName, station);
			runTime(add, "0", "20");
			saveAndWait(add, "相同信息的途经站点已经添加，请核实");
		}
		assertEquals(4, rows("T_RouteInfo", null).size());
		click(add.findViewById(R.id.btnBack));
		// Back reports RESULT_OK with rownum 2, one for each station saved on this screen; refused
		// saves do not count.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("rownum", 0));
	}

	@Test
	public void listShowsRouteStationsAndSearches() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		via(a, "1004 无锡", "1.30");
		String b = order("1002 镇江", "1007 杭州", "1430", "3.0");
		via(b, "1003 常州", "0.40");
		uploaded(b);
		click(home.findViewById(R.id.btnManageStation));
		StationListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Only via stations are listed, three across both orders. Rows are read from index 1, and
		// row 1 is the uploaded order's station, whose "0.40" shows as 0 hours 40 minutes.
		assertEquals("共 3 条记录", text(list, R.id.txtListMsg));
		assertEquals("常州 途经站 [镇江-杭州] 运行时长 0小时40分钟", text(row(lv, 1), R.id.txtStationInfo) + " "
				+ text(row(lv, 1), R.id.txtStationTypeName) + " " + text(row(lv, 1), R.id.txtOrderInfo) + " "
				+ text(row(lv, 1), R.id.txtOrderMemo));

		AlertDialog query = queryDialog(list);
		pick(list, query.findViewById(R.id.edtOrderName), 0);
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 2 条记录", text(list, R.id.txtListMsg));
		assertEquals("常州 无锡", text(row(lv, 1), R.id.txtStationInfo) + " " + text(row(lv, 2), R.id.txtStationInfo));
		query = queryDialog(list);
		// The neutral button clears the order chosen before. Otherwise that order plus 常州 would
		// leave one row, not the 常州 stations of both orders.
		click(query.getButton(DialogInterface.BUTTON_NEUTRAL));
		pick(list, query.findViewById(R.id.edtStationName), 2);
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 2 条记录", text(list, R.id.txtListMsg));
		query = queryDialog(list);
		click(query.getButton(DialogInterface.BUTTON_NEUTRAL));
		// With only the uploaded filter left, the one row belongs to order b. Switching straight
		// to not uploaded then shows order a's two stations.
		click(query.findViewById(R.id.rbtUploaded));
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		assertEquals(b, text(row(lv, 1), R.id.txtOrderId));
		query = queryDialog(list);
		click(query.findViewById(R.id.rbtNoUpload));
		click(query.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 2 条记录", text(list, R.id.txtListMsg));

		clickRow(lv, 1);
		assertEquals(a, ((OrderDetailActivity) next(list)).getIntent().getStringExtra("id"));
		popupMenu(list, R.id.btnBatchUpload);
		Intent upload = shadowOf(list).getNextStartedActivity();
		assertEquals(6, upload.getIntExtra("type", 0));
		// After Back the list reloads with the not-uploaded filter still on. The new station makes
		// three, since saving a station leaves its order not uploaded.
		popupMenu(list, R.id.btnAdd);
		StationAddActivity add = next(list);
		pick(add, R.id.edtOrderName, 1);
		pick(add, R.id.edtStationName, 4);
		runTime(add, "2", "0");
		saveAndWait(add, "添加途经站点信息成功");
		click(add.findViewById(R.id.btnBack));
		returnResult(list, add);
		assertEquals("共 3 条记录", text(list, R.id.txtListMsg));
		assertEquals("苏州", text(row(lv, 2), R.id.txtStationInfo));
	}

	@Test
	public void editRouteStationChecksDuplicatesOnlyWhenTheStationChanges() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		via(a, "1004 无锡", "1.30");
		uploaded(a);
		click(home.findViewById(R.id.btnManageStation));
		StationListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		contextMenu(lv, 1, "编辑信息");
		StationEditActivity edit = next(list);
		// The edit screen opens filled from the row, and the run time "1.0" splits into hour 1 and
		// minute 0.
		assertEquals("[南京-上海] 1003 常州 1 0", text(edit, R.id.edtOrderName) + " " + text(edit, R.id.edtStationName) + " "
				+ text(edit, R.id.edtRunTimeHour) + " " + text(edit, R.id.edtRunTimeMinuter));
		assertEquals("[南京-上海] 行程", text(edit, R.id.btnDrawerHandle));
		assertEquals(4, ((ListView) edit.findViewById(R.id.listView)).getCount());
		runTimeChecks(edit);
		pick(edit, R.id.edtStationName, 3);
		runTime(edit, "1", "15");
		// Changing to a station already on the route is refused. Saving with the row's own station
		// then passes, because the duplicate check skips the route being edited, and 1 and 15 are
		// stored as "1.15".
		saveAndWait(edit, "相同信息的途经站点已经添加，请核实");
		pick(edit, R.id.edtStationName, 2);
		saveAndWait(edit, "编辑途经站点信息成功");
		assertEquals("[001 1001 0 null, 002 1003 1 1.15, 003 1004 1 1.30, 999 1006 2 2.5]", routes(a));
		assertEquals(0, rows("V_RouteInfo", "F_IsUpload='1'").size() + rows("V_OrderInfo", "F_IsUpload='1'").size());
		pick(edit, R.id.edtStationName, 4);
		saveAndWait(edit, "编辑途经站点信息成功");
		// Unlike the add screen, a successful edit leaves the chosen station in the field.
		assertEquals("1005 苏州", text(edit, R.id.edtStationName));
		click(edit.findViewById(R.id.btnBack));
		returnResult(list, edit);
		assertEquals("苏州 运行时长 1小时15分钟", text(row(lv, 1), R.id.txtStationInfo) + " " + text(row(lv, 1), R.id.txtOrderMemo));
		// opened without a route station, its order is chosen from the order list
		StationEditActivity blank = Robolectric.buildActivity(StationEditActivity.class).setup().get();
		pick(blank, R.id.edtOrderName, 0);
		assertEquals(a + " [南京-上海]", text(blank, R.id.edtOrderId) + " " + text(blank, R.id.edtOrderName));
	}

	@Test
	public void deleteRouteStationRefusedWhilePassengersStartOrEndThere() throws Exception {
		HomeActivity home = activatedHome(12, 0);
		String a = order("1001 南京", "1006 上海", "0830", "2.5");
		via(a, "1003 常州", "1.0");
		via(a, "1004 无锡", "1.30");
		// The passenger boards at 1001 and leaves at 1003, so the 1003 via station has a
		// registered passenger.
		passenger(a, "1001", "1003");
		uploaded(a);
		click(home.findViewById(R.id.btnManageStation));
		StationListActivity list = next(home);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		contextMenu(lv, 1, "删除信息");
		assertEquals("确定删除[常州]途经站点信息吗？", shadowOf(dialog()).getMessage());
		// Confirming is refused because a passenger starts or ends at 常州. 无锡 has no passenger, so
		// its delete goes through.
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "该途经站点存在已登记乘客信息，不能删除".equals(toast()));
		contextMenu(lv, 2, "删除信息");
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "删除途经站点信息成功".equals(toast()));
		assertEquals("共 1 条记录", text(list, R.id.txtListMsg));
		// Deleting removes route 003; the remaining routes keep their numbers and the gap stays.
		assertEquals("[001 1001 0 null, 002 1003 1 1.0, 999 1006 2 2.5]", routes(a));
		// A delete also clears the order's upload flag, so the order goes up again.
		assertEquals("0", rows("T_OrderInfo", null).get(0).get("F_IsUpload"));
	}
}
