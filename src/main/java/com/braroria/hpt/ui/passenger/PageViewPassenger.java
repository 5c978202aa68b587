/*
 * Builds the passenger add, edit and detail form from a layout, and switches between a local and a
 * foreign field section with a radio group. Callers set a mode flag, call getView to inflate the
 * layout into mLayout, then call initView, which looks up every widget through it. initView routes
 * clicks from picker fields, the photo and both card buttons to one caller-supplied listener, and
 * checks the first person type. It then applies the mode: add resets the fields, edit locks the
 * identity fields and hides the type choice, and detail locks everything and reveals the
 * registration and upload fields.
 */
package com.braroria.hpt.ui.passenger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.braroria.hpt.R;
import com.braroria.widgets.MyHintEditText;

public class PageViewPassenger extends View {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;

	/**
	 * These are read only in initView, so set them before calling it. Add is tested first, then
	 * edit, then detail, so the first true flag wins.
	 */
	public boolean mIsAdd = false;
	public boolean mIsEdit = false;
	public boolean mIsDetail = false;

	public OnClickListener mClickListener;
	
	/**
	 * These containers hold the local and the foreign field groups; the person type listener shows
	 * one and hides the other.
	 */
	public LinearLayout mLocalLayout;
	public LinearLayout mForeignLayout;

	// 信息面板控件
	public MyHintEditText mEdtCardId;
	public MyHintEditText mEdtName;
	public MyHintEditText mEdtFirstName;
	public MyHintEditText mEdtSecondName;
	public MyHintEditText mEdtSex;
	public MyHintEditText mEdtBirthDate;
	public MyHintEditText mEdtNationality;
	public MyHintEditText mEdtCardType;
	public MyHintEditText mEdtCardNum;
	public MyHintEditText mEdtRegTime;
	public MyHintEditText mEdtIsUpload;
	public MyHintEditText mEdtUploadTime;
	public MyHintEditText mEdtLocalSex;
	public MyHintEditText mEdtLocalBirthDate;
	public MyHintEditText mEdtNation;
	public MyHintEditText mEdtRegionAddress;

	// 照片、读卡按钮
	public ImageView mPhoto;
	public ImageView mDeletePhoto;
	public Button mReadCardId;
	public Button mRecogCardId;
	// 证件信息
	public String mCardIdStartDate;
	/**
	 * Card validity dates and issuing org are plain strings kept beside the form. Within this
	 * class they are only cleared, to empty strings, in initData.
	 */
	public String mCardIdEndDate;
	public String mCardIdSendOrg;

	// 人员选择
	public RadioGroup mRbtPersonType;
	/**
	 * These are the values returned by getPersonType.
	 */
	public static final int PERSON_TYPE_LOCAL = 1;
	public static final int PERSON_TYPE_FOREIGN = 2;

	public PageViewPassenger(Context context) {
		super(context);
		mContext = context;
	}

	public PageViewPassenger(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageViewPassenger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(
				R.layout.activity_passenger_add_passenger, null);
		return mLayout;
	}

