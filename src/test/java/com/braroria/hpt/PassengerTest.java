/*
 * Robolectric tests that drive the passenger screens from the home screen: adding local and
 * foreign passengers, reading or recognising an ID card through another app, and listing, viewing,
 * editing and deleting stored passengers. Helpers build the data the screens need: order() creates
 * an order with a via stop, and passenger() stores rows straight through impl/Passenger. Other
 * helpers then work the screens the way a user would: keypad()/type() key the ID keypad, photo()
 * walks the camera screen, and otherApp()/answer() stand in for the reader and OCR apps. Results
 * are checked against the T_Person table through person() and against photo files whose paths
 * photo(id, history) rebuilds. The database, the preferences and the files on disk are shared by
 * the screens and the test, so each test must seed its order and staff before opening a screen
 * that reads them.
 */
package com.braroria.hpt;

import static com.braroria.hpt.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.hpt.common.CardIdActivity;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.model.IDCard;
import com.braroria.hpt.model.PassengerInfo;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.hpt.ui.passenger.PassengerAddActivity;
import com.braroria.hpt.ui.passenger.PassengerDetailActivity;
import com.braroria.hpt.ui.passenger.PassengerEditActivity;
import com.braroria.hpt.ui.passenger.PassengerListActivity;
import com.braroria.utils.MD5Utils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MySQLite;
import com.braroria.utils.MySharedPreferences;
import com.braroria.widgets.MyCameraPic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** J30-J36: passengers registered, read from a card, recognised, listed, viewed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassengerTest.PictureCamera.class)
public class PassengerTest {
	/**
	 * Day part of every passenger id, photo folder and stored order date the tests expect, so it
	 * has to agree with the day the screens take as today.
	 */
	static final String DAY = "20261215";

