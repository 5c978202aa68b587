/*
 * Runs the jobs that talk to the server against HptServiceStub. The server starts on a free
 * loopback port with a fresh temporary folder for each test and stops afterwards. The phone's
 * device id and SIM state are set first, because the server answers only a device id it knows with
 * the matching terminal. Most jobs go through COMActivity: run presses continue and waits for the
 * closing message, finish hands the result to the screen that started it, and scalar reads the
 * stored upload flags back. Orders, routes and passengers are written straight through Order,
 * Station and Passenger to set up data.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.hpt.model.PassengerInfo;
import com.braroria.hpt.model.StationInfo;
import com.braroria.hpt.model.UploadCollection;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.order.OrderAddActivity;
import com.braroria.hpt.ui.order.OrderListActivity;
import com.braroria.hpt.ui.passenger.PassengerListActivity;
import com.braroria.hpt.ui.setting.SettingActivity;
import com.braroria.hpt.ui.station.StationListActivity;
import com.braroria.stub.HptServiceStub;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs that talk to the web service (J04 J05 J12 J13 J14 J24 J29 J37), against the stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * The device id the telephony service reports. The same value is registered with the server,
	 * and the two must match for any request to be answered.
	 */
	private static final String IMEI = "860000000000001";
	/**
	 * The terminal registered for this device; activation shows it on the settings screen.
	 */
	private static final String TERMINAL = "T000000000001";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HptServiceStub stub;
	private int port;

	@Before
	public void setUp() throws Exception {
		// The app reads the device id and SIM, so the permission is granted and the telephony
		// shadow filled before any screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		// Robolectric runs its own SystemClock, so it is set to the real time to keep device time
		// close to the server time that syncTime shows.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		stub = new HptServiceStub(tmp.newFolder("stub"));
		// Port 0 lets the system pick a free port, and start returns the one it got so useStub can
		// write it into the settings.
		port = stub.start(0);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The server settings point at the stand-in. */
	private void useStub() {
		MySharedPreferences.setString("service_ip", "127.0.0.1");
		MySharedPreferences.setString("service_port", String.valueOf(port));
	}

	/** Activated settings and a car (startActivated), served by the stand-in, which knows this device. */
	private void activatedAndRegistered() throws Exception {
		startActivated();
		useStub();
		stub.registerDevice(IMEI, "C001", "测试客运公司", TERMINAL, "01");
	}

	/** Home with the stand-in serving: its upgrade check is answered, not failed, so nothing is awaited. */
	private static HomeActivity homeServedByStub() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	/** "继续" on the COM dialog, then waits until it ends showing that message (a pattern). */
	private static void run(COMActivity com, String message) {
		// Continue starts the job. The wait ends either on the finish layout with its button
		// enabled, or, for time sync, on continue relabelled to set the time. In both cases the
		// message must also match the pattern.
		click(com.findViewById(R.id.buttonContinue));
		try {
			waitFor(() -> ((com.findViewById(R.id.linearLayoutFinish).getVisibility() == View.VISIBLE
					&& com.findViewById(R.id.buttonFinish).isEnabled()) || "设置时间".equals(text(com, R.id.buttonContinue)))
					&& text(com, R.id.textViewMessage).matches(message));
		} catch (AssertionError e) {
			assertEquals(message, text(com, R.id.textViewMessage));
			throw e;
		}
	}

	/** The COM dialog of that type, as the screens start it (key: the first pending order). */
	private static COMActivity com(int type) throws Exception {
		// The key is the smallest order id still flagged '0', standing for the first pending order
		// as the screens pass it.
		Intent intent = new Intent().putExtra("type", type)
				.putExtra("key", scalar("MIN(F_OrderId) T_OrderInfo", "F_IsUpload='0'"));
		return Robolectric.buildActivity(COMActivity.class, intent).setup().get();
	}

	private static int finishResult(COMActivity com) {
		click(com.findViewById(R.id.buttonFinish));
		return shadowOf(com).getResultCode();
	}

	/** "我知道了", and the caller gets the result. */
	private static void finish(Activity caller, COMActivity com) {
		click(com.findViewById(R.id.buttonFinish));
		returnResult(caller, com);
	}

	/** One value from hpt.db3: what is "column table". */
	private static String scalar(String what, String where, String... args) throws Exception {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			// The text before the first space is the column and the rest is the table. "COUNT(1)
			// T_RouteInfo" reads COUNT(1) from T_RouteInfo, with where and args passed through
			// unchanged.
			return db.executeScalar(what.substring(what.indexOf(' ') + 1), what.substring(0, what.indexOf(' ')), where, args);
		} finally {
			db.close();
		}
	}

	private static String addOrder(String startId, String startName, String endId, String endName) {
		Order order = new Order();
		OrderInfo info = new OrderInfo();
		info.setOrderId(order.getOrderId());
		info.setOrder_Start_ID(startId);
		info.setOrder_Start_Name(startName);
		info.setOrder_Start_PY("A");
		info.setOrder_Start_Time("0830");
		info.setOrder_End_ID(endId);
		info.setOrder_End_Name(endName);
		info.setOrder_End_PY("B");
		// Run time is hours, a dot and minutes: 2 hours 30 minutes.
		info.setRunTimeLen("2.30");
		// The order's own message becomes the failure text if storing is refused.
		assertTrue(order.getMsg(), order.addOrderInfo(info));
		return info.getOrderId();
	}

	private static void addRoute(String orderId, String stationId, String stationName) {
		Station station = new Station();
		StationInfo info = new StationInfo();
		info.setOrderId(orderId);
		// Station hands out the order's next route number, so a via station slots in between the
		// order's start and end routes.
		info.setRouteNum(station.getRouteNum(orderId));
		info.setRouteId(stationId);
		info.setRouteName(stationName);
		info.setRouteName_PY("C");
		info.setRunTimeLen("1.0");
		assertTrue(station.getMsg(), station.addRouteInfo(info));
	}

	private static String addPassenger(String orderId, String name, String regTime, byte[] photo) throws Exception {
		Passenger passenger = new Passenger();
		PassengerInfo info = new PassengerInfo();
		info.setId(passenger.getPassengerId());
		info.setOrderId(orderId);
		info.setCompanyNum("C001");
		info.setCarNum("京A12345");
		info.setName(name);
		info.setSex("1");
		info.setNation("01");
		info.setCardId("110101198001010011");
		info.setStation_Start("1001");
		info.setStation_Dest("1006");
		info.setOrder_Date("20260101");
		info.setOrder_Time("0830");
		info.setReg_Time(regTime);
		info.setIsForeign("0");
		// The photo bytes are written where Passenger keeps a newly taken photo, and that path is
		// stored. The upload later moves the file to the history folder.
		File temp = new File(passenger.getPhotoDestinationPathFile());
		Files.write(temp.toPath(), photo);
		info.setPhoto_Path(temp.getPath());
		assertTrue(passenger.getMsg(), passenger.addPassengerInfo(info));
		return info.getId();
	}

	@Test
	public void activateDevice() throws Exception {
		start();
		useStub();
		HomeActivity home = homeServedByStub();
		click(home.findViewById(R.id.btnSettingCompany));
		SettingActivity setting = next(home);
		click(setting.findViewById(R.id.btnMore));
		COMActivity com = next(setting);
		// Before registration the server refuses the device, and the settings screen then says the
		// software is not registered.
		run(com, "软件未注册");
		finish(setting, com);
		assertEquals("软件未注册，请先激活设备", text(setting, R.id.txt_small_terminal_id));

		// Once the device id is registered, the second activation passes and fills company and
		// terminal from the server's reply.
		stub.registerDevice(IMEI, "C001", "测试客运公司", TERMINAL, "01");
		click(setting.findViewById(R.id.btnMore));
		com = next(setting);
		run(com, "设备激活成功");
		finish(setting, com);
		assertEquals(Activity.RESULT_OK, shadowOf(com).getResultCode());
		assertEquals("C001", text(setting, R.id.txt_small_company_id));
		assertEquals("测试客运公司", text(setting, R.id.txt_small_company_name));
		assertEquals(TERMINAL, text(setting, R.id.txt_small_terminal_id));
	}

	@Test
	public void syncTime() throws Exception {
		activatedAndRegistered();
		HomeActivity home = homeServedByStub();
		COMActivity com = openFromGrid(home, R.id.tvPage3, 11);
		assertEquals("时间校准", text(com, R.id.textViewTitle));
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		// The message holds the device time and then the server time, each as yyyy-MM-dd HH:mm:ss,
		// so only their shape is checked.
		run(com, "本设备时间:" + time + "\\s+服务器时间:" + time);
		// Once the times are shown, the cancel button offers to skip setting the time.
		assertEquals("暂不设置", text(com, R.id.buttonCancel));
	}

	@Test
	public void updateStationDictionary() throws Exception {
		activatedAndRegistered();
		stub.addStation("2001", "扬州", "YZ", "YZ", "20260101000000");
		stub.addStation("2002", "泰州", "TZ", "TZ", "20260101000000");
		stub.addStation("2003", "盐城", "YC", "YC", "20260102000000");
		// With parts of 2, the three stations come down in two requests, and the total still reads
		// 3.
		stub.setPartSize(2);
		HomeActivity home = homeServedByStub();
		click(home.findViewById(R.id.btnUpdateDicStation));
		COMActivity com = next(home);
		run(com, "站点字典更新完成，共更新3条记录");
		// only what was added after the newest station held is sent again: here an empty part
		com = Robolectric.buildActivity(COMActivity.class, new Intent().putExtra("type", 9)).setup().get();
		run(com, "站点字典更新完成，共更新0条记录");

		click(home.findViewById(R.id.imgOrder));
		OrderAddActivity add = next(home);
		click(add.findViewById(R.id.edtStartName));
		StationDicListActivity picker = next(add);
		((EditText) picker.findViewById(R.id.editTextFindDic)).setText("扬州");
		// Typing into the finder filters the picker; idle lets that filtering run before row 0 is
		// taken.
		idle();
		clickRow(picker.findViewById(R.id.listDic), 0);
		returnResult(add, picker);
		// The downloaded station fills the start field as its id and name.
		assertEquals("2001 扬州", text(add, R.id.edtStartName));
	}

	@Test
	public void uploadOrders() throws Exception {
		activatedAndRegistered();
		String first = addOrder("1001", "南京", "1006", "上海");
		String second = addOrder("1002", "镇江", "1007", "杭州");
		HomeActivity home = homeServedByStub();
		click(home.findViewById(R.id.btnManageOrder));
		OrderListActivity list = next(home);
		contextMenu(list.findViewById(R.id.listView), 2, "上传信息"); // newest first: row 2 is the first order
		COMActivity com = next(list);
		run(com, "共上传 1 条班次信息，成功 1 条，失败 0 条");
		finish(list, com);
		// Uploading the order also flags its routes: an order stored with only a start and an end
		// has two route rows, both now '1'.
		assertEquals("1", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", first));
		assertEquals("2", scalar("COUNT(1) T_RouteInfo", "F_OrderId=? AND F_IsUpload='1'", first));
		// The other order stays pending.
		assertEquals("0", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", second));

		// Batch upload sends only what is still pending, here just the second order.
		click(home.findViewById(R.id.btnBatchUploadOrder));
		com = next(home);
		run(com, "共上传 1 条班次信息，成功 1 条，失败 0 条");
		finish(home, com);
		assertEquals("共登记 2 个班次，已上传 2 个，未上传 0 个", text(home, R.id.tvTipOrder));
		assertEquals("1", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", second));
		List<UploadCollection> got = stub.getOrderUploads();
		// Each upload is one request, and request 1 is the batch. Its order carries its route ids
		// joined by commas, start then end.
		assertEquals(second, got.get(1).Orders.get(0).OrderId);
		assertEquals("1002,1007", got.get(1).Orders.get(0).Order_RouteId);

		click(home.findViewById(R.id.btnBatchUploadOrder));
		// With every order flagged, a batch run has nothing to send.
		run(next(home), "没有待上传数据");
	}

	@Test
	public void uploadRouteStations() throws Exception {
		activatedAndRegistered();
		String order = addOrder("1001", "南京", "1006", "上海");
		addRoute(order, "1003", "常州");
		String other = addOrder("1002", "镇江", "1007", "杭州");
		addRoute(other, "1005", "苏州");
		HomeActivity home = homeServedByStub();
		click(home.findViewById(R.id.btnManageStation));
		StationListActivity list = next(home);
		// Row 2 is the first order's via station, since the list shows the newest first. Uploading
		// it sends the whole order, with names listed start, via, end.
		contextMenu(list.findViewById(R.id.listView), 2, "上传信息");
		COMActivity com = next(list);
		assertEquals("途经站点信息上传", text(com, R.id.textViewTitle));
		run(com, "共上传 1 条班次信息，成功 1 条，失败 0 条");
		finish(list, com);
		assertEquals("南京,常州,上海", stub.getOrderUploads().get(0).Orders.get(0).Order_Route);
		// All three routes of that order are flagged: start, via and end.
		assertEquals("3", scalar("COUNT(1) T_RouteInfo", "F_OrderId=? AND F_IsUpload='1'", order));

		popupMenu(list, R.id.btnBatchUpload);
		com = next(list);
		assertEquals("途经站点信息批量上传", text(com, R.id.textViewTitle));
		run(com, "共上传 1 条班次信息，成功 1 条，失败 0 条");
		// The batch sends the other order, and its route ids list the via station second, between
		// start and end.
		assertEquals("1005", stub.getOrderUploads().get(1).Orders.get(0).Order_RouteId.split(",")[1]);
		assertEquals("1", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", other));
	}

	@Test
	public void uploadPassengers() throws Exception {
		activatedAndRegistered();
		String order = addOrder("1001", "南京", "1006", "上海");
		byte[] photo = "photo-1".getBytes(StandardCharsets.UTF_8);
		String first = addPassenger(order, "张三", "20260101090000", photo);
		String second = addPassenger(order, "李四", "20260101080000", "photo-2".getBytes(StandardCharsets.UTF_8));
		// Characters 13 to 20 of the passenger id name the day folder its photo is filed under.
		String day = first.substring(13, 21);
		HomeActivity home = homeServedByStub();
		click(home.findViewById(R.id.btnManagePassenger));
		PassengerListActivity list = next(home);
		contextMenu(list.findViewById(R.id.listView), 1, "上传信息"); // the latest registered first
		COMActivity com = next(list);
		run(com, "共上传 1 条乘客信息，成功 1 条，失败 0 条");
		finish(list, com);
		// Uploading a passenger also uploads and flags its order and the car record.
		assertEquals("1", scalar("F_IsUpload T_Person", "F_Id=?", first));
		assertEquals("1", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", order));
		assertEquals("1", scalar("F_IsUpload T_CarInfo", null));
		// The server got the photo bytes unchanged, and the file has moved from the current-photo
		// folder to the history folder for its day.
		assertArrayEquals(photo, stub.getPhoto(first));
		assertTrue(new File(MyConstant.Photo_Path_History + day + "/P" + first + ".jpg").isFile());
		assertFalse(new File(MyConstant.Photo_Path_Now + day + "/P" + first + ".jpg").exists());
		// One request carries the passenger, its order and the car together.
		UploadCollection sent = stub.getPassengerUploads().get(0);
		assertEquals("张三", sent.Passengers.get(0).Name);
		assertEquals(order, sent.Orders.get(0).OrderId);
		assertEquals("京A12345", sent.Cars.get(0).CarCode);

		click(home.findViewById(R.id.btnBatchUploadPassenger));
		com = next(home);
		run(com, "共上传 1 条乘客信息，成功 1 条，失败 0 条");
		finish(home, com);
		// The tip has text before the counts, so only its end is compared.
		assertTrue(text(home, R.id.tvTipPassenger), text(home, R.id.tvTipPassenger).endsWith("共登记乘客 2 人，已上传 2 人，未上传 0 人"));
		assertEquals("1", scalar("F_IsUpload T_Person", "F_Id=?", second));
		assertTrue(stub.getPassengerUploads().get(1).Orders.isEmpty()); // its order went up already

		click(home.findViewById(R.id.btnBatchUploadPassenger));
		run(next(home), "没有待上传数据");
	}

	@Test
	public void upgradeAtHomeStart() throws Exception {
		activatedAndRegistered();
		byte[] apk = "new package".getBytes(StandardCharsets.UTF_8);
		// The server answers the upgrade check with this version JSON and serves the package bytes
		// at its url.
		stub.setUpgrade("{\"version\":\"1.1\",\"url\":\"http://127.0.0.1:" + port + "/upgrade/HPT.apk\"}", apk);
		HomeActivity home = homeServedByStub();
		// Home checks for an upgrade as it starts, and the offer appears once the newer version
		// comes back.
		waitFor(() -> dialog() != null && "发现新版本 1.1，是否立即升级？".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		AlertDialog offer = dialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the package, and the wait ends when the install activity has been
		// started.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("正在下载[100%]...", String.valueOf(shadowOf(dialog()).getMessage()));
		assertFalse(dialog().isShowing());
		Intent install = shadowOf(home).getNextStartedActivity();
		// The install intent carries the APK MIME type and points at a file holding exactly the
		// downloaded bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The offered version is kept in preferences.
		assertEquals("1.1", MySharedPreferences.getString("upgradeversion"));
	}

	@Test
	public void upgradeFromSettings() throws Exception {
		activatedAndRegistered();
		stub.setUpgrade("{\"version\":\"1.0\",\"url\":\"http://127.0.0.1:" + port + "/upgrade/HPT.apk\"}", new byte[1]);
		// Settings alone: home's own check at its start (upgradeAtHomeStart) would race this one
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting.findViewById(R.id.rl_set_upgrade));
		// A served version of 1.0 is not taken as newer, so the check ends with the already-latest
		// toast.
		waitFor(() -> "当前已是最新版本".equals(toast()));

		stub.setUpgrade("{\"version\":\"1.2\",\"url\":\"http://127.0.0.1:" + port + "/upgrade/HPT.apk\"}", new byte[1]);
		click(setting.findViewById(R.id.rl_set_upgrade));
		// Version 1.2 is newer, so the same button now offers it.
		waitFor(() -> "发现新版本 1.2，是否立即升级？".equals(String.valueOf(shadowOf(dialog()).getMessage())));
	}

	/** The server answers only a device it knows; a server that does not answer fails each row and the run. */
	@Test
	public void refusedOrUnanswered() throws Exception {
		startActivated();
		useStub();
		String order = addOrder("1001", "南京", "1006", "上海");
		COMActivity com = com(COMActivity.BATCH_UPLOAD_ORDER);
		run(com, "软件未注册");
		// The device is not yet registered, so the batch upload is refused and finishing reports
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, finishResult(com));
		// Time sync and the station dictionary are refused the same way.
		run(com(COMActivity.SYNC_TIME), "软件未注册");
		run(com(COMActivity.UPDATE_STATION_DIC), "软件未注册");
		stub.registerDevice(IMEI, "C001", "测试客运公司", "T000000000009", "01"); // another terminal
		// Registered under a different terminal, the device is still refused. No order reaches the
		// server and the order's flag stays '0'.
		run(com(COMActivity.UPLOAD_ORDER), "软件未注册");
		assertTrue(stub.getOrderUploads().isEmpty());
		assertEquals("0", scalar("F_IsUpload T_OrderInfo", "F_OrderId=?", order));

		// Pointing the port setting away from the server leaves every call unanswered.
		MySharedPreferences.setString("service_port", "9");
		addOrder("1002", "镇江", "1007", "杭州");
		com = com(COMActivity.BATCH_UPLOAD_ORDER);
		// Each of the two pending orders fails on its own, both count as failed, and finishing
		// again reports RESULT_CANCELED.
		run(com, "共上传 2 条班次信息，成功 0 条，失败 2 条");
		assertEquals(Activity.RESULT_CANCELED, finishResult(com));
		// Activation then reports a network error rather than a refusal.
		run(com(COMActivity.ACTIVE_DEVICE), "网络连接异常或服务器未响应");
	}
}
