/*
 * Exercises backup and restore, the log list, statistics, and the user, device and about screens
 * end to end through AppTestSupport. Each test sets the clock and starts the app, behind the
 * activation gate or not. It then seeds data directly through the app's impl classes or SQL, opens
 * a screen from Home's grid by AppInfo id, and checks what that screen shows. Dialogs are read
 * with message and accepted with confirm. Backup and restore finish on worker threads, so their
 * outcome is awaited with waitFor.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.hpt.impl.Backup;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.impl.Setting;
import com.braroria.hpt.model.CarInfo;
import com.braroria.hpt.model.PassengerInfo;
import com.braroria.hpt.ui.about.AboutActivity;
import com.braroria.hpt.ui.backup.BackupActivity;
import com.braroria.hpt.ui.device.DeviceActivity;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.log.LogListActivity;
import com.braroria.hpt.ui.stat.StatActivity;
import com.braroria.hpt.ui.user.UserActivity;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs J38–J44: backup and restore, the logs, statistics, the user, device and about screens. */
@RunWith(RobolectricTestRunner.class)
public class DataSystemTest {

	@Test
	public void backUpFromSettingsGrid() throws IOException {
		// Backup folders are named from the clock to the minute, so the time set here fixes the
		// folder name checked below.
		clock(2026, 12, 15, 8, 0);
		startActivated();
		String id = addPassenger("王五", "20261215080500", true);
		// A file in the history photo folder checks that older photos are copied along with the
		// new passenger's photo.
		File history = new File(MyConstant.Photo_Path_History + "20261214/P1.jpg");
		history.getParentFile().mkdirs();
		new FileOutputStream(history).close();
		HomeActivity home = home();
		BackupActivity backup = openFromGrid(home, R.id.tvPage3, 10);
		Spinner files = (Spinner) backup.findViewById(R.id.spinnerBakupFile);
		// Before any backup, the spinner holds one placeholder item, and both the spinner and the
		// restore button are disabled.
		assertEquals("您还没有进行过数据备份", message());
		assertEquals("没有备份文件", files.getSelectedItem());
		assertFalse(files.isEnabled() || backup.findViewById(R.id.buttonComeback).isEnabled());

		backUp(backup);
		// Folders are named yyyyMMddHHmm and shown in the spinner as yyyy-MM-dd HH:mm.
		String dir = MyConstant.Backup_Path + "202612150800/";
		for (String db : new String[] { "hpt", "log", "dic", "Station", "region" }) {
			assertTrue(db, new File(dir + "database/" + db + ".db3").isFile());
		}
		// The passenger's photo is stored under the current day's folder as P followed by the
		// passenger id.
		assertTrue(new File(dir + "photo/20261215/P" + id + ".jpg").isFile());
		assertTrue(new File(dir + "history/20261214/P1.jpg").isFile());
		assertEquals("2026-12-15 08:00", files.getItemAtPosition(0));
		assertTrue(files.isEnabled() && backup.findViewById(R.id.buttonComeback).isEnabled());

		// Advancing the looper a minute also moves the clock, so the second backup gets its own
		// folder. The spinner lists the newer one first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		backUp(backup);
		assertEquals(2, files.getCount());
		assertEquals("2026-12-15 08:01", files.getItemAtPosition(0));
		assertEquals("2026-12-15 08:00", files.getItemAtPosition(1));
	}

	@Test
	public void restoreChosenBackup() {
		startActivated();
		// Three passengers are added, with a backup after each of the first two. The older backup
		// holds one passenger and the newer holds two, so the final total shows which one was
		// restored.
		addPassenger("王五", "20130101081500", false);
		backUpTo("201301010800");
		addPassenger("赵六", "20130102081500", false);
		backUpTo("201301020800");
		addPassenger("钱七", "20130103081500", false);
		HomeActivity home = home();
		BackupActivity backup = openFromGrid(home, R.id.tvPage3, 10);
		Spinner files = (Spinner) backup.findViewById(R.id.spinnerBakupFile);
		assertEquals("2013-01-02 08:00", files.getItemAtPosition(0));
		// Items are newest first, so index 1 is the earlier backup.
		files.setSelection(1);
		idle();
		click(backup.findViewById(R.id.buttonComeback));
		confirm("确定要恢复吗？");
		waitFor(() -> "数据恢复成功".equals(message()));
		backup.finish();

		// Statistics read the restored databases, so a total of one confirms the earlier backup
		// replaced the current three-passenger data.
		StatActivity stat = openFromGrid(home, R.id.tvPage2, 8);
		assertTrue(text(stat, R.id.txtPassengerStatInfo).contains("登记总数：1 人"));
	}