	/** Robolectric's camera, handing the app a real JPEG when it takes a picture. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Only the JPEG callback is served; the shutter and raw callbacks are ignored, and the
		 * camera argument is null.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Each shot gets a freshly encoded image from jpeg(), so the app's save path always
			// has real JPEG bytes to write.
			jpeg.onPictureTaken(jpeg(), null);
		}
	}

	/**
	 * Encodes an all-black 640x480 RGB image as JPEG in memory; the IOException ImageIO declares
	 * is rethrown unchecked so callers need no throws clause.
	 */
	static byte[] jpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String write(String path) {
		try {
			// Parent folders are made first because Files.write fails when the folder is missing.
			new File(path).getParentFile().mkdirs();
			Files.write(new File(path).toPath(), jpeg());
			// The path is returned so a call can be nested where a photo path is expected, as in
			// card() and passenger().
			return path;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Order 南京(1001) 08:00 → 上海(1006) 3.30 h via 常州(1003) at 1.30 h, made by the classes the order and station screens use. */
	static String order() {
		// Arguments are station code plus name, departure time and travel span; the spans 3.30 and
		// 1.30 come back as F_TimeSpan_Dest for passengers bound for the end station or the via
		// stop.
		String id = OrderTest.order("1001 南京", "1006 上海", "0800", "3.30");
		OrderTest.via(id, "1003 常州", "1.30");
		return id;
	}

	/** Opens the ID keypad from the card field and types: digits, X, '<' delete, '!' OK. */
	static CardIdActivity keypad(Activity page, String keys) {
		// Tapping the card field starts CardIdActivity, and next() hands back that started screen
		// so keys can be pressed on it.
		click(page.findViewById(R.id.edtCardId));
		CardIdActivity pad = next(page);
		type(pad, keys);
		return pad;
	}

	static void type(CardIdActivity pad, String keys) {
		for (char c : keys.toCharArray()) {
			// 'X' maps to buttonX, '<' to buttonDel, '!' to buttonOK and a digit d to buttonNum d;
			// for example "12!" taps buttonNum1, buttonNum2, then buttonOK.
			String name = c == 'X' ? "buttonX" : c == '<' ? "buttonDel" : c == '!' ? "buttonOK" : "buttonNum" + c;
			// The view id is looked up by name at run time, so the key set follows the keypad
			// layout without R constants for each button.
			click(pad.findViewById(pad.getResources().getIdentifier(name, "id", pad.getPackageName())));
		}
	}

	/** The photo tap opens the app's camera screen: shoot, then save. */
	static void photo(Activity page) {
		click(page.findViewById(R.id.imgPhoto));
		MyCameraPic camera = next(page);
		// Idling the main looper lets the camera screen finish its delayed start before a shot is
		// taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		for (int id : new int[] { R.id.tvShoot, R.id.tvSave }) {
			// The click guard is cleared before each tap so the save tap, coming straight after
			// the shoot tap, is not dropped.
			resetClickGuard(MyCameraPic.class);
			click(camera.findViewById(id));
		}
		// The camera screen's result goes back to the calling page, which then loads the saved
		// photo.
		returnResult(page, camera);
	}

	/** The given columns of a T_Person row, space separated. */
	static String person(String id, String columns) {
		MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
		try {
			// Each comma becomes SQLite's ||' '|| concatenation, so "F_Name,F_Sex" reads as one
			// column R; the list's toString gives "[{R=... ...}]", or "[]" when no row matches.
			return db.query("T_Person", new String[] { columns.replace(",", "||' '||") + " AS R" }, "F_Id=?", new String[] { id }, null, null).toString();
		} finally {
			// Closed in finally so a failing query does not leave the database open for the next
			// helper call.
			db.close();
		}
	}

	static String photo(String id, boolean history) {
		// Pending passengers' photos sit under Photo_Path_Now and uploaded ones under
		// Photo_Path_History, in a DAY folder named P plus the passenger id.
		return (history ? MyConstant.Photo_Path_History : MyConstant.Photo_Path_Now) + DAY + "/P" + id + ".jpg";
	}

	/** Answers a confirm dialog with the button of the given label. */
	static void confirm(String message, String button) {
		AlertDialog d = dialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		View b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		// The positive button is pressed when its label matches, otherwise the negative one, so a
		// caller can name either label without knowing which side it sits on.
		click(button.equals(((TextView) b).getText().toString()) ? b : d.getButton(DialogInterface.BUTTON_NEGATIVE));
		// Checks that the answer closed the dialog, so a later dialog() call cannot return this
		// one.
		assertFalse(d.isShowing());
	}

	/** The add screen from Home's passenger button, other apps looked up for real, the order page filled: order, 常州, 张三. */
	static PassengerAddActivity addWithOrder() {
		HomeActivity home = activatedHome(9, 30);
		SuiteTest.seed("张三", "13800138000");
		order();
		// With checkActivities on, starting an activity no installed package handles fails as on a
		// device, which lets the reader and OCR buttons show their "not installed" message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(home.findViewById(R.id.imgPassenger));
		PassengerAddActivity add = next(home);
		// Order 0 and end station index 1 select the seeded order and its via stop; index 0 would
		// repeat the start station.
		pick(add, R.id.edtOrderName, 0);
		pick(add, R.id.edtEnd, 1);
		pick(add, R.id.edtSuiteName, 0);
		return add;
	}

	/** Taps a button whose other app is missing (the app's message), installs that app, taps again and answers with idcard. */
	static Intent otherApp(Activity page, int button, String action, String missing, String idcard) throws Exception {
		click(page.findViewById(button));
		// The first tap finds no app for the action and the page answers with a message dialog
		// instead.
		assertEquals(missing, shadowOf(dialog()).getMessage().toString());
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		// A placeholder component is registered with a filter for the action plus the DEFAULT
		// category, which implicit startActivity intents need in order to resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
		return answer(page, button, idcard);
	}

	static Intent answer(Activity page, int button, String idcard) {
		click(page.findViewById(button));
		// The intent the page started is captured so its extras can be checked and the result can
		// be routed back to it.
		Intent asked = shadowOf(page).getNextStartedActivity();
		// The other app's answer is simulated as RESULT_OK with the card JSON in the idcard extra.
		shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("idcard", idcard));
		// Idling lets work the page posts while handling the result finish before the caller
		// asserts.
		idle();
		return asked;
	}

	/**
	 * Builds the JSON the reader and OCR apps return: the given number, name and photo path, plus
	 * fixed nation, address, issuer and validity dates that later land in the stored row.
	 */
	static String card(String id, String name, String photo) {
		IDCard card = new IDCard();
		card.id = id;
		card.name = name;
		card.nation = "回";
		card.nationCode = "03";
		card.address = "南京市玄武区中山路1号";
		card.organ = "南京市公安局玄武分局";
		card.startDate = "20150101";
		card.endDate = "20350101";
		card.photoPath = photo;
		return new Gson().toJson(card);
	}

