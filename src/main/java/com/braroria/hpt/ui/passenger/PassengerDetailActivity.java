/*
 * Shows one stored passenger record read-only across two swipeable pages, an order page and a
 * passenger page, each backed by a page object whose fields this activity fills. onCreate reads
 * the id extra, builds both pages in initView, then initData loads the record through Passenger
 * and writes formatted values into the page fields. Tab headers and the ViewPager drive each
 * other: a header click changes the current page, and the page-change listener then updates which
 * header is highlighted. The back key and the back button both finish with RESULT_OK and no data.
 */
package com.braroria.hpt.ui.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.model.PassengerInfo;
import com.braroria.utils.MyDateTime;

import java.util.ArrayList;
import java.util.List;

public class PassengerDetailActivity extends Activity{
	
	/**
	 * Record key taken from the "id" extra of the starting intent and passed to
	 * getPassengerDetail.
	 */
	private String mPassengerId;
	private Passenger mObj;
	
	private Button mBack;
	private TextView mTitle;
	private Button mSave;
	// tab item
	private final int TAB_ITEM_ORDER = 0;
	/**
	 * Pager positions; they must equal the indexes of the page views in mListViews, with the order
	 * page first.
	 */
	private final int TAB_ITEM_PASSENGER = 1;
	private TextView mTabOrder = null;
	private TextView mTabPassenger = null;
	private View mTabViewOrder = null;
	private View mTabViewPassenger = null;
	// view pager
	private ViewPager mViewPager = null;
	private PassengerAddPagerAdapter mPassengerAddPagerAdapter = null;
	private List<View> mListViews = null;
	private PageViewOrder mPageViewOrder = null;
	private PageViewPassenger mPageViewPassenger = null;
	/**
	 * Set once a page's initView has run, so onPageSelected does not initialize that page a second
	 * time.
	 */
	private boolean mIsInitOrder = false;
	private boolean mIsInitPassenger = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_add);
		// Created before initData, which reads both the record and the photo through it.
		mObj = new Passenger();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mPassengerId = bundle.getString("id");
		// initView must come first, because initData writes into page fields that exist only after
		// the pages are built and initialized.
		initView();
		initData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here so the activity always leaves through exitView.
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
		
	}
	
	/**
	 * 初始化界面UI
	 */
	private void initView() {
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mSave = (Button) findViewById(R.id.btnMore);
		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_passenger_detail);
		// The right-hand header button is not used on this screen.
		mSave.setVisibility(View.GONE);
		// tab item
		mTabOrder = (TextView) findViewById(R.id.tvPage1);
		mTabPassenger = (TextView) findViewById(R.id.tvPage2);
		mTabViewOrder = findViewById(R.id.vPage1);
		mTabViewPassenger = findViewById(R.id.vPage2);
		mTabOrder.setOnClickListener(mTabItemClickListener);
		mTabPassenger.setOnClickListener(mTabItemClickListener);
		// view pager
		mListViews = new ArrayList<View>();
		// The order page view is added first and the passenger view second, which fixes them at
		// pager positions 0 and 1.
		mPageViewOrder = new PageViewOrder(PassengerDetailActivity.this);
		mListViews.add(mPageViewOrder.getView());
		mPageViewPassenger = new PageViewPassenger(PassengerDetailActivity.this);
		mListViews.add(mPageViewPassenger.getView());
		mPassengerAddPagerAdapter = new PassengerAddPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With a limit equal to the page count, neither page is removed from the pager while
		// swiping.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPassengerAddPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		// 直接调用初始化方法
		mPageViewOrder.mIsDetail = true;
		mPageViewOrder.initView(null);
		mIsInitOrder = true;
		// Highlights the order header to match the pager's starting page 0.
		setTabItemState(mTabOrder);
		mPageViewPassenger.mIsDetail = true;
		mPageViewPassenger.initView(null);
		mIsInitPassenger = true;
	}
	
	private void exitView() {
		setResult(Activity.RESULT_OK, null);
		this.finish();
	}
	
	private void initData() {
		// A null record leaves both pages as initView left them.
		PassengerInfo info = mObj.getPassengerDetail(mPassengerId);
		if (info != null) {
			mPageViewOrder.mEdtOrderId.setText(info.getOrderId());
			mPageViewOrder.mEdtOrderName.setText(TextFormat.getOrderSimpleName(info.getOrderId()));
			mPageViewOrder.mEdtStartStation.setText(TextFormat.getStationName(info.getStation_Start()));
			mPageViewOrder.mEdtEndStation.setText(TextFormat.getStationName(info.getStation_Dest()));
			mPageViewOrder.mEdtOrderDate.setText(MyDateTime.toLong(info.getOrder_Date()));
			mPageViewOrder.mEdtOrderTime.setText(TextFormat.getStartTime(info.getOrder_Time()));
			mPageViewOrder.mEdtCarNum.setText(info.getCarNum());
			mPageViewOrder.mEdtSuiteName.setText(info.getSuite_Name());
			mPageViewOrder.mEdtSuiteTel.setText(info.getSuite_Tel());
			// IsForeign "0" fills the local-person fields and checks the first radio; "1" fills
			// the foreign fields and checks the second; any other value leaves the radio and both
			// field sets untouched.
			if ("0".equals(info.getIsForeign())) {
				((RadioButton)mPageViewPassenger.mRbtPersonType.getChildAt(0)).setChecked(true);
				mPageViewPassenger.mEdtCardId.setText(info.getCardId());
				mPageViewPassenger.mEdtName.setText(info.getName());
				mPageViewPassenger.mEdtLocalSex.setText(TextFormat.getDicName(info.getSex(), "T_Sex"));
				mPageViewPassenger.mEdtLocalBirthDate.setText(MyDateTime.toLong(info.getBirthDate()));
				mPageViewPassenger.mEdtNation.setText(TextFormat.getDicName(info.getNation(), "T_Nation"));
				mPageViewPassenger.mEdtRegionAddress.setText(info.getRegion_Address());
			} else if ("1".equals(info.getIsForeign())) {
				((RadioButton)mPageViewPassenger.mRbtPersonType.getChildAt(1)).setChecked(true);
				mPageViewPassenger.mEdtFirstName.setText(info.getFirstName());
				mPageViewPassenger.mEdtSecondName.setText(info.getSecondName());
				mPageViewPassenger.mEdtSex.setText(TextFormat.getDicName(info.getSex(), "T_Sex"));
				mPageViewPassenger.mEdtBirthDate.setText(MyDateTime.toLong(info.getBirthDate()));
				mPageViewPassenger.mEdtNationality.setText(TextFormat.getDicName(info.getNationality(), "T_Country"));
				mPageViewPassenger.mEdtCardType.setText(TextFormat.getDicName(info.getCardType(), "T_CardType_Foreign"));
				mPageViewPassenger.mEdtCardNum.setText(info.getCardNum());
			}
			// IsUpload "0" shows the not-uploaded label and hides the upload time; "1" hides the
			// label and shows the upload time; any other value changes neither.
			if ("0".equals(info.getIsUpload())) {
				mPageViewPassenger.mEdtIsUpload.setText("未上传");
				mPageViewPassenger.mEdtUploadTime.setVisibility(View.GONE);
			} else if ("1".equals(info.getIsUpload())) {
				mPageViewPassenger.mEdtIsUpload.setVisibility(View.GONE);
				mPageViewPassenger.mEdtUploadTime.setText(MyDateTime.toLong(info.getUploadTime()));
			}
			mPageViewPassenger.mEdtRegTime.setText(MyDateTime.toLong(info.getReg_Time()));
			// The placeholder is set first and replaced only when a bitmap with a positive height
			// comes back.
			mPageViewPassenger.mPhoto.setImageResource(R.drawable.photo_default);
			Bitmap bitmap = mObj.getPhoto(info.getId(), info.getIsUpload().equals("1"));
			if (bitmap != null && bitmap.getHeight() > 0) {
				mPageViewPassenger.mPhoto.setImageBitmap(bitmap);
			}
		}
	}
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			int id = v.getId();
			// Only the back button is registered with this listener; any other id is ignored.
			if (id == mBack.getId()) {
				exitView();
			}
		}
	};
	
	/** Tab设置状态 */
	private void setTabItemState(TextView v) {
		// All four views are cleared first so one header pair ends selected; a view matching
		// neither header leaves all of them unselected.
		mTabOrder.setSelected(false);
		mTabPassenger.setSelected(false);
		mTabViewOrder.setSelected(false);
		mTabViewPassenger.setSelected(false);
		if (mTabOrder.getId() == v.getId()) {
			mTabOrder.setSelected(true);
			mTabViewOrder.setSelected(true);
		} else if (mTabPassenger.getId() == v.getId()) {
			mTabPassenger.setSelected(true);
			mTabViewPassenger.setSelected(true);
		}
	}
	
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			int id = v.getId();
			// Only the page changes here; the header highlight follows through onPageSelected.
			if (mTabOrder.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_ORDER);
			} else if (mTabPassenger.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
			}
		}
	};
	
	// viewpager adapter
	private class PassengerAddPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Removes the view from the pager but keeps it in mListViews, so a later instantiateItem
		 * re-adds the same filled view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == o;
		}

	}
	
	// viewpager change listener
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Highlights the selected page's header and initializes that page on its first visit if
		 * initView has not yet run for it.
		 */
		@Override
		public void onPageSelected(int position) {
			// Positions must match the order of mListViews.
			switch (position) {
			case TAB_ITEM_ORDER:
				setTabItemState(mTabOrder);
				if (!mIsInitOrder) {
					mPageViewOrder.initView(null);
					mIsInitOrder = true;
				}
				break;
			case TAB_ITEM_PASSENGER:
				setTabItemState(mTabPassenger);
				if (!mIsInitPassenger) {
					mPageViewPassenger.initView(null);
					mIsInitPassenger = true;
				}
				break;
			default:
				break;
			}
		}
		
	}

}