	public void initView(OnClickListener onClickListener) {
		mClickListener = onClickListener;
		// 信息面板
		mLocalLayout = (LinearLayout) mLayout.findViewById(R.id.llLocal);
		mForeignLayout = (LinearLayout) mLayout.findViewById(R.id.llForeign);
		mEdtCardId = (MyHintEditText) mLayout.findViewById(R.id.edtCardId);
		mEdtName = (MyHintEditText) mLayout.findViewById(R.id.edtName);
		mEdtLocalSex = (MyHintEditText) mLayout.findViewById(R.id.edtLocalSex);
		mEdtLocalBirthDate = (MyHintEditText) mLayout.findViewById(R.id.edtLocalBirthDate);
		mEdtNation = (MyHintEditText) mLayout.findViewById(R.id.edtNation);
		mEdtRegionAddress = (MyHintEditText) mLayout	.findViewById(R.id.edtRegionAddress);
		mEdtFirstName = (MyHintEditText) mLayout.findViewById(R.id.edtFirstName);
		mEdtSecondName = (MyHintEditText) mLayout.findViewById(R.id.edtSecondName);
		mEdtSex = (MyHintEditText) mLayout.findViewById(R.id.edtSex);
		mEdtBirthDate = (MyHintEditText) mLayout.findViewById(R.id.edtBirthDate);
		mEdtNationality = (MyHintEditText) mLayout.findViewById(R.id.edtNationality);
		mEdtCardType = (MyHintEditText) mLayout.findViewById(R.id.edtCardType);
		mEdtCardNum = (MyHintEditText) mLayout.findViewById(R.id.edtCardNum);
		mEdtRegTime = (MyHintEditText) mLayout.findViewById(R.id.edtRegTime);
		mEdtIsUpload = (MyHintEditText) mLayout.findViewById(R.id.edtIsUpload);
		mEdtUploadTime = (MyHintEditText) mLayout.findViewById(R.id.edtUploadTime);
		
		// 绑定事件
		mEdtCardId.setOnClickListener(mClickListener);
		// Together with the card id field above, clicks from nation, sex, birth date, nationality
		// and card type all reach the same listener. So do the photo and both card buttons, so
		// that listener must tell them apart by view.
		mEdtNation.setOnClickListener(mClickListener);
		mEdtSex.setOnClickListener(mClickListener);
		mEdtBirthDate.setOnClickListener(mClickListener);
		mEdtNationality.setOnClickListener(mClickListener);
		mEdtCardType.setOnClickListener(mClickListener);
		
		// 照片、读卡按钮
		mPhoto = (ImageView) mLayout.findViewById(R.id.imgPhoto);
		mDeletePhoto = (ImageView) mLayout.findViewById(R.id.imgDeletePhoto);
		mReadCardId = (Button) mLayout.findViewById(R.id.btnReadCard);
		mRecogCardId = (Button) mLayout.findViewById(R.id.btnRecogCard);
		mPhoto.setOnClickListener(mClickListener);
		mReadCardId.setOnClickListener(mClickListener);
		mRecogCardId.setOnClickListener(mClickListener);

		// 人员选择
		mRbtPersonType = (RadioGroup) mLayout.findViewById(R.id.rbtGroup);
		// The listener is attached before the first button is checked, so a change of selection
		// here runs it and shows the local section with its card buttons.
		mRbtPersonType.setOnCheckedChangeListener(mPersonTypeCheckedChangeListener);
		((RadioButton) mRbtPersonType.getChildAt(0)).setChecked(true);
		
		if (mIsAdd) {
			initData();
		} else if (mIsEdit){
			mEdtCardId.setIsDetail(mIsEdit);
			mEdtName.setIsDetail(mIsEdit);
			mEdtFirstName.setIsDetail(mIsEdit);
			mEdtSecondName.setIsDetail(mIsEdit);
			// Edit also removes the type choice and both card buttons from view, leaving the
			// person type as checked above.
			mRbtPersonType.setVisibility(View.GONE);
			mReadCardId.setVisibility(View.GONE);
			mRecogCardId.setVisibility(View.GONE);
		} else if (mIsDetail) {
			// Detail locks every field and makes the local sex and birth date fields and the
			// registration and upload fields visible; the other modes leave these in their layout
			// state.
			mEdtCardId.setIsDetail(mIsDetail);
			mEdtName.setIsDetail(mIsDetail);
			mEdtLocalSex.setIsDetail(mIsDetail);
			mEdtLocalSex.setVisibility(View.VISIBLE);
			mEdtLocalBirthDate.setIsDetail(mIsDetail);
			mEdtLocalBirthDate.setVisibility(View.VISIBLE);
			mEdtNation.setIsDetail(mIsDetail);
			mEdtRegionAddress.setIsDetail(mIsDetail);
			mEdtFirstName.setIsDetail(mIsDetail);
			mEdtSecondName.setIsDetail(mIsDetail);
			mEdtSex.setIsDetail(mIsDetail);
			mEdtBirthDate.setIsDetail(mIsDetail);
			mEdtNationality.setIsDetail(mIsDetail);
			mEdtCardType.setIsDetail(mIsDetail);
			mEdtCardNum.setIsDetail(mIsDetail);
			mEdtRegTime.setIsDetail(mIsDetail);
			mEdtRegTime.setVisibility(View.VISIBLE);
			mEdtIsUpload.setIsDetail(mIsDetail);
			mEdtIsUpload.setVisibility(View.VISIBLE);
			mEdtUploadTime.setIsDetail(mIsDetail);
			mEdtUploadTime.setVisibility(View.VISIBLE);
			mRbtPersonType.setVisibility(View.GONE);
			mReadCardId.setVisibility(View.GONE);
			mRecogCardId.setVisibility(View.GONE);
		}

		// In every mode, the wait panel is swapped for the scrolling form body once binding is
		// done.
		mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
		mLayout.findViewById(R.id.svBody).setVisibility(View.VISIBLE);
	}