	/** J30: both pages, every check a user can meet, a local then a foreign passenger on one order, their rows and photos. */
	@Test
	public void registerPassengers() {
		HomeActivity home = activatedHome(9, 30);
		SuiteTest.seed("张三", "13800138000", "李四", "13900139000");
		String orderId = order();
		click(home.findViewById(R.id.imgPassenger));
		PassengerAddActivity add = next(home);
		// A fresh add page shows the current day and the first nation entry as defaults.
		assertEquals("2026-12-15|01 汉", text(add, R.id.edtOrderDate, R.id.edtNation));
		// Saving with nothing chosen stops at the first check, the order.
		save(add, "请选择班次");
		click(add.findViewById(R.id.edtStart));
		// Station choices depend on the order, so the start field refuses a tap until an order
		// name is picked.
		assertEquals("请先选择班次名称", toast());
		pick(add, R.id.edtOrderName, 0);
		// Picking the order fills its id, name, stations and departure time from the order record.
		assertEquals(orderId + "|[南京-上海]|1001 南京|1006 上海|08点00分", text(add, R.id.edtOrderId, R.id.edtOrderName, R.id.edtStart, R.id.edtEnd, R.id.edtOrderTime));
		pick(add, R.id.edtEnd, 0);
		// End index 0 is the start station itself, which save refuses.
		save(add, "乘车站与目的站不能相同");
		pick(add, R.id.edtEnd, 1);
		pickDate(add, add.findViewById(R.id.edtOrderDate), 2026, 12, 20);
		pickTime(add, R.id.edtOrderTime, 9, 5);
		save(add, "请选择随车人员");
		// Both staff members are picked, so their names and phones are stored comma-joined.
		pick(add, R.id.edtSuiteName, 0, 1);
		assertEquals("1003 常州|2026-12-20|09点05分|张三,李四", text(add, R.id.edtEnd, R.id.edtOrderDate, R.id.edtOrderTime, R.id.edtSuiteName));

		save(add, "请填写身份证号码");
		// The last digit is wrong for the check digit, so with the level left at its setting the
		// keypad refuses OK and toasts.
		CardIdActivity pad = keypad(add, "110101199003071234!");
		assertEquals("身份证号码有误,请检查", toast());
		// Deleting one digit and typing 3 gives a valid check digit, and OK closes the keypad.
		type(pad, "<3!");
		returnResult(add, pad);
		// The region address is filled from the number's first six digits, 110101.
		assertEquals("110101199003071233|北京市东城区", text(add, R.id.edtCardId, R.id.edtRegionAddress));
		save(add, "请填写姓名");
		((EditText) add.findViewById(R.id.edtName)).setText("王小明");
		((EditText) add.findViewById(R.id.edtRegionAddress)).setText("");
		save(add, "请填写户籍地详址");
		((EditText) add.findViewById(R.id.edtRegionAddress)).setText("北京市东城区东华门街道1号");
		pick(add, R.id.edtNation, 1);
		save(add, "乘客照片不能为空");
		// An unmounted storage state makes the photo tap warn instead of opening the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(add.findViewById(R.id.imgPhoto));
		assertEquals("请插入存储卡", shadowOf(dialog()).getMessage().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo(add);
		// The camera saves to a temporary file that stays there until the passenger is saved.
		assertTrue(new File(MyConstant.Temp_Path + "Pphoto.jpg").exists());
		saveAndWait(add, "添加乘客信息成功");
		// Passenger ids join the terminal id, DAY and a six-digit sequence; this is the first of
		// the day.
		String id = "T000000000001" + DAY + "000001";
		// Sex 1 and birth date 19900307 come from the card number: digits 7 to 14 give the date,
		// and the odd 17th digit, 3, gives sex 1; the span 1.30 is the via stop's and the final
		// two zeros mean local and not uploaded.
		assertEquals("[{R=" + orderId + " C001 京A12345 王小明 wangxiaoming 1 02 19900307 110101199003071233 110101 北京市东城区东华门街道1号 "
				+ "1001 1003 20261220 0905 张三,李四 13800138000,13900139000 1.30 0 0}]",
				person(id, "F_OrderId,F_CompanyNum,F_CarNum,F_Name,F_NamePY,F_Sex,F_Nation,F_BirthDate,F_CardId,F_Region,F_Region_Address,"
						+ "F_Station_Start,F_Station_Dest,F_Order_Date,F_Order_Time,F_Suite_Name,F_Suite_Tel,F_TimeSpan_Dest,F_IsForeign,F_IsUpload"));
		// Registration time starts with DAY and hour 09 because the clock stands at 9:30.
		assertTrue(person(id, "F_Reg_Time").startsWith("[{R=" + DAY + "09"));
		assertTrue(new File(photo(id, false)).exists());
		// Saving moves the temporary photo to the passenger's photo path, so no temporary file is
		// left.
		assertFalse(new File(MyConstant.Temp_Path + "Pphoto.jpg").exists());
		confirm("继续为该班次登记乘客吗？", "是，继续登记");
		// Continuing keeps the order but clears the passenger fields and resets the nation to its
		// default.
		assertEquals("||01 汉|" + orderId, text(add, R.id.edtCardId, R.id.edtName, R.id.edtNation, R.id.edtOrderId));
		assertEquals(View.GONE, add.findViewById(R.id.imgDeletePhoto).getVisibility());

		click(add.findViewById(R.id.rbtForeign));
		// The card reader only serves local passengers, so the foreign form hides it.
		assertEquals(View.GONE, add.findViewById(R.id.btnReadCard).getVisibility());
		// Entries that match a message are expected save refusals; the others are actions keyed by
		// their first word, so the loop checks each rule in the order save reports them.
		String[] steps = { "请填写英文姓", "first 史密斯", "英文姓不能填写汉字", "first Smith", "请填写英文名", "second 约翰", "英文名不能填写汉字",
				"second John", "请选择性别", "sex", "请选择出生日期", "birth", "请选择国籍", "nationality", "请选择证件类型", "type",
				"请填写证件号码", "num 护照1234", "证件号码不能填写汉字", "num e1234567", "乘客照片不能为空" };
		for (String step : steps) {
			String[] s = step.split(" ");
			switch (s[0]) {
			case "first": ((EditText) add.findViewById(R.id.edtFirstName)).setText(s[1]); break;
			case "second": ((EditText) add.findViewById(R.id.edtSecondName)).setText(s[1]); break;
			case "num": ((EditText) add.findViewById(R.id.edtCardNum)).setText(s[1]); break;
			case "sex": pick(add, R.id.edtSex, 2); break;
			case "birth": pickDate(add, add.findViewById(R.id.edtBirthDate), 1985, 6, 1); break;
			case "nationality": pick(add, R.id.edtNationality, 11); break;
			case "type": pick(add, R.id.edtCardType, 2); break;
			// Any step without an action keyword is a save expected to fail with that text as its
			// message.
			default: save(add, step);
			}
		}
		photo(add);
		saveAndWait(add, "添加乘客信息成功");
		String id2 = "T000000000001" + DAY + "000002";
		// Names and card number are stored upper-cased; sex index 2 is stored as 2, nationality
		// index 11 as USA and card type index 2 as P.
		assertEquals("[{R=SMITH JOHN 2 19850601 USA P E1234567 1003 1 0}]",
				person(id2, "F_FirstName,F_SecondName,F_Sex,F_BirthDate,F_Nationality,F_CardType,F_CardNum,F_Station_Dest,F_IsForeign,F_IsUpload"));
		assertTrue(new File(photo(id2, false)).exists());
		confirm("继续为该班次登记乘客吗？", "不，稍后再说");
		// Declining to continue clears the order and foreign fields and puts the date back to
		// today.
		assertEquals("|2026-12-15|", text(add, R.id.edtOrderId, R.id.edtOrderDate, R.id.edtFirstName));
		click(add.findViewById(R.id.btnBack));
		// Back returns to home with the count of passengers added, here 2.
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("rownum", 0));
	}