	@Test
	public void failedBackupAndRestoreSaySo() {
		startActivated();
		// With the log database gone, the backup's step for it fails and the screen reports the
		// failure.
		new File(MyConstant.DB_Conn_Log).delete();
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		click(backup.findViewById(R.id.buttonBackup));
		confirm("确定要备份吗？");
		waitFor(() -> "数据备份失败".equals(message()));

		// The half-made backup lacks log.db3: restoring it fails.
		BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
		// The half-made folder still lists as a backup, so restore is offered.
		assertTrue(again.findViewById(R.id.buttonComeback).isEnabled());
		click(again.findViewById(R.id.buttonComeback));
		confirm("确定要恢复吗？");
		waitFor(() -> "数据恢复失败".equals(message()));
	}

	@Test
	public void logsNewestFirstAndQueried() {
		// The clock moves between the two pairs of entries so they fall on different days and the
		// date query can split them. The count of five is the four entries plus the failed upgrade
		// check logged by home().
		clock(2026, 12, 14, 10, 0);
		startActivated();
		HomeActivity home = home();
		MyLog.v("设备激活成功");
		MyLog.e("乘客信息上传失败，原因：timeout");
		clock(2026, 12, 15, 9, 0);
		MyLog.e("班次信息上传失败，原因：timeout");
		MyLog.v("添加乘客信息成功");
		LogListActivity logs = openFromGrid(home, R.id.tvPage3, 12);
		ListView list = (ListView) logs.findViewById(R.id.listView);
		assertEquals("共 5 条记录", text(logs, R.id.txtListMsg));
		// Row 0 is the list's pull-down header, so the newest entry is row 1.
		View newest = row(list, 1);
		assertEquals("运行日志", text(newest, R.id.txt_title));
		// Entries from MyLog.v are titled in green; entries from MyLog.e are titled in red.
		assertEquals(logs.getResources().getColor(R.color.green),
				((TextView) newest.findViewById(R.id.txt_title)).getCurrentTextColor());
		assertEquals("2026-12-15 09:00:00", text(newest, R.id.txt_memo_right));
		View second = row(list, 2);
		assertEquals("异常日志", text(second, R.id.txt_title));
		assertEquals(logs.getResources().getColor(R.color.red),
				((TextView) second.findViewById(R.id.txt_title)).getCurrentTextColor());
		// Tapping a row shows the entry's full text in a dialog.
		clickRow(list, 2);
		assertEquals("班次信息上传失败，原因：timeout", message());

		// On this screen btnMore opens the query dialog directly, not a popup menu.
		click(logs.findViewById(R.id.btnMore));
		AlertDialog query = dialog();
		pickDate(logs, query.findViewById(R.id.edtMinTime), 2026, 12, 15);
		pickDate(logs, query.findViewById(R.id.edtMaxTime), 2026, 12, 15);
		click(query.findViewById(R.id.rbtELog));
		// The app puts its accept action on the negative button, so this tap runs the query.
		query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Only the error entry from the later day matches both the date range and the error type.
		assertEquals("共 1 条记录", text(logs, R.id.txtListMsg));
		assertEquals("班次信息上传失败，原因：timeout", text(row(list, 1), R.id.txt_memo));
	}