	/**
	 * Checks the first button again, so a repeat reset after a foreign selection returns the form
	 * to the local section. It clears the text fields to lab_empty, except nation, which gets a
	 * fixed preset entry.
	 */
	public void initData() {
		((RadioButton) mRbtPersonType.getChildAt(0)).setChecked(true);

		mEdtCardId.setText(R.string.lab_empty);
		mEdtName.setText(R.string.lab_empty);
		mEdtNation.setText("01 汉");
		mEdtRegionAddress.setText(R.string.lab_empty);
		mEdtFirstName.setText(R.string.lab_empty);
		mEdtSecondName.setText(R.string.lab_empty);
		mEdtSex.setText(R.string.lab_empty);
		mEdtBirthDate.setText(R.string.lab_empty);
		mEdtNationality.setText(R.string.lab_empty);
		mEdtCardType.setText(R.string.lab_empty);
		mEdtCardNum.setText(R.string.lab_empty);
		mCardIdStartDate = "";
		mCardIdEndDate = "";
		mCardIdSendOrg = "";

		// Restores the default photo drawable and hides the delete icon, since no photo is left to
		// remove.
		mPhoto.setImageResource(R.drawable.bg_photo_normal);
		mDeletePhoto.setVisibility(View.GONE);
	}
	
	/**
	 * 获取枚举-人员类型
	 */
	public int getPersonType() {
		// Buttons are read by position, 0 then 1, while the change listener matches the ids
		// rbtLocal and rbtForeign, so the layout must keep the local button first. If neither is
		// checked, the result falls back to PERSON_TYPE_LOCAL.
		if (((RadioButton) mRbtPersonType.getChildAt(0)).isChecked()) {
			return PERSON_TYPE_LOCAL;
		} else if (((RadioButton) mRbtPersonType.getChildAt(1)).isChecked()) {
			return PERSON_TYPE_FOREIGN;
		}
		return PERSON_TYPE_LOCAL;
	}

	/**
	 * 更改选项卡
	 */
	private final RadioGroup.OnCheckedChangeListener mPersonTypeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			// Local shows the read and recognise card buttons and the local group. Foreign hides
			// both buttons and shows the foreign group. Any other id leaves visibility unchanged.
			if (id == R.id.rbtLocal) { // 国内
				// 读卡
				mReadCardId.setVisibility(View.VISIBLE);
				mRecogCardId.setVisibility(View.VISIBLE);
				mLocalLayout.setVisibility(View.VISIBLE);
				mForeignLayout.setVisibility(View.GONE);
			} else if (id == R.id.rbtForeign) { // 境外
				mReadCardId.setVisibility(View.GONE);
				mRecogCardId.setVisibility(View.GONE);
				mLocalLayout.setVisibility(View.GONE);
				mForeignLayout.setVisibility(View.VISIBLE);
			}
		}
	};

}