	/** The keypad's check follows cardid_validate: 1 the form, 2 also the birth date, 3 also an 18-digit number's check digit. */
	@Test
	public void cardIdCheckLevels() {
		start();
		// Each case is "level number expected": level 1 checks only the form (15 or 18 characters,
		// so 16 digits fail), level 2 also rejects an impossible date such as the 30th of
		// February, and level 3 also checks an 18-digit check digit; a 15-digit number has none.
		String[] cases = { "1 11010119900230123X ok", "1 110101900230123 ok", "1 1101011990023012 no", "2 110101199003071234 ok",
				"2 110101199002301233 no", "2 110101900230123 no", "3 110101199003071234 no", "3 110101199003071233 ok", "3 110101900307123 ok" };
		for (String c : cases) {
			String[] p = c.split(" ");
			MySharedPreferences.setString("cardid_validate", p[0]);
			// A fresh keypad is built for each case so the level stored just before is the one it
			// reads.
			CardIdActivity pad = Robolectric.buildActivity(CardIdActivity.class, new Intent().putExtra("cardid", "")).setup().get();
			type(pad, p[1] + "!");
			// Acceptance shows as the keypad finishing; the case text is the failure message so a
			// failing line is named.
			assertEquals(c, p[2].equals("ok"), pad.isFinishing());
		}
	}

