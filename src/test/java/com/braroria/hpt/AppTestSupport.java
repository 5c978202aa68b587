package com.braroria.hpt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.hpt.ui.login.LoginActivity;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the tests: a mounted card, the app's start, clicks past the double-click guard, waits. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Mounts the storage card and empties the app's folder on it, so each test starts as a first run. */
	public static void freshCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		delete(new File(MyConstant.Sdcard_Path, MyConstant.App_Path));
		new File(MyConstant.Sdcard_Path).mkdirs();
	}

	/** Starts the launcher screen as Android would: it copies the databases and seeds the settings. */
	public static LoginActivity start() {
		freshCard();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MySharedPreferences.setString("service_ip", "127.0.0.1");
		MySharedPreferences.setString("service_port", "9");
		return login;
	}

	/** Starts the app and stands behind the activation gate: activated settings and a vehicle row. */
	public static LoginActivity startActivated() {
		LoginActivity login = start();
		MySharedPreferences.setString("company_id", "C001");
		MySharedPreferences.setString("company_name", "测试客运公司");
		MySharedPreferences.setString("terminal_id", "T000000000001");
		ContentValues car = new ContentValues();
		car.put("F_CarId", "T0000000000010001");
		car.put("F_CarCode", "京A12345");
		car.put("F_RegTime", "20261215080000");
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
		resetClickGuard(MyClickUtils.class);
		v.performClick();
		idle();
	}

	/** Clears a static lastClickTime guard (MyClickUtils, MyCameraPic). */
	public static void resetClickGuard(Class<?> owner) {
		try {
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
		l.onItemClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: background threads and AsyncTasks report through it. */
	public static void waitFor(BooleanSupplier condition) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result that `picker` finished with back to `caller`, as Android does for startActivityForResult. */
	public static void returnResult(Activity caller, Activity picker) {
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

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
