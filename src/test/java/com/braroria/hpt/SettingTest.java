/*
 * Robolectric tests for the settings screen: each row opens a dialog whose checks are driven field
 * by field until it accepts and closes, after which the stored preference or T_CarInfo row and the
 * row's summary text are checked. Tests seed only the preferences they need; activatePrefs() sets
 * the company and terminal values the vehicle and registration rows read, and setting() builds a
 * fresh screen that reads them at setup, so preferences must be set before it is called. The
 * dialog helpers share one pattern: fill a field by its resource name, press the negative button,
 * which this app uses for OK, and read the toast. The vehicle tests also open the car table
 * directly through Db to check or alter rows.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.click;
import static com.braroria.hpt.AppTestSupport.dialog;
import static com.braroria.hpt.AppTestSupport.next;
import static com.braroria.hpt.AppTestSupport.text;
import static com.braroria.hpt.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.braroria.hpt.common.CardIdActivity;
import com.braroria.hpt.impl.Home;
import com.braroria.hpt.ui.guide.GuideActivity;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.login.LoginActivity;
import com.braroria.hpt.ui.passenger.PassengerAddActivity;
import com.braroria.hpt.ui.setting.SettingActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the settings screen and its dialogs (J06–J11). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Text shown in place of every registration value before the device is activated.
	 */
	private static final String UNREGISTERED = "软件未注册，请先激活设备";

	/** J06 from home: an activated device without a car enters the vehicle; the gate's car half opens. */
	@Test
	public void vehicleEnteredFromHomeOpensTheGate() throws Exception {
		AppTestSupport.start();
		activatePrefs();
		AppTestSupport.clock(2026, 12, 15, 8, 30);
		HomeActivity home = AppTestSupport.home();
		// Without a car row home shows a tip and refuses the passenger button.
		assertEquals("车辆信息未添加，请先添加车辆信息", text(home, R.id.tvTipCompany));
		click(home.findViewById(R.id.imgPassenger));
		assertEquals("车辆信息未添加，请先添加车辆信息", toast());

		click(home.findViewById(R.id.btnSettingCompany));
		SettingActivity set = next(home);
		// The car summary stays hidden until a car exists.
		assertEquals(View.GONE, set.findViewById(R.id.txt_small_car_num).getVisibility());
		// The owner phone row opens the same vehicle dialog as the other car rows.
		AlertDialog d = tap(set, R.id.rl_set_owner_tel);
		// Each step fills one field and expects the message for the next check: a lower-case plate
		// is accepted, a 10-digit SIM fails, and a five-digit owner phone fails while a dashed
		// landline passes.
		String[][] steps = { { null, null, "请输入车牌号码" }, { "edtCarNum", "京a12345", "请输入本机SIM卡号码" },
				{ "edtSimNum", "1391234567", "本机SIM卡号码格式不正确" }, { "edtSimNum", "13912345678", "请输入车辆品牌" },
				{ "edtCarType", "宇通", "请输入车身主色" }, { "edtCarColor", "白", "请输入车主姓名" },
				{ "edtOwnerName", "张三", "请输入车主联系电话" }, { "edtOwnerTel", "12345", "车主联系电话格式不正确" },
				{ "edtOwnerTel", "010-88886666", "请输入额定载客人员" } };
		checks(d, steps);
		accept(d, "edtPersonLimit", "45");

		List<Map<String, String>> rows = cars();
		assertEquals(1, rows.size());
		Map<String, String> car = rows.get(0);
		// Without soft type 2 the car id is the terminal id itself.
		assertEquals("T000000000001", car.get("F_CarId"));
		assertEquals("C001", car.get("F_StationId"));
		assertEquals("京A12345", car.get("F_CarCode"));
		assertEquals("13912345678", car.get("F_Sim"));
		assertEquals("010-88886666", car.get("F_Car_Host_Tel"));
		// The registration time starts with the clock's day, hour and minute.
		assertTrue(car.get("F_RegTime"), car.get("F_RegTime").startsWith("202612150830"));
		assertEquals("京A12345", text(set, R.id.txt_small_car_num));
		assertEquals("白", text(set, R.id.txt_small_car_color));
		assertEquals("45人", text(set, R.id.txt_small_person_limit));

		// Back is delivered as a key-up, which is the event the screen finishes on.
		set.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
		// Home's car check now finds a row, so the passenger button opens the add screen.
		assertTrue(Home.validateIsExistCar());
		click(home.findViewById(R.id.imgPassenger));
		assertEquals(PassengerAddActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** J06's other branches: soft type 2 numbers the car id; an existing car is edited, not added again. */
	@Test
	public void vehicleIdBySoftTypeAndEditOfExistingCar() throws Exception {
		AppTestSupport.start();
		activatePrefs();
		// Soft type 2 is shown as the checkpoint edition and numbers the car id with a four-digit
		// suffix after the terminal id.
		MySharedPreferences.setString("soft_type", "2");
		SettingActivity set = setting();
		assertEquals("卡口版", text(set, R.id.txt_small_soft_type));
		AlertDialog d = tap(set, R.id.rl_set_car_num);
		enterCar(d, "京b00001", "45");
		ok(d);
		assertEquals("T0000000000010001", cars().get(0).get("F_CarId"));

		try (Db db = new Db()) {
			// The row is flagged uploaded directly so the edit below can be seen to reset the
			// flag.
			db.sqlite.execSQL("UPDATE T_CarInfo SET F_IsUpload='1', F_UploadTime='20260101000000'");
		}
		d = tap(set, R.id.rl_set_person_limit);
		// The dialog opens filled with the stored car, plate upper-cased.
		assertEquals("京B00001", field(d, "edtCarNum").getText().toString());
		assertEquals("45", field(d, "edtPersonLimit").getText().toString());
		fill(d, "edtCarNum", "京c99999");
		accept(d, "edtPersonLimit", "50");
		List<Map<String, String>> rows = cars();
		// Editing updates the single existing row instead of adding a second.
		assertEquals(1, rows.size());
		assertEquals("T0000000000010001", rows.get(0).get("F_CarId"));
		assertEquals("京C99999", rows.get(0).get("F_CarCode"));
		// A changed car goes back to pending: the upload flag returns to 0 and the upload time is
		// emptied.
		assertEquals("0", rows.get(0).get("F_IsUpload"));
		assertEquals("", rows.get(0).get("F_UploadTime"));
		assertEquals("京C99999", text(set, R.id.txt_small_car_num));
		assertEquals("50人", text(set, R.id.txt_small_person_limit));
	}

	/** J07: the five checks, then the new password logs in and the old one no longer does. */
	@Test
	public void loginPasswordChanged() {
		AppTestSupport.start();
		SettingActivity set = setting();
		AlertDialog d = tap(set, R.id.rl_set_user_pwd);
		// The stored password at start is 1, so 2 is rejected as the old password and 1 accepted.
		String[][] steps = { { null, null, "请输入旧密码" }, { "edtOldPwd", "2", "旧密码错误，请重新输入旧密码" },
				{ "edtOldPwd", "1", "请输入新密码" }, { "edtNewPwd", "abc123", "请再次输入新密码" },
				{ "edtAgainPwd", "abc124", "新密码两次输入不一致，请重新输入" } };
		checks(d, steps);
		fill(d, "edtAgainPwd", "abc123");
		assertEquals("登录密码修改成功", ok(d));
		assertFalse(d.isShowing());

		// A fresh login screen reads the stored password, so the old one now fails and the new one
		// opens the guide.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		click(login.findViewById(R.id.btnLogin));
		assertEquals("登录密码错误", toast());
		((EditText) login.findViewById(R.id.edtPwd)).setText("abc123");
		click(login.findViewById(R.id.btnLogin));
		assertEquals(GuideActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** J08: server IP, port and timeout with their checks. */
	@Test
	public void serverConnection() {
		AppTestSupport.start();
		SettingActivity set = setting();
		assertEquals("127.0.0.1", text(set, R.id.txt_small_service_ip));
		AlertDialog d = tap(set, R.id.rl_set_service_ip);
		assertEquals("127.0.0.1", field(d, "edit_text").getText().toString());
		// A value of spaces only counts as empty.
		checks(d, "edit_text", "  ", "请输入服务器IP");
		accept(d, "edit_text", "127.0.0.1");

		d = tap(set, R.id.rl_set_service_port);
		checks(d, "edit_text", "", "请输入服务器端口", "80a", "服务器端口只能为数字");
		accept(d, "edit_text", "7014");
		assertEquals("7014", MySharedPreferences.getString("service_port"));
		assertEquals("7014", text(set, R.id.txt_small_service_port));

		d = tap(set, R.id.rl_set_service_time_out);
		// Digits outside the inclusive range 1 to 30 are refused after the digits-only check.
		checks(d, "edit_text", "", "请输入服务器连接超时", "1a", "服务器连接超时只能为数字", "0", "服务器连接超时范围只能为1~30秒",
				"31", "服务器连接超时范围只能为1~30秒");
		accept(d, "edit_text", "15");
		assertEquals("15", MySharedPreferences.getString("service_timeout"));
		assertEquals("15秒", text(set, R.id.txt_small_service_time_out));
		// Accepting the same IP again leaves the stored value unchanged.
		assertEquals("127.0.0.1", MySharedPreferences.getString("service_ip"));
	}

	/** J09: level low lets the keypad take a number whose check digit is wrong; high refuses it. */
	@Test
	public void cardIdLevelAppliedByKeypad() {
		// An activated start leaves the level at high, which checks the check digit.
		AppTestSupport.startActivated();
		SettingActivity set = setting();
		assertEquals(set.getString(R.string.lab_setting_item_tip_level_high), text(set, R.id.txt_small_cardid_validate));
		String wrongCheckDigit = "110105194912310021";
		// At high level the keypad refuses the number and toasts.
		assertEquals("身份证号码有误,请检查", keypad(wrongCheckDigit).second);

		AlertDialog d = tap(set, R.id.rl_set_cardid_validate);
		assertTrue(((RadioButton) d.findViewById(R.id.rbtHigh)).isChecked());
		click(d.findViewById(R.id.rbtLow));
		ok(d);
		assertFalse(d.isShowing());
		// Low is stored as "1", at which the keypad checks only the form.
		assertEquals("1", MySharedPreferences.getString("cardid_validate"));
		assertEquals(set.getString(R.string.lab_setting_item_tip_level_low), text(set, R.id.txt_small_cardid_validate));

		Pair k = keypad(wrongCheckDigit);
		// At low level the keypad accepts the same number and returns it in the cardid extra.
		assertEquals(Activity.RESULT_OK, shadowOf(k.first).getResultCode());
		assertEquals(wrongCheckDigit, shadowOf(k.first).getResultIntent().getStringExtra("cardid"));
	}

	/** J09: with no level stored nothing is checked, and OK asks for one; middle maps to "2". */
	@Test
	public void cardIdLevelMustBeChosen() {
		AppTestSupport.start();
		// With an empty level the summary is hidden and OK is refused until a level is chosen.
		MySharedPreferences.setString("cardid_validate", "");
		SettingActivity set = setting();
		assertEquals(View.GONE, set.findViewById(R.id.txt_small_cardid_validate).getVisibility());
		AlertDialog d = tap(set, R.id.rl_set_cardid_validate);
		assertEquals("请选择校验级别", ok(d));
		assertTrue(d.isShowing());
		assertEquals("", MySharedPreferences.getString("cardid_validate"));
		click(d.findViewById(R.id.rbtMiddle));
		ok(d);
		assertEquals("2", MySharedPreferences.getString("cardid_validate"));
		assertEquals(set.getString(R.string.lab_setting_item_tip_level_middle), text(set, R.id.txt_small_cardid_validate));
	}

	/** J10: batch size, log rows and uploaded passengers kept, each with its checks and bounds. */
	@Test
	public void dataLimits() {
		AppTestSupport.start();
		SettingActivity set = setting();
		// Batch upload defaults to 10 and accepts 1 to 30.
		assertEquals("每次批量上传10条记录", text(set, R.id.txt_small_upload_num));
		AlertDialog d = tap(set, R.id.rl_set_upload_num);
		checks(d, "edit_text", "", "请输入批量上传条数", "a", "批量上传条数只能为数字", "0", "批量上传条数范围只能为1~30条", "31",
				"批量上传条数范围只能为1~30条");
		accept(d, "edit_text", "30");
		assertEquals("每次批量上传30条记录", text(set, R.id.txt_small_upload_num));

		d = tap(set, R.id.rl_set_log_num);
		// "-1" fails the digits-only check before the range 1 to 5000 is applied.
		checks(d, "edit_text", "", "请输入日志保存条数", "-1", "日志保存条数只能为数字", "0", "日志保存条数范围只能为1~5000条", "5001",
				"日志保存条数范围只能为1~5000条");
		accept(d, "edit_text", "5000");
		assertEquals("最多保存5000条日志", text(set, R.id.txt_small_log_num));

		d = tap(set, R.id.rl_set_clear_history_num);
		// History accepts 0 to 1000, so zero is allowed; "1.5" is not digits only.
		checks(d, "edit_text", "", "请输入历史数据保存条数", "1.5", "历史数据保存条数只能为数字", "1001", "历史数据保存条数范围只能为0~1000条");
		accept(d, "edit_text", "0");
		assertEquals("0", MySharedPreferences.getString("clear_history_limit"));
		assertEquals("最多保存0条已上传乘客信息", text(set, R.id.txt_small_clear_history_num));
	}

	/** J11: unregistered values read the activation hint; registered ones are shown in full on a tap. */
	@Test
	public void registrationValues() {
		AppTestSupport.start();
		SettingActivity set = setting();
		assertEquals(UNREGISTERED, text(set, R.id.txt_small_company_id));
		assertEquals(UNREGISTERED, text(set, R.id.txt_small_company_name));
		assertEquals(UNREGISTERED, text(set, R.id.txt_small_terminal_id));
		// The soft type reads as the vehicle edition even before activation.
		assertEquals("车辆版", text(set, R.id.txt_small_soft_type));
		assertEquals(UNREGISTERED, info(set, R.id.rl_set_terminal_id));

		activatePrefs();
		String name = "某某市某某区长途客运有限责任公司第一分公司";
		MySharedPreferences.setString("company_name", name);
		// A soft type value the screen does not know is shown as an unknown edition.
		MySharedPreferences.setString("soft_type", "7");
		// A new screen is built so the values just stored are read at setup.
		set = setting();
		assertEquals("C001", info(set, R.id.rl_set_company_id));
		assertEquals(name, info(set, R.id.rl_set_company_name));
		assertEquals("T000000000001", info(set, R.id.rl_set_terminal_id));
		assertEquals("未知版本", info(set, R.id.rl_set_soft_type));
	}

	// ---- helpers ----

	/** Activation's prefs (as J05 leaves them), without a car. */
	private static void activatePrefs() {
		// Company and terminal ids the vehicle and registration rows read; the car id is built
		// from terminal_id.
		MySharedPreferences.setString("company_id", "C001");
		MySharedPreferences.setString("company_name", "测试客运公司");
		MySharedPreferences.setString("terminal_id", "T000000000001");
	}

	/** J11 offline: an upgrade check that fails after its screen has closed still only says so. */
	@Test
	public void upgradeCheckEndingAfterTheScreenClosed() {
		AppTestSupport.start();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves the device offline for the upgrade check.
		shadowOf(net).setActiveNetworkInfo(null);
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		// The shared click guard is cleared so the row's performClick is not dropped as a repeat.
		AppTestSupport.resetClickGuard(MyClickUtils.class);
		screen.get().findViewById(R.id.rl_set_upgrade).performClick();
		// The screen is destroyed while the check is still pending; the test passes only if its
		// failure still ends in the toast.
		screen.pause().stop().destroy();
		AppTestSupport.waitFor(() -> "检测新版本失败,请稍后重试！".equals(toast()));
	}

	private static SettingActivity setting() {
		// Built fresh each call, so the screen reads the preferences as they stand at that moment.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static AlertDialog tap(Activity a, int row) {
		click(a.findViewById(row));
		// The row tap opens a dialog, and dialog() returns it.
		return dialog();
	}

	private static String info(Activity a, int row) {
		AlertDialog d = tap(a, row);
		String msg = shadowOf(d).getMessage().toString();
		// Dismissed so it does not stay open over the next row's dialog.
		d.dismiss();
		return msg;
	}

	private static EditText field(AlertDialog d, String id) {
		// Dialog fields are found by their resource name in the app's package, letting step tables
		// name fields as strings.
		return (EditText) d.findViewById(d.getContext().getResources().getIdentifier(id, "id", "com.braroria.hpt"));
	}

	private static void fill(AlertDialog d, String id, String value) {
		field(d, id).setText(value);
	}

	/** Presses the dialog's OK (on the negative button, as in all of this app's dialogs); returns the toast. */
	private static String ok(AlertDialog d) {
		// Old toasts are cleared so the value returned belongs to this press.
		ShadowToast.reset();
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		return toast();
	}

	/** Enters each wrong value in turn and expects its message with the dialog left open. */
	private static void checks(AlertDialog d, String id, String... valueThenMessage) {
		// The varargs alternate value then message, so an odd count would fail on the missing
		// message.
		for (int i = 0; i < valueThenMessage.length; i += 2) {
			fill(d, id, valueThenMessage[i]);
			assertEquals(valueThenMessage[i + 1], ok(d));
			assertTrue(valueThenMessage[i + 1], d.isShowing());
		}
	}

	/** Each step { field or null, value, message }: fills the field, expects the message with the dialog left open. */
	private static void checks(AlertDialog d, String[][] steps) {
		for (String[] s : steps) {
			// A null field presses OK with the dialog as it stands, for the first empty-form
			// check.
			if (s[0] != null) {
				fill(d, s[0], s[1]);
			}
			assertEquals(s[2], ok(d));
			assertTrue(s[2], d.isShowing());
		}
	}

	/** Fills the field, presses OK and expects the dialog closed. */
	private static void accept(AlertDialog d, String id, String value) {
		fill(d, id, value);
		ok(d);
		assertFalse(d.isShowing());
	}

	private static void enterCar(AlertDialog d, String plate, String limit) {
		fill(d, "edtCarNum", plate);
		fill(d, "edtSimNum", "13912345678");
		fill(d, "edtCarType", "宇通");
		fill(d, "edtCarColor", "白");
		fill(d, "edtOwnerName", "张三");
		fill(d, "edtOwnerTel", "13800000000");
		fill(d, "edtPersonLimit", limit);
	}

	/**
	 * Holds the keypad screen and the toast its OK press gave.
	 */
	private static final class Pair {
		final CardIdActivity first;
		final String second;

		Pair(CardIdActivity first, String second) {
			this.first = first;
			this.second = second;
		}
	}

	/** Opens the ID keypad from the passenger form, keys the number and presses OK. */
	private static Pair keypad(String id) {
		// A fresh add screen is built directly, without home, only to reach its card keypad.
		PassengerAddActivity add = Robolectric.buildActivity(PassengerAddActivity.class).setup().get();
		click(add.findViewById(R.id.edtCardId));
		CardIdActivity pad = next(add);
		for (char c : id.toCharArray()) {
			// Only digits and X are keyed; this mapping has no delete or OK keys.
			String name = c == 'X' ? "buttonX" : "buttonNum" + c;
			click(pad.findViewById(pad.getResources().getIdentifier(name, "id", "com.braroria.hpt")));
		}
		// Old toasts are cleared so an accepted number, which shows none, is not mistaken for a
		// refusal.
		ShadowToast.reset();
		click(pad.findViewById(R.id.buttonOK));
		return new Pair(pad, toast());
	}

	private static List<Map<String, String>> cars() throws Exception {
		try (Db db = new Db()) {
			// Null columns and criteria return every column of every car row as column-to-value
			// maps.
			return db.sqlite.query("T_CarInfo", null, null, null, null, null);
		}
	}

	/**
	 * AutoCloseable so try-with-resources closes the database even when a query or update throws.
	 */
	private static final class Db implements AutoCloseable {
		final MySQLite sqlite = new MySQLite(MyConstant.DB_Conn_HPT);

		@Override
		public void close() {
			sqlite.close();
		}
	}
}