	/** J31: without a reader the app says so; the reader's card fills the page, its photo becomes the passenger's, its dates and issuer are stored. */
	@Test
	public void readCardThroughReader() throws Exception {
		PassengerAddActivity add = addWithOrder();
		// The reader leaves its photo in a shared folder; the page must take it over.
		String zp = write(MyConstant.Sdcard_Path + "/cvr/zp.jpg");
		otherApp(add, R.id.btnReadCard, "com.braroria.action.CVR", "未安装读卡器", card("320102198506150022", "李红", zp));
		assertEquals("320102198506150022|李红|03 回|南京市玄武区中山路1号", text(add, R.id.edtCardId, R.id.edtName, R.id.edtNation, R.id.edtRegionAddress));
		assertEquals(View.VISIBLE, add.findViewById(R.id.imgDeletePhoto).getVisibility());
		// The reader's photo file is moved away, not copied.
		assertFalse(new File(zp).exists());
		// An answer holding only a space leaves the filled page unchanged.
		answer(add, R.id.btnReadCard, " ");
		assertEquals("李红", text(add, R.id.edtName));
		saveAndWait(add, "添加乘客信息成功");
		String id = "T000000000001" + DAY + "000001";
		// Sex 2 comes from the even 17th digit and region 320102 from the first six; validity
		// dates and issuer are stored from the card JSON.
		assertEquals("[{R=李红 2 19850615 03 320102 20150101 20350101 南京市公安局玄武分局}]",
				person(id, "F_Name,F_Sex,F_BirthDate,F_Nation,F_Region,F_CardId_SDate,F_CardId_EDate,F_CardId_SendOrg"));
		assertTrue(new File(photo(id, false)).exists());
	}

	/** J32: without the OCR app the app says so; its encrypted name and number are decrypted onto the page; a blank answer clears card and photo. */
	@Test
	public void recogniseCardByOcr() throws Exception {
		PassengerAddActivity add = addWithOrder();
		// The name and number are encrypted as the OCR app sends them: AES/ECB with a key from
		// MD5Utils.encrypt16 over a fixed string, then Base64, so the page must reverse both
		// steps.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MD5Utils.encrypt16("CertificateRecognition").getBytes("UTF-8"), "AES"));
		String json = card(Base64.getEncoder().encodeToString(aes.doFinal("320102198506150022".getBytes("UTF-8"))),
				Base64.getEncoder().encodeToString(aes.doFinal("李红".getBytes("UTF-8"))), write(MyConstant.Sdcard_Path + "/ci/head.jpg"));
		Intent asked = otherApp(add, R.id.btnRecogCard, "com.braroria.action.CI", "未安装证件识别", json);
		// The OCR app is asked not to keep its own copy of the image.
		assertFalse(asked.getBooleanExtra("save", true));
		assertEquals("320102198506150022|李红|03 回|南京市玄武区中山路1号", text(add, R.id.edtCardId, R.id.edtName, R.id.edtNation, R.id.edtRegionAddress));
		assertEquals(View.VISIBLE, add.findViewById(R.id.imgDeletePhoto).getVisibility());
		// the OCR app answers 1 to take the picture again: it is asked once more
		click(add.findViewById(R.id.btnRecogCard));
		// Result code 1 means the OCR app wants another picture, and the page starts it again.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 1, null);
		assertEquals("com.braroria.action.CI", shadowOf(add).getNextStartedActivity().getAction());
		// An empty answer clears the card fields, the nation and the photo.
		answer(add, R.id.btnRecogCard, "");
		assertEquals("|||", text(add, R.id.edtCardId, R.id.edtName, R.id.edtNation, R.id.edtRegionAddress));
		assertEquals(View.GONE, add.findViewById(R.id.imgDeletePhoto).getVisibility());
		assertFalse(new File(MyConstant.Temp_Path + "Pphoto.jpg").exists());
		// a 15-digit number typed instead is stored as 18 digits
		returnResult(add, keypad(add, "320102850615002!"));
		((EditText) add.findViewById(R.id.edtName)).setText("李红");
		// The blank OCR answer cleared the nation, so save now asks for it.
		save(add, "请选择民族");
		pick(add, R.id.edtNation, 2);
		photo(add);
		saveAndWait(add, "添加乘客信息成功");
		// The region address stored is the name looked up for region 320102, not text typed on the
		// page.
		assertEquals("[{R=320102198506150022 2 19850615 320102 江苏省南京市玄武区}]",
				person("T000000000001" + DAY + "000001", "F_CardId,F_Sex,F_BirthDate,F_Region,F_Region_Address"));
	}

