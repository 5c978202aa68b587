/*
 * Drives the app's screens from tests as a user would, keeping Robolectric's main looper in step.
 * Most helpers end in idle, so whatever a tap posted has run before the caller asserts; waitFor
 * adds polling for work done on other threads. Start-up goes freshCard, then start (launcher and
 * server settings), then startActivated (settings and a vehicle row), then home, which waits out
 * Home's failing upgrade check. Every tap first zeroes the static lastClickTime guard. Picker
 * screens are built with next and answered with returnResult.
 */
package com.braroria.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braroria.hpt.impl.Log;
import com.braroria.hpt.model.AppInfo;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.login.LoginActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the tests: a mounted card, the app's start and home, clicks past the double-click guard, lists, menus, pickers, waits. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Mounts the storage card and empties the app's folder on it, so each test starts as a first run. */
	public static void freshCard() {
		// The card must read as mounted before the app looks for its folder. The folder is then
		// deleted recursively and only the card root is recreated, so the app builds its own
		// folders as on a first run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		delete(new File(MyConstant.Sdcard_Path, MyConstant.App_Path));
		new File(MyConstant.Sdcard_Path).mkdirs();
	}

	/** Starts the launcher screen as Android would: it copies the databases and seeds the settings. */
	public static LoginActivity start() {
		freshCard();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// These are set after setup, so they overwrite whatever the launcher seeded. No server
		// answers on this port, so the app's network calls fail, which home() waits for.
		MySharedPreferences.setString("service_ip", "127.0.0.1");
		MySharedPreferences.setString("service_port", "9");
		return login;
	}

	/** Starts the app and stands behind the activation gate: activated settings and a vehicle row. */
	public static LoginActivity startActivated() {
		LoginActivity login = start();
		// The three settings and the single T_CarInfo row are the state the gated screens need;
		// DataSystemTest reads the settings back on the user screen.
		MySharedPreferences.setString("company_id", "C001");
		MySharedPreferences.setString("company_name", "测试客运公司");
		MySharedPreferences.setString("terminal_id", "T000000000001");
		ContentValues car = new ContentValues();
		car.put("F_CarId", "T0000000000010001");
		car.put("F_CarCode", "京A12345");
		car.put("F_RegTime", "20261215080000");
		// The database is closed in finally even when insert throws. Any failure becomes
		// unchecked, so callers need no throws clause.
		try {
			MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
			try {
				db.insert("T_CarInfo", car);
			} finally {
				db.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return login;
	}

	/** A user's tap: past the 800 ms double-click guard, then the main looper runs what it posted. */
	public static void click(View v) {
		// Zeroing the guard makes every tap look like the first, however fast tests tap. idle then
		// runs the handlers and activity starts that the click posted.
		resetClickGuard(MyClickUtils.class);
		v.performClick();
		idle();
	}

	/** Clears a static lastClickTime guard (MyClickUtils, MyCameraPic). */
	public static void resetClickGuard(Class<?> owner) {
		try {
			// The field is looked up by name and written as a static, with a null receiver. A
			// class without such a field fails with IllegalStateException.
			Field f = owner.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the row at the adapter position of a list (headers included). */
	public static void clickRow(ListView list, int position) {
		resetClickGuard(MyClickUtils.class);
		AdapterView.OnItemClickListener l = list.getOnItemClickListener();
		// The listener is called directly, so the list needs no click handling of its own. The
		// view passed is the child at position minus the first visible position, and it is null
		// when that row has no view yet.
		l.onItemClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}

	public static void idle() {
		// Runs every task on the main looper whose time has come. Delayed tasks stay queued;
		// openTab advances time for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: background threads and AsyncTasks report through it. */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 20 s, running the main looper before each check so that
		// results posted from other threads get delivered. A condition that is already true
		// returns after one idle, without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The activity that `from` started last, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Robolectric removes the intent it returns here, so a second call sees the next started
		// activity or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		try {
			// The class comes from the intent's explicit component, so only explicit intents can
			// be followed.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result that `picker` finished with back to `caller`, as Android does for startActivityForResult. */
	public static void returnResult(Activity caller, Activity picker) {
		// The picker's own launch intent identifies the request, so the caller's onActivityResult
		// gets its request code together with the code and data the picker set before finishing.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of the view with that id, or of several joined by "|". */
	public static String text(Activity a, int... ids) {
		return text(a.getWindow().getDecorView(), ids);
	}

	public static String text(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Each text is prefixed with | and substring(1) drops the first one: ids showing A and
			// B give A|B. An id that is not found makes the cast view null and throws.
			sb.append('|').append(((TextView) v.findViewById(id)).getText());
		}
		return sb.substring(1);
	}

	/** Sets the device clock to a local time, month 1 to 12 (Robolectric's starts in 1970). */
	public static void clock(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar months count from 0, hence month - 1: month 12 becomes 11. The time is
		// local to the JVM's zone, and the assertion fails if the clock refuses the change.
		assertTrue(SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis()));
	}

	/**
	 * Home as the login leaves it with the guide off, once its upgrade check has failed (no server on the dead
	 * port): nothing of that thread lands later in the test.
	 */
	public static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Building Home starts its upgrade check on another thread. Waiting for that check's
		// failure log keeps the thread's late writes out of later assertions, such as log counts.
		awaitFailedUpgradeCheck();
		return home;
	}

	/** Waits until Home's upgrade check has logged its failure ("网络连接异常..."). */
	public static void awaitFailedUpgradeCheck() {
		// Polls the log database through Log until exactly one row's Content matches the LIKE
		// pattern, meaning it starts with the failure text.
		waitFor(() -> new Log().getLogList("Content LIKE ?", new String[] { "网络连接异常%" }, 0, 1).size() == 1);
	}

	/** The clock on 2026-12-15 at hour:minute, the app behind the activation gate (startActivated), then home(). */
	public static HomeActivity activatedHome(int hour, int minute) {
		// The clock is set before anything starts, so the launcher and Home already read this day
		// and time.
		clock(2026, 12, 15, hour, minute);
		startActivated();
		return home();
	}

	/** Taps a home tab and lets its page bind (its grid binds 300 ms later). */
	public static void openTab(HomeActivity home, int tab) {
		click(home.findViewById(tab));
		// idle alone would leave the grid's delayed binding queued. Advancing the looper 300 ms
		// runs it, so afterwards the grid has its adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Opens the tab, then taps the grid item with that AppInfo id (both grid pages use the view id grid). */
	public static void clickGridItem(HomeActivity home, int tab, int orderId) {
		openTab(home, tab);
		ViewGroup pager = home.findViewById(R.id.pager);
		// The pager may hold several page views. Each one is searched, and a page whose grid is
		// missing or unbound is passed over by the loop guard.
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = pager.getChildAt(p).findViewById(R.id.grid);
			for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getCount(); i++) {
				// Items are matched by their AppInfo order id, not by position, so a test names a
				// function the same way whatever the grid order.
				if (((AppInfo) grid.getItemAtPosition(i)).getOrderId() == orderId) {
					clickGridItem(grid, i);
					return;
				}
			}
		}
		throw new AssertionError("no grid item " + orderId);
	}

	/** Taps the grid item at a position, past the double-click guard. */
	public static void clickGridItem(GridView grid, int position) {
		resetClickGuard(MyClickUtils.class);
		// The position doubles as the row id and as the child index, which holds while the grid
		// shows from item 0.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	/** clickGridItem, then the screen that tap started. */
	public static <T extends Activity> T openFromGrid(HomeActivity home, int tab, int orderId) {
		clickGridItem(home, tab, orderId);
		return next(home);
	}

	/** Measures and lays out a view as on a 480x800 screen, so a list has its row views. */
	public static void layOut(View v) {
		// EXACTLY specs force the size whatever the layout asks for. Without a layout pass, a
		// ListView has no row views.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** The row view at an adapter position of a laid-out list (a pull-down list's header is 0). */
	public static View row(ListView list, int position) {
		layOut(list);
		// Child views are counted from the first visible row: with position 1 and first visible 0,
		// child 1 is returned. A row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Long-presses a row (adapter position); its context menu opens as a dialog. Taps the item with that title
	 * and returns it; with no title, closes the menu and returns its titles, space separated.
	 */
	public static String contextMenu(ListView list, int position, String title) {
		// The long press must report handled, meaning a menu opened. That menu is then the latest
		// AlertDialog.
		assertTrue(row(list, position).performLongClick());
		idle();
		AlertDialog menu = dialog();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			String item = String.valueOf(menu.getListView().getItemAtPosition(i));
			// equals is false for a null title, so a null title walks every item and only collects
			// titles.
			if (item.equals(title)) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return item;
			}
			titles.append(' ').append(item);
		}
		// Reaching here with a title means it was not among the items, and assertNull fails with
		// the message. With a null title the menu is dismissed and the leading space dropped:
		// items A and B give "A B".
		assertNull("no menu item " + title, title);
		menu.dismiss();
		return titles.substring(1);
	}

	/** Taps the title bar's "more", then an item of its popup menu (query, add, batch upload); the popup closes. */
	public static void popupMenu(Activity a, int item) {
		click(a.findViewById(R.id.btnMore));
		// The popup is the latest one shown in the application. It must be open before its item is
		// tapped, and the tap must close it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(item));
		assertFalse(popup.isShowing());
	}

	/** The query dialog of a list screen, from its popup menu. */
	public static AlertDialog queryDialog(Activity a) {
		popupMenu(a, R.id.btnQuery);
		return dialog();
	}

	/** Taps save (the title bar's btnMore) and expects that toast. */
	public static void save(Activity a, String message) {
		click(a.findViewById(R.id.btnMore));
		// The toast is read right after the tap's idle, so it must come from main-thread work.
		// saveAndWait covers toasts from background work.
		assertEquals(message, toast());
	}

	/** Taps save and waits for the background task's toast. */
	public static void saveAndWait(Activity a, String message) {
		// Clearing earlier toasts keeps an old one with the same text from satisfying the wait at
		// once.
		ShadowToast.reset();
		click(a.findViewById(R.id.btnMore));
		waitFor(() -> message.equals(toast()));
	}

	/** Taps a field of `page` (or of a dialog on it) that opens a list picker, taps its rows (then its OK, if any) and hands the answer back. */
	public static void pick(Activity page, View field, int... rows) {
		// The field's tap must start the picker activity that next builds. Each row number is an
		// adapter position in the picker's listDic list.
		click(field);
		Activity picker = next(page);
		for (int row : rows) {
			clickRow((ListView) picker.findViewById(R.id.listDic), row);
		}
		// Pickers without btnOk skip this step, and their result is whatever the row taps set.
		if (picker.findViewById(R.id.btnOk) != null) {
			click(picker.findViewById(R.id.btnOk));
		}
		returnResult(page, picker);
	}

	public static void pick(Activity page, int field, int... rows) {
		pick(page, page.findViewById(field), rows);
	}

	/** Taps a field that opens the date picker, sets the day (month 1 to 12), taps OK and hands the answer back. */
	public static void pickDate(Activity page, View field, int year, int month, int day) {
		click(field);
		// DatePicker months count from 0, so month - 1 is passed: month 12 sets 11.
		Activity picker = next(page);
		((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, day);
		click(picker.findViewById(R.id.buttonOK));
		returnResult(page, picker);
	}

	/** The same with the time picker. */
	public static void pickTime(Activity page, View field, int hour, int minute) {
		click(field);
		Activity picker = next(page);
		// The time picker layout reuses the datePickerDate id, so the view is looked up by that id
		// as a TimePicker.
		TimePicker time = picker.findViewById(R.id.datePickerDate);
		time.setHour(hour);
		time.setMinute(minute);
		click(picker.findViewById(R.id.buttonOK));
		returnResult(page, picker);
	}

	public static void pickTime(Activity page, int field, int hour, int minute) {
		pickTime(page, page.findViewById(field), hour, minute);
	}

	private static void delete(File f) {
		// Works depth-first: children are deleted before their folder, because File.delete removes
		// only empty directories. listFiles returns null for a plain file or a missing path, which
		// ends the recursion. Failed deletes are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