	@Test
	public void statisticsPiesAndCounts() {
		clock(2026, 12, 15, 9, 0);
		startActivated();
		HomeActivity home = home();
		// With no data, each section shows its no-data text and hides its chart block.
		StatActivity empty = openFromGrid(home, R.id.tvPage2, 8);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoPassengerStat).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.llPassengerStat).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoOrderStat).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.llOrderStat).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoStationStat).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.llStationStat).getVisibility());
		empty.finish();

		addPassenger("王五", "20261215080500", false);
		// One passenger is registered before today and marked uploaded, giving one not uploaded,
		// one uploaded, two in total and one today.
		String old = addPassenger("赵六", "20261214235900", false);
		ContentValues uploaded = new ContentValues();
		uploaded.put("F_IsUpload", "1");
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		db.update("T_Person", uploaded, "F_Id=?", new String[] { old });
		// One order with two via stations. Marking route number 002 uploaded gives station counts
		// of one not uploaded, one uploaded and two in total, while the order itself stays not
		// uploaded.
		String order = OrderTest.order("1001 南京", "1006 上海", "0830", "3.30");
		OrderTest.via(order, "1003 常州", "1.0");
		OrderTest.via(order, "1004 无锡", "1.30");
		db.update("T_RouteInfo", uploaded, "F_OrderId=? AND F_RouteNum=?", new String[] { order, "002" });
		db.close();

		StatActivity stat = openFromGrid(home, R.id.tvPage2, 8);
		assertEquals("未上传数：1 人\n已上传数：1 人\n登记总数：2 人\n今日登记：1 人",
				text(stat, R.id.txtPassengerStatInfo));
		assertEquals("未上传数：1 个\n已上传数：0 个\n登记总数：1 个", text(stat, R.id.txtOrderStatInfo));
		assertEquals(View.GONE, stat.findViewById(R.id.txtNoPassengerStat).getVisibility());
		// Each pie block holds a single chart view once its section has data.
		assertEquals(1, ((LinearLayout) stat.findViewById(R.id.llPassengerPie)).getChildCount());
		assertEquals(1, ((LinearLayout) stat.findViewById(R.id.llOrderPie)).getChildCount());
		assertEquals("未上传数：1 个\n已上传数：1 个\n登记总数：2 个", text(stat, R.id.txtStationStatInfo));
		assertEquals(View.GONE, stat.findViewById(R.id.txtNoStationStat).getVisibility());
		assertEquals(1, ((LinearLayout) stat.findViewById(R.id.llStationPie)).getChildCount());
	}

	@Test
	public void userAndVehicleProfile() {
		startActivated();
		CarInfo car = new CarInfo();
		car.setCarCode("京b54321");
		car.setCarMaxNum("45");
		car.setCarHost("李四");
		// The plate is saved with a lower-case letter and must show upper-cased on the profile.
		assertTrue(new Setting().updateCarInfo(car));
		HomeActivity home = home();
		UserActivity user = openFromGrid(home, R.id.tvPage3, 14);
		// Rows are in list order as title=info. The server row joins the IP and port set by
		// start().
		String[] expected = { "车站编号=C001", "车站名称=测试客运公司", "车辆编号=T000000000001", "软件类型=车辆版",
				"软件版本=1.0", "设备序号=", "服务器=127.0.0.1 : 9", "车牌号码=京B54321", "车主姓名=李四", "额定载客人数=45人" };
		assertArrayEquals(expected, rows((ListView) user.findViewById(R.id.listView)));
	}

	@Test
	public void deviceInfoWithoutTheGate() {
		// start() alone leaves the device unactivated, so backup, item 10, is refused with a toast
		// and no screen, while the device screen, item 15, opens anyway.
		start();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's device id is what the device screen shows as its number.
		shadowOf(tm).setDeviceId("860000000000001");
		HomeActivity home = home();
		clickGridItem(home, R.id.tvPage3, 10);
		assertEquals("设备未激活，请先激活设备", toast());
		assertNull(shadowOf(home).getNextStartedActivity());

		DeviceActivity device = openFromGrid(home, R.id.tvPage3, 15);
		String[] rows = rows((ListView) device.findViewById(R.id.listView));
		assertEquals(8, rows.length);
		assertEquals("系统版本=Android " + android.os.Build.VERSION.RELEASE, rows[0]);
		assertEquals("设备编号=860000000000001", rows[1]);
		assertEquals("设备型号=" + android.os.Build.MODEL, rows[2]);
		// Sizes depend on the host running the test, so only their shape is checked.
		assertTrue(rows[3], rows[3].matches("屏幕分辨率=\\d+ x \\d+"));
		assertEquals("存储卡路径=" + Environment.getExternalStorageDirectory().getPath(), rows[4]);
		// Without a ready SIM, the serial row shows the unknown text.
		assertEquals("SIM卡序列号=未知或未插入SIM卡", rows[5]);
		assertTrue(rows[6], rows[6].matches("设备内存容量=\\d+M \\(剩余：\\d+M\\)"));
		assertTrue(rows[7], rows[7].matches("设备存储卡容量=\\d+M \\(剩余：\\d+M\\)"));
		device.finish();

		// With a card in, its serial is shown.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		device = openFromGrid(home, R.id.tvPage3, 15);
		assertEquals("SIM卡序列号=89860000000000000001", rows((ListView) device.findViewById(R.id.listView))[5]);
	}

	@Test
	public void aboutShowsVersion() {
		start();
		HomeActivity home = home();
		AboutActivity about = openFromGrid(home, R.id.tvPage3, 16);
		assertEquals("版本号：1.0", text(about, R.id.textViewVersion));
		assertTrue(text(about, R.id.tvMsg).contains("客服热线：400-000-0000"));
	}

	// ---------------------------------------------------------------------------------------------

	/** A local passenger added through impl/Passenger, optionally with a photo; returns its id. */
	private static String addPassenger(String name, String regTime, boolean photo) {
		// The id is taken from Passenger before the record is built. With photo set, an empty file
		// is created at the path Passenger gives for a new photo and recorded on the passenger;
		// the backup test later finds it in the photo folder.
		Passenger impl = new Passenger();
		PassengerInfo p = new PassengerInfo();
		p.setId(impl.getPassengerId());
		p.setName(name);
		p.setIsForeign("0");
		p.setReg_Time(regTime);
		if (photo) {
			String temp = impl.getPhotoDestinationPathFile();
			try {
				new FileOutputStream(temp).close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			p.setPhoto_Path(temp);
		}
		assertTrue(impl.addPassengerInfo(p));
		return p.getId();
	}

	/** A backup of the five databases made through impl/Backup into backup/<folder>/. */
	private static void backUpTo(String folder) {
		Backup b = new Backup();
		String path = MyConstant.Backup_Path + folder + "/";
		// The five calls short-circuit, so the assertion fails at the first step that returns
		// false, and later databases are not copied.
		assertTrue(b.backupHPT(path) && b.backupLog(path) && b.backupDic(path) && b.backupStation(path)
				&& b.backupRegion(path));
	}

	/** The backup button, its confirm, and the worker's result. */
	private static void backUp(BackupActivity backup) {
		click(backup.findViewById(R.id.buttonBackup));
		confirm("确定要备份吗？");
		waitFor(() -> "数据备份成功".equals(message()));
	}

	/** Accepts the confirm dialog showing msg (the app puts 确定 on the negative button). */
	private static void confirm(String msg) {
		// Checking the message and the button label before tapping makes a wrong dialog fail the
		// test instead of being accepted.
		AlertDialog d = dialog();
		assertEquals(msg, message());
		assertEquals("确定", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static String message() {
		AlertDialog d = dialog();
		// Returns null until a dialog has been shown. Callers put the literal first in equals, so
		// null just reads as not done yet.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The title=info rows of a SimpleAdapter list (user and device screens). */
	@SuppressWarnings("unchecked")
	private static String[] rows(ListView list) {
		// Each item is a map with title and info keys; a missing key prints as null.
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			Map<String, String> m = (Map<String, String>) list.getItemAtPosition(i);
			rows[i] = m.get("title") + "=" + m.get("info");
		}
		return rows;
	}
}
