/*
 * Robolectric tests that drive the login, guide and home screens through their views and check the
 * toasts, dialogs, started activities, preferences and database rows that result. Each test begins
 * with AppTestSupport.start(), which returns a LoginActivity; relaunch() builds further logins on
 * the same files and preferences, so each later start sees what the earlier ones left. The guide
 * is reached only by logging in, and home only from the guide or from a login once is_show_guide
 * is cleared. Home's entries stay gated until company_id, company_name and terminal_id are set and
 * a matching T_CarInfo row exists. The private helpers at the end read and write the app's SQLite
 * files directly.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.click;
import static com.braroria.hpt.AppTestSupport.clickGridItem;
import static com.braroria.hpt.AppTestSupport.dialog;
import static com.braroria.hpt.AppTestSupport.idle;
import static com.braroria.hpt.AppTestSupport.next;
import static com.braroria.hpt.AppTestSupport.text;
import static com.braroria.hpt.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.ui.about.AboutActivity;
import com.braroria.hpt.ui.backup.BackupActivity;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.hpt.ui.device.DeviceActivity;
import com.braroria.hpt.ui.guide.GuideActivity;
import com.braroria.hpt.ui.home.CustomAppActivity;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.log.LogListActivity;
import com.braroria.hpt.ui.login.LoginActivity;
import com.braroria.hpt.ui.order.OrderAddActivity;
import com.braroria.hpt.ui.order.OrderListActivity;
import com.braroria.hpt.ui.passenger.PassengerAddActivity;
import com.braroria.hpt.ui.passenger.PassengerListActivity;
import com.braroria.hpt.ui.setting.SettingActivity;
import com.braroria.hpt.ui.stat.StatActivity;
import com.braroria.hpt.ui.station.StationAddActivity;
import com.braroria.hpt.ui.station.StationListActivity;
import com.braroria.hpt.ui.suite.SuiteListActivity;
import com.braroria.hpt.ui.user.UserActivity;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: log in (J01), the guide (J02), home and its activation gate (J03). */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest {

	/**
	 * The exact toast text each gated entry must show: first while the device is not activated,
	 * then once it is activated but has no car row.
	 */
	private static final String NOT_ACTIVE = "设备未激活，请先激活设备";
	private static final String NO_CAR = "车辆信息未添加，请先添加车辆信息";
	/**
	 * PAGE1_GATED and PAGE1_TARGETS run in parallel, so the button at index i must start the class
	 * at index i. The three batch and update buttons all lead to COMActivity and differ only in
	 * their "type" extra, which home() checks.
	 */
	private static final int[] PAGE1_GATED = { R.id.imgPassenger, R.id.btnManagePassenger, R.id.btnBatchUploadPassenger,
			R.id.imgOrder, R.id.btnManageOrder, R.id.btnBatchUploadOrder, R.id.imgStation, R.id.btnManageStation,
			R.id.btnUpdateDicStation };
	private static final Class<?>[] PAGE1_TARGETS = { PassengerAddActivity.class, PassengerListActivity.class,
			COMActivity.class, OrderAddActivity.class, OrderListActivity.class, COMActivity.class,
			StationAddActivity.class, StationListActivity.class, COMActivity.class };
	/**
	 * The eight app grid titles in grid order, in parallel with APP_TARGETS; title(apps, i) must
	 * equal APPS[i].
	 */
	private static final String[] APPS = { "旅客登记", "添加班次", "添加站点", "旅客管理", "班次管理", "站点管理", "随车人员", "统计分析" };
	private static final Class<?>[] APP_TARGETS = { PassengerAddActivity.class, OrderAddActivity.class,
			StationAddActivity.class, PassengerListActivity.class, OrderListActivity.class, StationListActivity.class,
			SuiteListActivity.class, StatActivity.class };
	/**
	 * The settings grid titles in parallel with SETTING_TARGETS. Indices 0, 6 and 7 open even
	 * while the gate is closed, and assertGated relies on this.
	 */
	private static final String[] SETTINGS = { "系统设置", "数据备份", "时间校对", "系统日志", "站点更新", "用户信息", "设备信息", "关于" };
	private static final Class<?>[] SETTING_TARGETS = { SettingActivity.class, BackupActivity.class, COMActivity.class,
			LogListActivity.class, COMActivity.class, UserActivity.class, DeviceActivity.class, AboutActivity.class };

	/** J01: without a card the password row hides; the first start copies the five databases and seeds the settings; the password is checked, "1" opens the guide. */
	@Test
	public void logIn() {
		// The storage state is set before the activity is built, so the login's start-up already
		// sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LoginActivity noCard = relaunch();
		assertEquals("存储卡不存在", shadowOf(dialog()).getMessage().toString());
		assertEquals(View.GONE, noCard.findViewById(R.id.rlPwd).getVisibility());
		// With no card, a login click must do nothing visible: toast() stays null.
		click(noCard.findViewById(R.id.btnLogin));
		assertNull(toast());

		// The second start has the card and is the first run. Each of the five database files must
		// then exist with a non-zero length.
		LoginActivity login = AppTestSupport.start();
		for (String db : new String[] { MyConstant.DB_Conn_Log, MyConstant.DB_Conn_HPT, MyConstant.DB_Conn_DIC,
				MyConstant.DB_Conn_Station, MyConstant.DB_Conn_Region }) {
			assertTrue(db, new File(db).length() > 0);
		}
		// Key and expected value pairs seeded on the first start. "version" must match
		// MyApp.getVersion() rather than a fixed string.
		String[][] seeded = { { "pwd", "1" }, { "soft_type", "1" }, { "service_timeout", "30" }, { "cardid_validate", "3" },
				{ "upload_limit", "10" }, { "log_limit", "1000" }, { "clear_history_limit", "300" }, { "company_id", "" },
				{ "version", MyApp.getVersion() } };
		for (String[] s : seeded) {
			// The null default means a key that was never written fails as null instead of
			// matching an empty value.
			assertEquals(s[0], s[1], MySharedPreferences.getString(s[0], null));
		}
		// The flag starts out true, which is why a successful login here opens the guide rather
		// than home.
		assertTrue(MySharedPreferences.getBoolean("is_show_guide"));

		EditText pwd = login.findViewById(R.id.edtPwd);
		// The checks run in order: an empty field toasts first, then the wrong password "2" toasts
		// its own message and starts nothing.
		click(login.findViewById(R.id.btnLogin));
		assertEquals("请输入登录密码", toast());
		pwd.setText("2");
		click(login.findViewById(R.id.btnLogin));
		assertEquals("登录密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Ticking show-password switches the field to HideReturnsTransformationMethod, so the text
		// is shown plainly.
		click(login.findViewById(R.id.ckbShowPwd));
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		// " 1 " with spaces still logs in, so the password is compared after trimming. The login
		// then finishes itself.
		pwd.setText(" 1 ");
		click(login.findViewById(R.id.btnLogin));
		assertEquals(GuideActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** J02: three pages, Back jumps to the last; "立即体验" shows the guide next time, "下次不再提示" does not. */
	@Test
	public void guide() {
		GuideActivity guide = logIn(AppTestSupport.start());
		ViewPager pager = guide.findViewById(R.id.pager);
		View buttons = guide.findViewById(R.id.llStart);
		View loading = guide.findViewById(R.id.imgLoading);
		assertEquals(3, pager.getAdapter().getCount());
		// Parallel arrays: pages 0, 1, 2 and back to 0 are visited. The start buttons show only on
		// the last page, and the loading image is visible exactly when the buttons are hidden.
		int[] buttonsShown = { View.GONE, View.GONE, View.VISIBLE, View.GONE };
		int[] pages = { 0, 1, 2, 0 };
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(pages[i]);
			// idle() lets the pager's page-change work run before the visibility is read.
			idle();
			assertEquals(buttonsShown[i], buttons.getVisibility());
			assertEquals(buttonsShown[i] == View.GONE, loading.getVisibility() == View.VISIBLE);
		}
		// Back on page 0 jumps to the last page instead of finishing the guide.
		back(guide);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertFalse(guide.isFinishing());
		click(guide.findViewById(R.id.btnStartUse));
		assertStarted(guide, HomeActivity.class);
		assertTrue(guide.isFinishing());
		// "立即体验" (btnStartUse) leaves is_show_guide true.
		assertTrue(MySharedPreferences.getBoolean("is_show_guide"));

		// Because the flag is still true, the next login opens the guide again. This time "下次不再提示"
		// clears the flag.
		guide = logIn(relaunch());
		back(guide);
		click(guide.findViewById(R.id.btnNextNoTip));
		assertStarted(guide, HomeActivity.class);
		assertFalse(MySharedPreferences.getBoolean("is_show_guide"));

		// With the flag cleared, the third login skips the guide and starts HomeActivity directly.
		LoginActivity login = relaunch();
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		click(login.findViewById(R.id.btnLogin));
		assertStarted(login, HomeActivity.class);
	}

	/**
	 * J03: home's three pages. Not activated, then without a car, every gated entry toasts the gate's message while
	 * Settings, Device and About open; once ready every entry opens its screen, the summaries count the rows, and Back
	 * asks before it leaves.
	 */
	@Test
	public void home() {
		LoginActivity login = AppTestSupport.start();
		GuideActivity guide = logIn(login);
		click(guide.findViewById(R.id.btnNextNoTip));
		// Passing through the guide leaves service_ip set to the loopback address, which home then
		// contacts on start.
		assertEquals("127.0.0.1", MySharedPreferences.getString("service_ip"));
		// Home is built from the intent the guide started. The controller is kept so the test can
		// later cycle home's lifecycle.
		ActivityController<HomeActivity> controller = Robolectric
				.buildActivity(HomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
		HomeActivity home = controller.get();
		// its start asks 127.0.0.1 for the upgrade address: wait for the answer (a failure, logged)
		AppTestSupport.awaitFailedUpgradeCheck();
		// Not activated: all four summary lines show the gate message instead of counts.
		assertEquals(View.VISIBLE, home.findViewById(R.id.svBody).getVisibility());
		for (int id : new int[] { R.id.tvTipCompany, R.id.tvTipPassenger, R.id.tvTipOrder, R.id.tvTipStation }) {
			assertEquals(NOT_ACTIVE, text(home, id));
		}
		// tvPage2 must land on pager page 1 and tvPage3 on page 2. Each grid is found by its first
		// title.
		GridView apps = grid(home, R.id.tvPage2, 1, APPS[0]);
		GridView settings = grid(home, R.id.tvPage3, 2, SETTINGS[0]);
		for (int i = 0; i < 8; i++) {
			assertEquals(APPS[i], title(apps, i));
			assertEquals(SETTINGS[i], title(settings, i));
		}
		// Setting company_id, company_name and terminal_id clears the activation gate but leaves
		// the car gate closed.
		assertGated(home, apps, settings, NOT_ACTIVE);
		MySharedPreferences.setString("company_id", "C001");
		MySharedPreferences.setString("company_name", "测试客运公司");
		MySharedPreferences.setString("terminal_id", "T000000000001");
		assertGated(home, apps, settings, NO_CAR);

		// The car row's F_CarId equals terminal_id. After this insert every entry opens.
		insert("T_CarInfo", "F_CarId", "T000000000001", "F_CarCode", "京A12345", "F_Car_Host", "张三", "F_Car_Host_Tel",
				"13912345678");
		// the batch uploads report back to home: passengers with request code 2, orders with 1
		int[] page1Types = { 0, 0, 8, 0, 0, 4, 0, 0, 9 };
		// -1 is the request code Robolectric records for a plain startActivity. page1Types reads 0
		// when the intent has no "type" extra; the upload and update buttons carry 8, 4 and 9.
		int[] page1Codes = { -1, -1, 2, -1, -1, 1, -1, -1, -1 };
		for (int i = 0; i < PAGE1_GATED.length; i++) {
			click(home.findViewById(PAGE1_GATED[i]));
			// getNextStartedActivityForResult returns every started activity in order, both plain
			// starts and starts for a result.
			IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(PAGE1_TARGETS[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(page1Types[i], started.intent.getIntExtra("type", 0));
			assertEquals(page1Codes[i], started.requestCode);
		}
		// Cleared so the grid loop's getNextStartedActivity sees only its own starts.
		shadowOf(home).clearNextStartedActivities();
		// Settings items 2 and 4 both go to COMActivity, with type 2 and 9. All other items carry
		// no type.
		int[] comTypes = { 0, 0, 2, 0, 9, 0, 0, 0 };
		for (int i = 0; i < 8; i++) {
			clickGridItem(apps, i);
			assertStarted(home, APP_TARGETS[i]);
			clickGridItem(settings, i);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(SETTING_TARGETS[i].getName(), started.getComponent().getClassName());
			assertEquals(comTypes[i], started.getIntExtra("type", 0));
		}

		// back from another screen: the summaries read the rows anew
		insert("T_Person", "F_Id", "T00000000000120261201080000", "F_Reg_Time", "20261201080000", "F_IsUpload", "1");
		// Three passengers are registered, on 2026-12-01 and 2026-12-15, and two are uploaded. The
		// expected summary spans those two dates and reads 3, 2 and 1. Only two of the three route
		// rows are counted in the station summary.
		insert("T_Person", "F_Id", "T00000000000120261215090000", "F_Reg_Time", "20261215090000", "F_IsUpload", "1");
		insert("T_Person", "F_Id", "T00000000000120261215100000", "F_Reg_Time", "20261215100000", "F_IsUpload", "0");
		insert("T_OrderInfo", "F_OrderId", "O1", "F_IsUpload", "1");
		insert("T_OrderInfo", "F_OrderId", "O2", "F_IsUpload", "0");
		insert("T_RouteInfo", "F_OrderId", "O1", "F_RouteType", "0");
		insert("T_RouteInfo", "F_OrderId", "O1", "F_RouteType", "1");
		insert("T_RouteInfo", "F_OrderId", "O2", "F_RouteType", "1");
		// The pause-to-resume cycle stands in for returning from another screen, and the summaries
		// are read again on the way back.
		controller.pause().stop().restart().start().resume();
		idle();
		// The company line is built from company_name and the car row's code, owner and phone.
		assertEquals("企业名称：测试客运公司\n车牌号码：京A12345\n车主信息：张三 13912345678", text(home, R.id.tvTipCompany));
		assertEquals("2026-12-01至2026-12-15，共登记乘客 3 人，已上传 2 人，未上传 1 人", text(home, R.id.tvTipPassenger));
		assertEquals("共登记 2 个班次，已上传 1 个，未上传 1 个", text(home, R.id.tvTipOrder));
		assertEquals("共登记 2 个途经站点，请及时更新站点字典", text(home, R.id.tvTipStation));

		back(home);
		// In this exit dialog the positive button cancels and keeps home open; the negative
		// button, clicked below, finishes it.
		assertEquals("确定要退出程序吗？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(home.isFinishing());
		back(home);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	/**
	 * Checks the gate with msg. Every page-1 gated button, all eight app items and settings items
	 * 1 to 5 must toast msg and start nothing. The company image and button still open
	 * SettingActivity, and settings items 0, 6 and 7 open their screens.
	 */
	private static void assertGated(HomeActivity home, GridView apps, GridView settings, String msg) {
		for (int id : PAGE1_GATED) {
			// Resetting before each click makes toast() report this click's toast, not one left
			// from earlier.
			ShadowToast.reset();
			click(home.findViewById(id));
			assertEquals(msg, toast());
		}
		for (int i = 0; i < 8; i++) {
			ShadowToast.reset();
			clickGridItem(apps, i);
			assertEquals(msg, toast());
		}
		for (int i = 1; i < 6; i++) {
			ShadowToast.reset();
			clickGridItem(settings, i);
			assertEquals(msg, toast());
		}
		// Null here proves that none of the gated clicks started an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		click(home.findViewById(R.id.imgCompany));
		assertStarted(home, SettingActivity.class);
		click(home.findViewById(R.id.btnSettingCompany));
		assertStarted(home, SettingActivity.class);
		int[] open = { 0, 6, 7 };
		for (int i : open) {
			clickGridItem(settings, i);
			assertStarted(home, SETTING_TARGETS[i]);
		}
	}

	/** J01's housekeeping: more uploaded passengers than clear_history_limit, the oldest go with their photos. */
	@Test
	public void loginClearsOldestUploadedPassengers() throws Exception {
		AppTestSupport.start();
		// With a limit of 2 and four uploaded passengers, the two with the oldest F_UploadTime
		// must go.
		MySharedPreferences.setString("clear_history_limit", "2");
		String[] ids = { "T00000000000120261201080000", "T00000000000120261202080000", "T00000000000120261203080000",
				"T00000000000120261204080000" };
		for (String id : ids) {
			// F_UploadTime is the id after its 13-character prefix, for example "20261201080000".
			// The photo folder uses the date part, substring(13, 21), which gives "20261201".
			insert("T_Person", "F_Id", id, "F_IsUpload", "1", "F_UploadTime", id.substring(13));
			File photo = new File(MyConstant.Photo_Path_History + id.substring(13, 21), "P" + id + ".jpg");
			photo.getParentFile().mkdirs();
			assertTrue(photo.createNewFile());
		}
		// This row is older but not uploaded. It must survive, so only uploaded rows are pruned.
		insert("T_Person", "F_Id", "T00000000000120261130080000", "F_IsUpload", "0");

		LoginActivity login = relaunch();
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		click(login.findViewById(R.id.btnLogin));
		// The login finishes only once it moves on after the cleanup, so the test waits for that
		// before checking the toast.
		AppTestSupport.waitFor(() -> login.isFinishing());
		assertEquals("历史数据清理完成", toast());
		assertStarted(login, GuideActivity.class);
		for (int i = 0; i < ids.length; i++) {
			// With ids ordered oldest first, indices 2 and 3 are kept, each with its photo;
			// indices 0 and 1 lose both their row and their photo.
			boolean kept = i >= 2;
			assertEquals(ids[i], kept ? "1" : "0", count("T_Person", "F_Id = '" + ids[i] + "'"));
			assertEquals(ids[i], kept,
					new File(MyConstant.Photo_Path_History + ids[i].substring(13, 21), "P" + ids[i] + ".jpg").exists());
		}
		// The two kept uploaded rows plus the one not uploaded make 3.
		assertEquals("3", count("T_Person", null));

		// at the limit: straight on, nothing removed
		LoginActivity again = relaunch();
		((EditText) again.findViewById(R.id.edtPwd)).setText("1");
		// Now there are 2 uploaded rows against a limit of 2, so no cleanup runs and the login
		// goes straight to the guide.
		click(again.findViewById(R.id.btnLogin));
		assertStarted(again, GuideActivity.class);
		assertEquals("3", count("T_Person", null));
	}

	/** J01's housekeeping: past log_limit the start removes the log rows not from today; at the limit it keeps them. */
	@Test
	public void startPrunesTheLog() {
		AppTestSupport.start();
		// Only the first ten characters of this timestamp are used below, to tell today's rows
		// from the 2020 ones.
		String today = MyDateTime.getNowLong(true);
		String[] times = { "2020-01-01 08:00:00", "2020-01-02 08:00:00", "2020-01-03 08:00:00", today, today };
		MySQLite db = new MySQLite(MyConstant.DB_Conn_Log);
		try {
			// The table is emptied first so that the count starts at exactly the five rows
			// inserted.
			db.execSQL("DELETE FROM Log");
			for (String t : times) {
				ContentValues v = new ContentValues();
				v.put("Level", "V");
				v.put("Content", "test");
				v.put("Time", t);
				db.insert("Log", v);
			}
		} finally {
			db.close();
		}
		// Five rows against a limit of 5 are kept. With the limit at 4, the three 2020 rows go and
		// today's two test rows stay.
		MySharedPreferences.setString("log_limit", "5");
		relaunch();
		assertEquals("5", count(MyConstant.DB_Conn_Log, "Log", null));
		MySharedPreferences.setString("log_limit", "4");
		relaunch();
		assertEquals("0", count(MyConstant.DB_Conn_Log, "Log", "SUBSTR(Time, 1, 10) <> '" + today.substring(0, 10) + "'"));
		assertEquals("2", count(MyConstant.DB_Conn_Log, "Log", "Content = 'test'"));
	}

	/** J01 after the app was killed mid-transaction: the next start rolls the database back, not half-written. */
	@Test
	public void startRollsBackAnInterruptedTransaction() throws Exception {
		AppTestSupport.start();
		File dbFile = new File(MyConstant.DB_Conn_HPT);
		File journal = new File(MyConstant.DB_Conn_HPT + "-journal");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.rawQuery("PRAGMA journal_mode=DELETE", null).moveToFirst(); // a device's file journal (Robolectric's is in memory)
		// A two-page cache forces SQLite to write changed pages into the database file before
		// commit, so the file is half-written while the journal holds the old pages.
		db.execSQL("PRAGMA cache_size=2");
		// 100 rows with 500-character names fill many more pages than the cache holds.
		String name = new String(new char[500]).replace('\0', 'a');
		for (int i = 0; i < 100; i++) {
			db.execSQL("INSERT INTO T_SuiteInfo (F_PersonId, F_Name) VALUES (?, ?)", new Object[] { "P" + i, name });
		}
		db.beginTransaction();
		db.execSQL("UPDATE T_SuiteInfo SET F_Name = 'b'");
		// the process dies here: the file as it stands, with its journal
		byte[] killedDb = Files.readAllBytes(dbFile.toPath());
		byte[] killedJournal = Files.readAllBytes(journal.toPath());
		db.endTransaction();
		db.close();
		Files.write(dbFile.toPath(), killedDb);
		Files.write(journal.toPath(), killedJournal);

		// Opening the database on start must replay the journal: all 100 rows keep their long
		// names and the integrity check passes.
		relaunch();
		assertEquals("100", count("T_SuiteInfo", "F_Name = '" + name + "'"));
		SQLiteDatabase check = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertTrue(check.isDatabaseIntegrityOk());
		} finally {
			check.close();
		}
	}

	/** The custom-app screen lists the grid's apps, each ticked as shown; a tap unticks one. */
	@Test
	public void customAppList() {
		AppTestSupport.start();
		// CustomAppActivity is built without an intent and shows one row per app grid title.
		ListView list = Robolectric.buildActivity(CustomAppActivity.class).setup().get().findViewById(R.id.listView);
		assertEquals(APPS.length, list.getCount());
		assertEquals(APPS[0], text(AppTestSupport.row(list, 0), R.id.tvAppName));
		// A tap on row 0 unticks only that row; row 1 stays ticked.
		AppTestSupport.clickRow(list, 0);
		assertFalse(((CheckBox) AppTestSupport.row(list, 0).findViewById(R.id.cbIsShow)).isChecked());
		assertTrue(((CheckBox) AppTestSupport.row(list, 1).findViewById(R.id.cbIsShow)).isChecked());
	}

	/**
	 * Builds and fully sets up a new LoginActivity over the same files and preferences, so its
	 * start-up work runs again.
	 */
	private static LoginActivity relaunch() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in with the default password on the first run: the guide opens. */
	private static GuideActivity logIn(LoginActivity login) {
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		click(login.findViewById(R.id.btnLogin));
		return next(login);
	}

	private static void back(Activity a) {
		// Both halves of the key press are sent, because Back is acted on as a full down-up pair.
		// idle() then runs the work it posts, such as a dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void assertStarted(Activity from, Class<?> target) {
		// Comparing class names, with null when nothing started, makes a missing start fail as an
		// assertion rather than a NullPointerException. Each call consumes one started intent.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), started == null ? null : started.getComponent().getClassName());
	}

	/** Opens a home tab and its grid. Both grid pages use the id grid: told apart by their first title. */
	private static GridView grid(HomeActivity home, int tab, int page, String first) {
		// After the tab is opened the pager must be on the given page. The ViewPager keeps
		// neighbouring pages as children, so both grids may be present under the same id.
		AppTestSupport.openTab(home, tab);
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(page, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = pager.getChildAt(i).findViewById(R.id.grid);
			// A grid with no adapter yet is skipped instead of being asked for a title.
			if (grid != null && grid.getAdapter() != null && first.equals(title(grid, 0))) {
				return grid;
			}
		}
		throw new AssertionError("no grid " + first);
	}

	private static String title(GridView grid, int position) {
		// The item view is built through the adapter with no view to reuse, so it reflects the
		// adapter's data even for items not laid out.
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.tvTitle)).getText().toString();
	}

	/**
	 * pairs alternates column and value. An odd count throws ArrayIndexOutOfBoundsException at
	 * pairs[i + 1].
	 */
	private static void insert(String table, String... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		// Every insert opens and closes the HPT database, so the rows are in the file before the
		// app reads it.
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			db.insert(table, v);
		} finally {
			db.close();
		}
	}

	private static String count(String table, String where) {
		// Counts in the HPT database by default.
		return count(MyConstant.DB_Conn_HPT, table, where);
	}

	private static String count(String dbPath, String table, String where) {
		MySQLite db = new MySQLite(dbPath);
		try {
			// The result comes back as a string, for example "3". The tests pass a null where to
			// count the whole table.
			return db.executeScalar(table, "COUNT(1)", where, null);
		} finally {
			db.close();
		}
	}
}