	/** The camera screen lets its camera go when it pauses and takes it back when it resumes: a shot still works. */
	@Test
	public void cameraAfterAPause() {
		start();
		ActivityController<MyCameraPic> screen = Robolectric.buildActivity(MyCameraPic.class).setup();
		// The camera screen starts its camera after a delay, so the looper is idled before
		// pausing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		resetClickGuard(MyCameraPic.class);
		click(screen.get().findViewById(R.id.tvShoot));
		// The save button shows only after a picture is taken, so its visibility proves the
		// resumed camera shot.
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tvSave).getVisibility());
	}

	/** A passenger (1001→1003 on 2026-12-15) stored by impl/Passenger as the add screen stores one, with its photo; "FIRST SECOND" is foreign. */
	static String passenger(String orderId, String regTime, String name, String card, boolean uploaded) {
		// impl/Passenger supplies the next passenger id and the photo destination, the same ones
		// the add screen uses, so rows and files match what the UI would make.
		Passenger p = new Passenger();
		PassengerInfo i = new PassengerInfo();
		i.setId(p.getPassengerId());
		i.setOrderId(orderId);
		i.setCarNum("京A12345");
		i.setStation_Start("1001");
		i.setStation_Dest("1003");
		i.setOrder_Date(DAY);
		i.setOrder_Time("0800");
		i.setSuite_Name("张三");
		i.setSuite_Tel("13800138000");
		i.setReg_Time(regTime);
		// Names made of capitals and spaces are taken as foreign; foreign ones get sex 2 and an
		// earlier birth date, so list and detail output can be predicted per kind.
		boolean foreign = name.matches("[A-Z ]+");
		i.setIsForeign(foreign ? "1" : "0");
		i.setSex(foreign ? "2" : "1");
		i.setBirthDate(foreign ? "19850601" : "19900307");
		if (foreign) {
			i.setFirstName(name.split(" ")[0]);
			i.setSecondName(name.split(" ")[1]);
			i.setNationality("USA");
			i.setCardType("P");
			i.setCardNum(card);
		} else {
			i.setName(name);
			i.setCardId(card);
			i.setNation("01");
			i.setRegion_Address("北京市东城区");
		}
		// A photo file is written where impl/Passenger expects it before the row is added.
		i.setPhoto_Path(write(p.getPhotoDestinationPathFile()));
		assertTrue(p.addPassengerInfo(i));
		if (uploaded) { // as the upload (J37) leaves it: flagged, its photo moved to history/
			ContentValues v = new ContentValues();
			v.put("F_IsUpload", "1");
			v.put("F_UploadTime", DAY + "100000");
			MySQLite db = new MySQLite(MyConstant.DB_Conn_HPT);
			db.update("T_Person", v, "F_Id=?", new String[] { i.getId() });
			db.close();
			// write() creates the history folder, then renameTo moves the pending photo there, so
			// only the history copy remains.
			new File(photo(i.getId(), false)).renameTo(new File(write(photo(i.getId(), true))));
		}
		return i.getId();
	}

	/** Home's passenger list over 王小明 (09:00), SMITH JOHN (09:10) and the uploaded 李雷 (09:20). */
	static PassengerListActivity list(String[] ids) {
		HomeActivity home = activatedHome(9, 30);
		String orderId = order();
		// Registration times ten minutes apart fix the newest-first order among pending rows.
		ids[0] = passenger(orderId, DAY + "090000", "王小明", "110101199003071233", false);
		ids[1] = passenger(orderId, DAY + "091000", "SMITH JOHN", "E1234567", false);
		ids[2] = passenger(orderId, DAY + "092000", "李雷", "320102198506150022", true);
		// The list opens from home's manage button and next() returns the started list screen.
		click(home.findViewById(R.id.btnManagePassenger));
		return next(home);
	}

	/** Each row as name|card|route, plus |已上传 where the upload tick shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter's first and last positions are left out, so only passenger rows, at
		// positions 1 to 3 for three passengers, are read.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = row(list, i);
			sb.append(text(row, R.id.txtName, R.id.txtCardId, R.id.txtStation))
					.append(row.findViewById(R.id.imgIsUpload).getVisibility() == View.VISIBLE ? "|已上传" : "").append(';');
		}
		return sb.toString();
	}

	/** J33: the list (pending first, newest first; foreign names and numbers; route; upload tick) and its query dialog. */
	@Test
	public void listAndSearch() {
		PassengerListActivity list = list(new String[3]);
		ListView lv = list.findViewById(R.id.listView);
		// Every seeded passenger goes from the start station to the via stop, so all rows share
		// this route text.
		String route = "|经由 南京 前往 常州";
		assertEquals("共 3 条记录", text(list, R.id.txtListMsg));
		// Pending rows come first, newest first, and foreign names show as second name then first
		// name.
		assertEquals("JOHN SMITH|E1234567" + route + ";王小明|110101199003071233" + route + ";李雷|320102198506150022" + route + "|已上传;", rows(lv));
		AlertDialog q = queryDialog(list);
		((EditText) q.findViewById(R.id.edtName)).setText("john");
		// The negative button runs the query and the dialog remains reusable through later
		// queryDialog calls.
		click(q.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("JOHN SMITH|E1234567" + route + ";", rows(lv));
		queryDialog(list);
		// The neutral button clears the previous criteria before new ones are set.
		click(q.getButton(DialogInterface.BUTTON_NEUTRAL));
		((EditText) q.findViewById(R.id.edtCardNum)).setText("1101");
		((RadioButton) q.findViewById(R.id.rbtPersonLocal)).setChecked(true);
		// A card prefix together with the local-only choice leaves just the local pending
		// passenger.
		click(q.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("王小明|110101199003071233" + route + ";", rows(lv));
		queryDialog(list);
		click(q.getButton(DialogInterface.BUTTON_NEUTRAL));
		((RadioButton) q.findViewById(R.id.rbtUploaded)).setChecked(true);
		// The date bounds are matched on registration day; both set to DAY include all rows, and
		// with the uploaded choice only the uploaded one remains.
		pickDate(list, q.findViewById(R.id.edtStartTimeMin), 2026, 12, 15);
		pickDate(list, q.findViewById(R.id.edtStartTimeMax), 2026, 12, 15);
		click(q.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("李雷|320102198506150022" + route + "|已上传;", rows(lv));
		// A minimum date after DAY excludes every row, so the count reads zero.
		pickDate(list, q.findViewById(R.id.edtStartTimeMin), 2026, 12, 16);
		click(q.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("共 0 条记录", text(list, R.id.txtListMsg));
	}

	static String shownPhoto(Activity a) {
		// Robolectric records the file a decoded bitmap came from, which tells the test which
		// photo folder the screen read.
		return shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/** J34: a row tap shows the passenger read-only, with the photo from photo/ (pending) or history/ (uploaded). */
	@Test
	public void detailWithPhoto() {
		String[] ids = new String[3];
		PassengerListActivity list = list(ids);
		ListView lv = list.findViewById(R.id.listView);
		// The list is laid out first so row views exist to be clicked.
		layOut(lv);
		// Row 2 is the local pending passenger; the detail shows the order, car and staff it was
		// stored with.
		clickRow(lv, 2);
		PassengerDetailActivity d = next(list);
		assertEquals("[南京-上海]|南京|常州|2026-12-15|08点00分|京A12345|张三|13800138000", text(d, R.id.edtOrderName, R.id.edtStart, R.id.edtEnd,
				R.id.edtOrderDate, R.id.edtOrderTime, R.id.edtCarNum, R.id.edtSuiteName, R.id.edtSuiteTel));
		assertEquals("110101199003071233|王小明|男|1990-03-07|汉|北京市东城区|未上传|2026-12-15 09:00:00", text(d, R.id.edtCardId, R.id.edtName,
				R.id.edtLocalSex, R.id.edtLocalBirthDate, R.id.edtNation, R.id.edtRegionAddress, R.id.edtIsUpload, R.id.edtRegTime));
		// A pending passenger's photo is loaded from the current photo folder.
		assertEquals(photo(ids[0], false), shownPhoto(d));
		clickRow(lv, 3);
		d = next(list);
		assertEquals("2026-12-15 10:00:00", text(d, R.id.edtUploadTime));
		// For an uploaded passenger the upload time is shown and the pending status field is
		// hidden.
		assertEquals(View.GONE, d.findViewById(R.id.edtIsUpload).getVisibility());
		// An uploaded passenger's photo is loaded from the history folder.
		assertEquals(photo(ids[2], true), shownPhoto(d));
		clickRow(lv, 1);
		d = next(list);
		// Stored codes are shown as words: sex 2 as female, USA as its country name and P as
		// passport.
		assertEquals("SMITH|JOHN|女|1985-06-01|美国|护照|E1234567", text(d, R.id.edtFirstName, R.id.edtSecondName, R.id.edtSex, R.id.edtBirthDate,
				R.id.edtNationality, R.id.edtCardType, R.id.edtCardNum));
	}

	/** J35: edit is offered for pending rows only; it keeps card and name, changes route and nation, replaces the photo. */
	@Test
	public void editPassenger() throws Exception {
		String[] ids = new String[3];
		PassengerListActivity list = list(ids);
		ListView lv = list.findViewById(R.id.listView);
		// The uploaded row's menu has no edit entry.
		assertEquals("查看详情 删除信息", contextMenu(lv, 3, null));
		contextMenu(lv, 2, "编辑信息");
		PassengerEditActivity edit = next(list);
		assertEquals("1001 南京|1003 常州|01 汉|110101199003071233", text(edit, R.id.edtStart, R.id.edtEnd, R.id.edtNation, R.id.edtCardId));
		// Card reading is hidden on edit, so card and name stay as stored.
		assertEquals(View.GONE, edit.findViewById(R.id.btnReadCard).getVisibility());
		// End index 2 is the end station and nation index 2 stores code 03.
		pick(edit, R.id.edtEnd, 2);
		pick(edit, R.id.edtNation, 2);
		// Tapping an existing photo offers to delete it, and save then needs a new one.
		click(edit.findViewById(R.id.imgPhoto));
		confirm("确定要删除照片吗？", "是");
		save(edit, "乘客照片不能为空");
		photo(edit);
		// The stored photo is read before save so the comparison below can show that save rewrote
		// it.
		byte[] before = Files.readAllBytes(new File(photo(ids[0], false)).toPath());
		saveAndWait(edit, "编辑乘客信息成功");
		// The span changes to the end station's 3.30 while the registration time stays as seeded.
		assertEquals("[{R=王小明 110101199003071233 1006 3.30 03 20261215090000}]",
				person(ids[0], "F_Name,F_CardId,F_Station_Dest,F_TimeSpan_Dest,F_Nation,F_Reg_Time"));
		assertFalse(java.util.Arrays.equals(before, Files.readAllBytes(new File(photo(ids[0], false)).toPath())));
		click(edit.findViewById(R.id.btnBack));
		// Returning the edit result makes the list reload, so row 2 shows the new route.
		returnResult(list, edit);
		assertEquals("经由 南京 前往 上海", text(row(lv, 2), R.id.txtStation));
	}

	/** J36: delete asks first, then removes the row and its photo, from photo/ or (uploaded) history/. */
	@Test
	public void deletePassenger() {
		String[] ids = new String[3];
		PassengerListActivity list = list(ids);
		ListView lv = list.findViewById(R.id.listView);
		// Row 2 is the local pending passenger.
		contextMenu(lv, 2, "删除信息");
		confirm("确定删除乘客王小明吗？", "确定");
		// Deletion finishes off the click, so the test waits for its toast.
		waitFor(() -> "删除乘客信息成功".equals(toast()));
		assertEquals("共 2 条记录", text(list, R.id.txtListMsg));
		assertEquals("[]", person(ids[0], "F_Id"));
		assertFalse(new File(photo(ids[0], false)).exists());
		// After the first delete the uploaded passenger has moved up to row 2.
		contextMenu(lv, 2, "删除信息");
		confirm("确定删除乘客李雷吗？", "确定");
		waitFor(() -> "共 1 条记录".equals(text(list, R.id.txtListMsg)));
		// Deleting an uploaded passenger removes its photo from the history folder.
		assertFalse(new File(photo(ids[2], true)).exists());
		// The foreign passenger's row and photo are left untouched by the two deletes.
		assertTrue(new File(photo(ids[1], false)).exists());
	}
}
