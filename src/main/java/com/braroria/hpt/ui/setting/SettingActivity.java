/*
 * Settings screen that shows device registration, vehicle, server and record-limit values, and
 * lets the user edit them through modal dialogs. Values come from shared preferences and from the
 * Setting object. loadInfo fills every value label, and it runs again after each successful save
 * and after activation returns RESULT_OK, so the labels follow what is stored. Every row click
 * goes through one listener to a dialog builder whose OK handler validates the input, writes it,
 * then closes the dialog. The upgrade row starts a worker thread that posts a URL back through the
 * handler, which passes it to UpgradeHelper; the helper's listener callbacks drive the shared
 * progress dialog.
 */
package com.braroria.hpt.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Setting;
import com.braroria.hpt.model.CarInfo;
import com.braroria.hpt.net.com.UpgradeIp;
import com.braroria.hpt.ui.com.COMActivity;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;
import com.hdtytech.upgrade.fast.OnUpgradeListener;
import com.hdtytech.upgrade.fast.UpgradeHelper;
import com.hdtytech.upgrade.fast.models.LastVersionInfo;
import com.hdtytech.upgrade.fast.utils.MyJson;

/**
 * 设置中心
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends Activity implements OnUpgradeListener {
	/**
	 * Request code for the activation screen. onActivityResult reloads the labels only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQ_CODE_ACTIVE = 1;

	/**
	 * Same object as this activity; used as the context for dialogs, the inflater and the
	 * activation intent.
	 */
	private Context mContext;
	/**
	 * Bound in onCreate. setCarInfo, setUserPwd and setServerIP rebind it to this activity, which
	 * gives the same result, and the other dialog builders reuse it as is.
	 */
	private LayoutInflater mInflater;
	/**
	 * Source of vehicle data. getCarDetail supplies the current record, and loadInfo treats a null
	 * result as no stored vehicle. insertCarInfo and updateCarInfo persist edits, and their
	 * boolean result decides whether the car dialog closes.
	 */
	private Setting mObj;
	/**
	 * Single progress dialog shared by the whole upgrade flow. upgrade() shows it, onSuccess and
	 * onProgress rewrite its message, and the handler, onFailed and onComplete hide it. It is
	 * dismissed only in onDestroy.
	 */
	private ProgressDialog progressDlg = null; // 进度对话框
	/**
	 * Created in initView with this activity as its listener. The handler builds a new one if
	 * onDestroy has cleared this reference.
	 */
	private UpgradeHelper upgradeHelper = null;

	// 头部
	private Button mBack;
	private TextView mTitle;
	/**
	 * The title bar's right-hand button, relabelled in initView so that it opens device
	 * activation.
	 */
	private Button mDeviceActive;

	// 项名称
	private RelativeLayout mRLayoutCompanyId;
	private RelativeLayout mRLayoutCompanyName;
	private RelativeLayout mRLayoutTerminalId;
	private RelativeLayout mRLayoutSoftType;
	private RelativeLayout mRLayoutCarNum;
	private RelativeLayout mRLayoutSimNum;
	private RelativeLayout mRLayoutCarType;
	private RelativeLayout mRLayoutCarColor;
	private RelativeLayout mRLayoutOwnerName;
	private RelativeLayout mRLayoutOwnerTel;
	private RelativeLayout mRLayoutPersonLimit;
	private RelativeLayout mRLayoutUsePwd;
	private RelativeLayout mRLayoutUpgrade;
	private RelativeLayout mRLayoutServiceIP;
	private RelativeLayout mRLayoutServicePort;
	private RelativeLayout mRLayoutServiceTimeout;
	private RelativeLayout mRLayoutCradIdValidate;

	private RelativeLayout mRLayoutUploadLimit;
	private RelativeLayout mRLayoutLogLimit;
	private RelativeLayout mRLayoutClearHistoryLimit;

	// 项值
	private TextView mTipCompanyId;
	private TextView mTipCompanyName;
	private TextView mTipTerminalId;
	private TextView mTipSoftType;
	private TextView mTipCarNum;
	private TextView mTipSimNum;
	private TextView mTipCarType;
	private TextView mTipCarColor;
	private TextView mTipOwnerName;
	private TextView mTipOwnerTel;
	private TextView mTipPersonLimit;
	private TextView mTipServiceIP;
	private TextView mTipServicePort;
	private TextView mTipServiceTimeout;
	private TextView mTipCradIdValidate;

	private TextView mTipUploadLimit;
	private TextView mTipLogLimit;
	private TextView mTipClearHistoryLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mObj = new Setting();
		mContext = SettingActivity.this;
		mInflater = LayoutInflater.from(mContext);
		// Order matters here. initView binds the label fields and creates the upgrade objects that
		// loadInfo and the click handlers use, and mObj must already exist because loadInfo reads
		// vehicle data through it.
		initView();
		loadInfo();
		mObj.getCarDetail();
	}

	@Override
	protected void onDestroy() {
		// Clearing the reference means any later handler message builds a new helper instead of
		// reusing this one.
		if (upgradeHelper != null) {
			upgradeHelper = null;
		}
		if (progressDlg != null) {
			if (progressDlg.isShowing()) {
				progressDlg.hide();
			}
			// dismiss, unlike the hide calls elsewhere, removes the dialog for good. The field is
			// then nulled so the null checks in the handler, onFailed and onComplete skip it.
			progressDlg.dismiss();
			progressDlg = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled on key release and routed through exitView, so leaving with Back reports
		// RESULT_OK exactly like the title-bar back button. Returning true keeps the superclass
		// from also handling the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitView();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled activation, leaves the labels unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_ACTIVE:
				// Activation may have changed the stored registration values, so every label is
				// refreshed.
				loadInfo();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 头部
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mDeviceActive = (Button) findViewById(R.id.btnMore);

		mBack.setOnClickListener(mTitleClickListener);
		mTitle.setText(R.string.title_activity_setting);
		// The title bar's right-hand button becomes the activation entry. Both title buttons share
		// one listener that tells them apart by view id.
		mDeviceActive.setText(R.string.btn_title_active);
		mDeviceActive.setOnClickListener(mTitleClickListener);

		// 点击
		mRLayoutCompanyId = (RelativeLayout) findViewById(R.id.rl_set_company_id);
		mRLayoutCompanyName = (RelativeLayout) findViewById(R.id.rl_set_company_name);
		mRLayoutTerminalId = (RelativeLayout) findViewById(R.id.rl_set_terminal_id);
		mRLayoutSoftType = (RelativeLayout) findViewById(R.id.rl_set_soft_type);
		mRLayoutCarNum = (RelativeLayout) findViewById(R.id.rl_set_car_num);
		mRLayoutSimNum = (RelativeLayout) findViewById(R.id.rl_set_sim_num);
		mRLayoutCarType = (RelativeLayout) findViewById(R.id.rl_set_car_type);
		mRLayoutCarColor = (RelativeLayout) findViewById(R.id.rl_set_car_color);
		mRLayoutOwnerName = (RelativeLayout) findViewById(R.id.rl_set_owner_name);
		mRLayoutOwnerTel = (RelativeLayout) findViewById(R.id.rl_set_owner_tel);
		mRLayoutPersonLimit = (RelativeLayout) findViewById(R.id.rl_set_person_limit);
		mRLayoutUsePwd = (RelativeLayout) findViewById(R.id.rl_set_user_pwd);
		mRLayoutUpgrade = (RelativeLayout) findViewById(R.id.rl_set_upgrade);
		mRLayoutServiceIP = (RelativeLayout) findViewById(R.id.rl_set_service_ip);
		mRLayoutServicePort = (RelativeLayout) findViewById(R.id.rl_set_service_port);
		mRLayoutServiceTimeout = (RelativeLayout) findViewById(R.id.rl_set_service_time_out);
		mRLayoutCradIdValidate = (RelativeLayout) findViewById(R.id.rl_set_cardid_validate);

		mRLayoutUploadLimit = (RelativeLayout) findViewById(R.id.rl_set_upload_num);
		mRLayoutLogLimit = (RelativeLayout) findViewById(R.id.rl_set_log_num);
		mRLayoutClearHistoryLimit = (RelativeLayout) findViewById(R.id.rl_set_clear_history_num);

		// All rows share one listener that dispatches on the clicked view's id. A new row
		// therefore needs both a binding here and a branch in mSetItemClickListener.
		mRLayoutCompanyId.setOnClickListener(mSetItemClickListener);
		mRLayoutCompanyName.setOnClickListener(mSetItemClickListener);
		mRLayoutTerminalId.setOnClickListener(mSetItemClickListener);
		mRLayoutSoftType.setOnClickListener(mSetItemClickListener);
		mRLayoutCarNum.setOnClickListener(mSetItemClickListener);
		mRLayoutSimNum.setOnClickListener(mSetItemClickListener);
		mRLayoutCarType.setOnClickListener(mSetItemClickListener);
		mRLayoutCarColor.setOnClickListener(mSetItemClickListener);
		mRLayoutOwnerName.setOnClickListener(mSetItemClickListener);
		mRLayoutOwnerTel.setOnClickListener(mSetItemClickListener);
		mRLayoutPersonLimit.setOnClickListener(mSetItemClickListener);
		mRLayoutUsePwd.setOnClickListener(mSetItemClickListener);
		mRLayoutUpgrade.setOnClickListener(mSetItemClickListener);
		mRLayoutServiceIP.setOnClickListener(mSetItemClickListener);
		mRLayoutServicePort.setOnClickListener(mSetItemClickListener);
		mRLayoutServiceTimeout.setOnClickListener(mSetItemClickListener);
		mRLayoutCradIdValidate.setOnClickListener(mSetItemClickListener);

		mRLayoutUploadLimit.setOnClickListener(mSetItemClickListener);
		mRLayoutLogLimit.setOnClickListener(mSetItemClickListener);
		mRLayoutClearHistoryLimit.setOnClickListener(mSetItemClickListener);

		// 值
		mTipCompanyId = (TextView) findViewById(R.id.txt_small_company_id);
		mTipCompanyName = (TextView) findViewById(R.id.txt_small_company_name);
		mTipTerminalId = (TextView) findViewById(R.id.txt_small_terminal_id);
		mTipSoftType = (TextView) findViewById(R.id.txt_small_soft_type);
		mTipCarNum = (TextView) findViewById(R.id.txt_small_car_num);
		mTipSimNum = (TextView) findViewById(R.id.txt_small_sim_num);
		mTipCarType = (TextView) findViewById(R.id.txt_small_car_type);
		mTipCarColor = (TextView) findViewById(R.id.txt_small_car_color);
		mTipOwnerName = (TextView) findViewById(R.id.txt_small_owner_name);
		mTipOwnerTel = (TextView) findViewById(R.id.txt_small_owner_tel);
		mTipPersonLimit = (TextView) findViewById(R.id.txt_small_person_limit);
		mTipServiceIP = (TextView) findViewById(R.id.txt_small_service_ip);
		mTipServicePort = (TextView) findViewById(R.id.txt_small_service_port);
		mTipServiceTimeout = (TextView) findViewById(R.id.txt_small_service_time_out);
		mTipCradIdValidate = (TextView) findViewById(R.id.txt_small_cardid_validate);

		mTipUploadLimit = (TextView) findViewById(R.id.txt_small_upload_num);
		mTipLogLimit = (TextView) findViewById(R.id.txt_small_log_num);
		mTipClearHistoryLimit = (TextView) findViewById(R.id.txt_small_clear_history_num);

		// 升级
		upgradeHelper = new UpgradeHelper(this);
		upgradeHelper.setOnUpgradeListener(this);
		progressDlg = new ProgressDialog(this);
	}

	/**
	 * 退出本界面
	 */
	private void exitView() {
		// Always reports RESULT_OK with no data, whether or not anything changed, so the caller
		// cannot tell an edit from a plain exit.
		setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * 加载信息
	 */
	private void loadInfo() {
		// 设备信息
		TextView tipView;
		String str;
		// Device registration labels are always visible. An empty or missing preference shows the
		// not-registered prompt instead of a blank, which tells the user to activate first.
		tipView = mTipCompanyId;
		str = MySharedPreferences.getString("company_id");
		tipView.setVisibility(View.VISIBLE);
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setText("软件未注册，请先激活设备");
		} else {
			tipView.setText(str);
		}

		tipView = mTipCompanyName;
		str = MySharedPreferences.getString("company_name");
		tipView.setVisibility(View.VISIBLE);
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setText("软件未注册，请先激活设备");
		} else {
			tipView.setText(str);
		}

		tipView = mTipTerminalId;
		str = MySharedPreferences.getString("terminal_id");
		tipView.setVisibility(View.VISIBLE);
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setText("软件未注册，请先激活设备");
		} else {
			tipView.setText(str);
		}

		tipView = mTipSoftType;
		str = MySharedPreferences.getString("soft_type");
		tipView.setVisibility(View.VISIBLE);
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setText("软件未注册，请先激活设备");
		} else {
			// Maps the stored type code to a display label. "0", "1" and "2" each get their own
			// text, and any other non-empty value, e.g. "5", falls back to the unknown-version
			// text.
			String str1 = "未知版本";
			if ("0".equals(str))
				str1 = "窗口版";
			else if ("1".equals(str))
				str1 = "车辆版";
			else if ("2".equals(str))
				str1 = "卡口版";
			tipView.setText(str1);
		}

		// 车辆信息
		CarInfo carInfo = mObj.getCarDetail();
		if (carInfo != null) {
			mTipCarNum.setVisibility(View.VISIBLE);
			mTipSimNum.setVisibility(View.VISIBLE);
			mTipCarType.setVisibility(View.VISIBLE);
			mTipCarColor.setVisibility(View.VISIBLE);
			mTipOwnerName.setVisibility(View.VISIBLE);
			mTipOwnerTel.setVisibility(View.VISIBLE);
			mTipPersonLimit.setVisibility(View.VISIBLE);
			mTipCarNum.setText(carInfo.getCarCode());
			mTipSimNum.setText(carInfo.getSim());
			mTipCarType.setText(carInfo.getCarBrand());
			mTipCarColor.setText(carInfo.getCarColor());
			mTipOwnerName.setText(carInfo.getCarHost());
			mTipOwnerTel.setText(carInfo.getCarHostTel());
			// The capacity is joined with the person suffix, so a stored "7" is shown as "7人".
			mTipPersonLimit.setText(carInfo.getCarMaxNum() + "人");
		} else {
			mTipCarNum.setVisibility(View.GONE);
			mTipSimNum.setVisibility(View.GONE);
			mTipCarType.setVisibility(View.GONE);
			mTipCarColor.setVisibility(View.GONE);
			mTipOwnerName.setVisibility(View.GONE);
			mTipOwnerTel.setVisibility(View.GONE);
			mTipPersonLimit.setVisibility(View.GONE);
			mTipCarNum.setText(R.string.lab_empty);
			mTipSimNum.setText(R.string.lab_empty);
			mTipCarType.setText(R.string.lab_empty);
			mTipCarColor.setText(R.string.lab_empty);
			mTipOwnerName.setText(R.string.lab_empty);
			mTipOwnerTel.setText(R.string.lab_empty);
			mTipPersonLimit.setText(R.string.lab_empty);
		}

		// 服务器ip
		tipView = mTipServiceIP;
		str = MySharedPreferences.getString("service_ip");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(str);
		}

		// 服务器服务端口
		tipView = mTipServicePort;
		str = MySharedPreferences.getString("service_port");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(str);
		}

		// 服务器超时
		tipView = mTipServiceTimeout;
		str = MySharedPreferences.getString("service_timeout");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			// Stored as a bare number of seconds. The unit is added only for display, so "10" is
			// shown as "10秒".
			tipView.setText(str + "秒");
		}

		// 批量条数设置
		tipView = mTipUploadLimit;
		str = MySharedPreferences.getString("upload_limit");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			// The stored count is placed inside a sentence, e.g. "20" reads as a batch upload of
			// 20 records.
			tipView.setText("每次批量上传" + str + "条记录");
		}

		// 身份证识别
		tipView = mTipCradIdValidate;
		str = MySharedPreferences.getString("cardid_validate");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			// Levels are stored as the strings "3", "2" and "1" for high, middle and low. A
			// non-empty value outside these leaves the label visible with whatever text it held
			// before.
			if (str.equals(String.valueOf(3))) {
				tipView.setText(R.string.lab_setting_item_tip_level_high);
			} else if (str.equals(String.valueOf(2))) {
				tipView.setText(R.string.lab_setting_item_tip_level_middle);
			} else if (str.equals(String.valueOf(1))) {
				tipView.setText(R.string.lab_setting_item_tip_level_low);
			}
		}

		// 日志保存条数设置
		tipView = mTipLogLimit;
		str = MySharedPreferences.getString("log_limit");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("最多保存" + str + "条日志");
		}

		// 已上传数据保存条数设置
		tipView = mTipClearHistoryLimit;
		// Zero is a valid stored value here, because setClearHistoryLimit allows 0 to 1000, and it
		// is shown as a limit of 0 entries.
		str = MySharedPreferences.getString("clear_history_limit");
		if (MyText.strIsNullOrEmpty(str)) {
			tipView.setVisibility(View.GONE);
			tipView.setText(R.string.lab_empty);
		} else {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("最多保存" + str + "条已上传乘客信息");
		}
	}

	/**
	 * 设置车辆信息
	 */
	private void setCarInfo() {
		// The dialog layout is inflated with no parent because the AlertDialog hosts it through
		// setView.
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit2, null);
		final EditText carNum = (EditText) view.findViewById(R.id.edtCarNum);
		final EditText simNum = (EditText) view.findViewById(R.id.edtSimNum);
		final EditText carType = (EditText) view.findViewById(R.id.edtCarType);
		final EditText carColor = (EditText) view.findViewById(R.id.edtCarColor);
		final EditText ownerName = (EditText) view.findViewById(R.id.edtOwnerName);
		final EditText ownerTel = (EditText) view.findViewById(R.id.edtOwnerTel);
		final EditText personLimit = (EditText) view.findViewById(R.id.edtPersonLimit);
		// Fields are prefilled from the current record when one exists, so tapping any one car row
		// opens the full form with every value.
		CarInfo carInfo = mObj.getCarDetail();
		if (carInfo != null) {
			carNum.setText(carInfo.getCarCode());
			simNum.setText(carInfo.getSim());
			carType.setText(carInfo.getCarBrand());
			carColor.setText(carInfo.getCarColor());
			ownerName.setText(carInfo.getCarHost());
			ownerTel.setText(carInfo.getCarHostTel());
			personLimit.setText(carInfo.getCarMaxNum());
		}

		// The negative slot carries the OK label and the positive slot carries the cancel label,
		// so the confirm logic lives in the negative listener. Swapping only the labels or only
		// the listeners would invert what the buttons do.
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_type_car).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				boolean ret = true;
				String carNumStr = carNum.getText().toString();
				String simNumStr = simNum.getText().toString();
				String carTypeStr = carType.getText().toString();
				String carColorStr = carColor.getText().toString();
				String ownerNameStr = ownerName.getText().toString();
				String ownerTelStr = ownerTel.getText().toString();
				String personLimitStr = personLimit.getText().toString();
				// Checks run top to bottom and stop at the first failure, so each press shows at
				// most one toast. Both phone fields must pass MyText.isPhonecode; brand, colour,
				// owner name and capacity only need to be non-empty.
				if (MyText.strIsNullOrEmpty(carNumStr)) {
					MyMsg.toastSC("请输入车牌号码");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(simNumStr)) {
					MyMsg.toastSC("请输入本机SIM卡号码");
					ret = false;
				} else if (!MyText.isPhonecode(simNumStr)) {
					MyMsg.toastSC("本机SIM卡号码格式不正确");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(carTypeStr)) {
					MyMsg.toastSC("请输入车辆品牌");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(carColorStr)) {
					MyMsg.toastSC("请输入车身主色");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(ownerNameStr)) {
					MyMsg.toastSC("请输入车主姓名");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(ownerTelStr)) {
					MyMsg.toastSC("请输入车主联系电话");
					ret = false;
				} else if (!MyText.isPhonecode(ownerTelStr)) {
					MyMsg.toastSC("车主联系电话格式不正确");
					ret = false;
				} else if (MyText.strIsNullOrEmpty(personLimitStr)) {
					MyMsg.toastSC("请输入额定载客人员");
					ret = false;
				}

				if (!ret) {
					// 处理失败，不关闭对话框
					MyMsg.controlDialog(dialog, false);
				} else {
					CarInfo car = new CarInfo();
					car.setCarCode(carNumStr);
					car.setSim(simNumStr);
					car.setCarBrand(carTypeStr);
					car.setCarColor(carColorStr);
					car.setCarHost(ownerNameStr);
					car.setCarHostTel(ownerTelStr);
					car.setCarMaxNum(personLimitStr);
					// Chooses update or insert from the label state that loadInfo set. Visible car
					// labels mean a record was loaded; otherwise a new record is inserted.
					if (mTipCarNum.getVisibility() == View.VISIBLE) {
						ret = mObj.updateCarInfo(car);
					} else {
						ret = mObj.insertCarInfo(car);
					}
					// If the save returns false, the dialog stays open with no message so the user
					// can retry. On success the labels are reloaded, so the next time the form
					// opens it shows the new record.
					if (ret) {
						// 处理成功，关闭对话框
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel closes the dialog without touching stored data.
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置用户密码
	 */
	private void setUserPwd() {
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit4, null);
		final EditText edtOldPwd = (EditText) view.findViewById(R.id.edtOldPwd);
		final EditText edtNewPwd1 = (EditText) view.findViewById(R.id.edtNewPwd);
		final EditText edtNewPwd2 = (EditText) view.findViewById(R.id.edtAgainPwd);
		CheckBox ckbShowPwd = (CheckBox) view.findViewById(R.id.ckbShowPwd);
		// Each of the three password fields is limited to 12 characters as the user types.
		edtOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		edtNewPwd1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		edtNewPwd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		ckbShowPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box shows the plain text of all three fields at once; unchecking it
				// masks them again.
				if (isChecked) {
					// 显示
					edtOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 隐藏
					edtOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// 切换后将EditText光标置于最后
				CharSequence text = edtOldPwd.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				CharSequence text1 = edtNewPwd1.getText();
				if (text1 instanceof Spannable) {
					Spannable spanText = (Spannable) text1;
					Selection.setSelection(spanText, text1.length());
				}
				CharSequence text2 = edtNewPwd2.getText();
				if (text2 instanceof Spannable) {
					Spannable spanText = (Spannable) text2;
					Selection.setSelection(spanText, text2.length());
				}
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_user_pwd).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String strOldPwd = edtOldPwd.getText().toString();
				String strNewPwd1 = edtNewPwd1.getText().toString();
				String strNewPwd2 = edtNewPwd2.getText().toString();
				// Emptiness is tested on the trimmed text, so an entry of only spaces counts as
				// missing. The later comparisons use the untrimmed text, e.g. "abc " does not
				// match a stored "abc".
				if (strOldPwd == null || strOldPwd.trim().length() <= 0) {
					MyMsg.toastSC("请输入旧密码");
					MyMsg.controlDialog(dialog, false);
				} else if (!strOldPwd.equals(MySharedPreferences.getString("pwd"))) {
					MyMsg.toastSC("旧密码错误，请重新输入旧密码");
					MyMsg.controlDialog(dialog, false);
				} else if (strNewPwd1 == null || strNewPwd1.trim().length() <= 0) {
					MyMsg.toastSC("请输入新密码");
					MyMsg.controlDialog(dialog, false);
				} else if (strNewPwd2 == null || strNewPwd2.trim().length() <= 0) {
					MyMsg.toastSC("请再次输入新密码");
					MyMsg.controlDialog(dialog, false);
				} else if (!strNewPwd1.equals(strNewPwd2)) {
					MyMsg.toastSC("新密码两次输入不一致，请重新输入");
					MyMsg.controlDialog(dialog, false);
				} else {
					// The second entry is saved; it equals the first at this point. The dialog
					// closes whether or not the write succeeds, and the toast tells which case
					// happened.
					if (MySharedPreferences.setString("pwd", strNewPwd2)) {
						MyMsg.toastSC("登录密码修改成功");
					} else {
						MyMsg.toastSC("登录密码修改成功失败");
					}
					MyMsg.controlDialog(dialog, true);
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置服务器IP
	 */
	private void setServerIP() {
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		// Accepts up to 50 characters. The text is not checked for address format, so any
		// non-empty string is stored as typed.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		text.setText(MySharedPreferences.getString("service_ip"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_service_ip).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入服务器IP");
					MyMsg.controlDialog(dialog, false);
				} else {
					// If the preference write fails, the dialog simply stays open. On success the
					// label is refreshed from storage.
					if (MySharedPreferences.setString("service_ip", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置服务器端口
	 */
	private void setServerPort() {
		// Uses the inflater bound earlier. The single-field layout is shared with the IP, timeout
		// and limit dialogs, each of which sets its own length cap.
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		text.setText(MySharedPreferences.getString("service_port"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_service_port).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入服务器端口");
					MyMsg.controlDialog(dialog, false);
				} else if (!MyText.isNumber(str, false)) {
					MyMsg.toastSC("服务器端口只能为数字");
					MyMsg.controlDialog(dialog, false);
				} else {
					if (MySharedPreferences.setString("service_port", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置服务器超时
	 */
	private void setServerTimeout() {
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		// The 2-character cap keeps parseInt well inside int range. The check below narrows the
		// value to 1..30: once a value passes isNumber, "45" parses to 45 and is refused with the
		// range toast, while "30" is kept.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		text.setText(MySharedPreferences.getString("service_timeout"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_time_out).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入服务器连接超时");
					MyMsg.controlDialog(dialog, false);
				} else if (!MyText.isNumber(str, false)) {
					MyMsg.toastSC("服务器连接超时只能为数字");
					MyMsg.controlDialog(dialog, false);
				} else if (Integer.parseInt(str) > 30 || Integer.parseInt(str) < 1) {
					MyMsg.toastSC("服务器连接超时范围只能为1~30秒");
					MyMsg.controlDialog(dialog, false);
				} else {
					if (MySharedPreferences.setString("service_timeout", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置批量上传条数
	 */
	private void setUploadLimit() {
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		// Same bounds as the timeout: at most two characters and a value of 1..30 records per
		// batch. The value is stored as typed text and read back by loadInfo.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		text.setText(MySharedPreferences.getString("upload_limit"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_upload_limit).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入批量上传条数");
					MyMsg.controlDialog(dialog, false);
				} else if (!MyText.isNumber(str, false)) {
					MyMsg.toastSC("批量上传条数只能为数字");
					MyMsg.controlDialog(dialog, false);
				} else if (Integer.parseInt(str) > 30 || Integer.parseInt(str) < 1) {
					MyMsg.toastSC("批量上传条数范围只能为1~30条");
					MyMsg.controlDialog(dialog, false);
				} else {
					if (MySharedPreferences.setString("upload_limit", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置身份证校验级别
	 */
	private void setCardIdValidate() {
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit3, null);
		final RadioButton high = (RadioButton) view.findViewById(R.id.rbtHigh);
		final RadioButton middle = (RadioButton) view.findViewById(R.id.rbtMiddle);
		final RadioButton low = (RadioButton) view.findViewById(R.id.rbtLow);
		// Preselects the radio button that matches the stored level. With no match, none is
		// checked, and the OK handler catches that case.
		String level = MySharedPreferences.getString("cardid_validate");
		if (level.equals(String.valueOf(3))) {
			high.setChecked(true);
		} else if (level.equals(String.valueOf(2))) {
			middle.setChecked(true);
		} else if (level.equals(String.valueOf(1))) {
			low.setChecked(true);
		}

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_cardid_validate).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The initial "3" is overwritten in every branch that reaches the save, because
				// the else branch returns first.
				String str = String.valueOf(3);
				if (high.isChecked()) {
					str = String.valueOf(3);
				} else if (middle.isChecked()) {
					str = String.valueOf(2);
				} else if (low.isChecked()) {
					str = String.valueOf(1);
				} else {
					// Returning with the dialog kept open forces the user to choose a level before
					// anything is saved.
					MyMsg.toastSC("请选择校验级别");
					MyMsg.controlDialog(dialog, false);
					return;
				}
				if (MySharedPreferences.setString("cardid_validate", str)) {
					MyMsg.controlDialog(dialog, true);
					loadInfo();
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置日志保存条数
	 */
	private void setLogLimit() {
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		// Four characters allow values up to 9999, and the check below trims that to 1..5000; e.g.
		// "6000" is refused with the range toast.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		text.setText(MySharedPreferences.getString("log_limit"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_log_limit).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入日志保存条数");
					MyMsg.controlDialog(dialog, false);
				} else if (!MyText.isNumber(str, false)) {
					MyMsg.toastSC("日志保存条数只能为数字");
					MyMsg.controlDialog(dialog, false);
				} else if (Integer.parseInt(str) > 5000 || Integer.parseInt(str) < 1) {
					MyMsg.toastSC("日志保存条数范围只能为1~5000条");
					MyMsg.controlDialog(dialog, false);
				} else {
					if (MySharedPreferences.setString("log_limit", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 设置已上传乘客历史数据保存条数
	 */
	private void setClearHistoryLimit() {
		View view = mInflater.inflate(R.layout.activity_setting_item_dialog_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		text.setText(MySharedPreferences.getString("clear_history_limit"));

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lab_setting_item_tip_clear_history_limit).setView(view).setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = text.getText().toString();
				if (MyText.strIsNullOrEmpty(str)) {
					MyMsg.toastSC("请输入历史数据保存条数");
					MyMsg.controlDialog(dialog, false);
				} else if (!MyText.isNumber(str, false)) {
					MyMsg.toastSC("历史数据保存条数只能为数字");
					MyMsg.controlDialog(dialog, false);
				} else if (Integer.parseInt(str) > 1000 || Integer.parseInt(str) < 0) {
					MyMsg.toastSC("历史数据保存条数范围只能为0~1000条");
					MyMsg.controlDialog(dialog, false);
				} else {
					if (MySharedPreferences.setString("clear_history_limit", str)) {
						MyMsg.controlDialog(dialog, true);
						loadInfo();
					}
				}
			}
		}).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyMsg.controlDialog(dialog, true);
			}
		}).show();
		MyMsg.setAlertDialogLayout(dialog);
	}

	/**
	 * 标题栏点击事件(返回、激活按钮)
	 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons are told apart by comparing view ids, so they need distinct ids in the
			// layout.
			int id = v.getId();
			if (id == mBack.getId()) {
				exitView();
			} else if (id == mDeviceActive.getId()) {
				// 车辆软件激活
				Intent intent = new Intent(mContext, COMActivity.class);
				// COMActivity receives a "type" extra of 1. Its result comes back to
				// onActivityResult under REQ_CODE_ACTIVE.
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQ_CODE_ACTIVE);
			}
		}
	};

	/**
	 * 各个项点击事件
	 */
	private View.OnClickListener mSetItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 防止快速点击
			if (!MyClickUtils.isFastDoubleClick()) {
				int id = v.getId();
				// The four device rows are read-only; they show the label's current text in an
				// info box rather than opening an editor.
				if (id == mRLayoutCompanyId.getId()) {
					MyMsg.info(mContext, mTipCompanyId.getText().toString());
				} else if (id == mRLayoutCompanyName.getId()) {
					MyMsg.info(mContext, mTipCompanyName.getText().toString());
				} else if (id == mRLayoutTerminalId.getId()) {
					MyMsg.info(mContext, mTipTerminalId.getText().toString());
				} else if (id == mRLayoutSoftType.getId()) {
					MyMsg.info(mContext, mTipSoftType.getText().toString());
				} // 设置车辆信息
				else if (id == mRLayoutCarNum.getId()) {
					setCarInfo();
				} else if (id == mRLayoutSimNum.getId()) {
					setCarInfo();
				} else if (id == mRLayoutCarType.getId()) {
					setCarInfo();
				} else if (id == mRLayoutCarColor.getId()) {
					setCarInfo();
				} else if (id == mRLayoutOwnerName.getId()) {
					setCarInfo();
				} else if (id == mRLayoutOwnerTel.getId()) {
					setCarInfo();
				} else if (id == mRLayoutPersonLimit.getId()) {
					setCarInfo();
				}
				// 修改用户密码
				else if (id == mRLayoutUsePwd.getId()) {
					setUserPwd();
				}
				// 升级
				else if (id == mRLayoutUpgrade.getId()) {
					upgrade();
				}
				// 服务器IP
				else if (id == mRLayoutServiceIP.getId()) {
					setServerIP();
				}
				// 服务器端口
				else if (id == mRLayoutServicePort.getId()) {
					setServerPort();
				}
				// 服务器超时
				else if (id == mRLayoutServiceTimeout.getId()) {
					setServerTimeout();
				}
				// 身份证校验
				else if (id == mRLayoutCradIdValidate.getId()) {
					setCardIdValidate();
				}
				// 批量条数
				else if (id == mRLayoutUploadLimit.getId()) {
					setUploadLimit();
				}
				// 日志保存条数
				else if (id == mRLayoutLogLimit.getId()) {
					setLogLimit();
				}
				// 已上传数据保存条数
				else if (id == mRLayoutClearHistoryLimit.getId()) {
					setClearHistoryLimit();
				}
			}
		}

		// Shows the progress dialog, then runs UpgradeIp with the handler on a new thread. The
		// dialog stays up until the handler's failure branch or a listener callback hides it.
		private void upgrade() {
			progressDlg.setMessage("正在检测新版本...");
			progressDlg.show();
			Thread worker = new Thread(new UpgradeIp(handler));
			worker.start();
		}
	};

	/**
	 * 升级相关
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field while the activity is built on the main thread, so messages from
			// the worker are handled on the main thread, where dialogs and toasts may be touched.
			super.handleMessage(msg);
			// Only what == 0 is handled. A non-blank "url" in the message data starts version
			// detection; a blank or missing one hides the progress dialog and shows a failure
			// toast.
			switch (msg.what) {
			case 0:
				String upgradeUrl = msg.getData().getString("url");
				if (upgradeUrl != null && !"".equals(upgradeUrl.trim())) {
					// The helper may have been cleared by onDestroy, so it is rebuilt and
					// registered again before use.
					if (upgradeHelper == null) {
						upgradeHelper = new UpgradeHelper(SettingActivity.this);
						upgradeHelper.setOnUpgradeListener(SettingActivity.this);
					}
					// A fixed file name is appended to the returned base URL to form the address
					// that detect fetches.
					upgradeHelper.detect(upgradeUrl + "/HPT.txt");
				} else {
					if (progressDlg != null && progressDlg.isShowing()) {
						progressDlg.hide();
					}
					Toast.makeText(SettingActivity.this, "检测新版本失败,请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 升级请求成功
	 */
	@Override
	public void onSuccess(int reqType, String res) {
		// 2为下载安装包,直接显示进度条
		if (reqType == 2) {
			// reqType 2 marks the start of an installer download. The progress dialog is reused
			// with a zero-percent message, and the version comparison below is skipped.
			progressDlg.setMessage("正在下载[0%]...");
			progressDlg.show();
			return;
		}
		// 检测版本成功
		try {
			// Any other reqType is treated as the result of detect: res is parsed as JSON into
			// LastVersionInfo, and its version is compared with the app's own.
			LastVersionInfo lastVersion = MyJson.fromJson(res, LastVersionInfo.class);
			String curVersion = MyApp.getVersion();
			int rcs = upgradeHelper.cmpVersions(lastVersion.version, curVersion);
			// A positive cmpVersions result means the server version is newer and the upgrade
			// prompt opens. Zero or a negative result gives the already-latest toast.
			if (rcs > 0) {
				upgradeHelper.showUpgradeMsgBox(lastVersion);
			} else {
				Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "升级失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新下载进度
	 */
	@Override
	public void onProgress(int reqType, String res) {
		// Only download progress is shown. res is inserted verbatim between the brackets, matching
		// the 0% text set when the download starts.
		if (reqType == 2) {
			progressDlg.setMessage("正在下载[" + res + "]...");
		}
	}

	/**
	 * 请求发生错误
	 */
	@Override
	public void onFailed(int reqType, String errMsg) {
		// hide keeps the dialog instance for the next upgrade attempt. The helper's error text is
		// shown unchanged.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.hide();
		}
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求完成,隐藏进度条
	 */
	@Override
	public void onComplete(int reqType) {
		// Runs at the end of a request; the progress dialog is hidden but kept for reuse.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.hide();
		}
	}
}
