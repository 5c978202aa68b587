/*
 * Builds the order add, edit and detail form from a layout, and keeps a sliding-drawer list of the
 * order's rows in step with the order id field. Callers set one mode flag, call getView to inflate
 * the layout and create the Order source, then call initView; every widget lookup goes through
 * mLayout, so getView must come first. Each change to the order id text runs loadListView, which
 * queries the Order object and rebuilds the drawer adapter and the handle label. Opening the
 * drawer hides the info scroll view, and closing it shows the view again.
 */
package com.braroria.hpt.ui.passenger;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;

import com.braroria.hpt.R;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.ui.order.OrderSlidingListAdapter;
import com.braroria.utils.MyDateTime;
import com.braroria.widgets.MyHintEditText;

import java.util.List;
import java.util.Map;

public class PageViewOrder extends View {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;

	/**
	 * The mode flags are read only in initView, so set them before calling it. Add is checked
	 * first, then edit, then detail, so the first true flag wins; with none set, the fields keep
	 * their layout state.
	 */
	public boolean mIsAdd = false;
	public boolean mIsEdit = false;
	public boolean mIsDetail = false;

	private List<Map<String, String>> mListViewData;
	private Order mOrderObj;
	private SlidingDrawer mDrawer;
	private ListView mListView;
	private OrderSlidingListAdapter mListViewAdapter;
	private ScrollView mContent;
	public OnClickListener mClickListener;

	public Button mDrawerHandle;

	// 信息面板控件
	public MyHintEditText mEdtOrderId;
	public MyHintEditText mEdtOrderName;
	public MyHintEditText mEdtStartStation;
	public MyHintEditText mEdtEndStation;
	public MyHintEditText mEdtOrderDate;
	public MyHintEditText mEdtOrderTime;
	public MyHintEditText mEdtCarNum;
	public MyHintEditText mEdtSuiteName;
	public MyHintEditText mEdtSuiteTel;

	public PageViewOrder(Context context) {
		super(context);
		mContext = context;
	}

	public PageViewOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageViewOrder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(
				R.layout.activity_passenger_add_order, null);
		// A new Order is created on each inflate. loadListView reads through it, so the order id
		// watcher must not fire before getView has run.
		mOrderObj = new Order();
		return mLayout;
	}

	public void initView(OnClickListener onClickListener) {
		mClickListener = onClickListener;
		mListView = (ListView) mLayout.findViewById(R.id.listView);
		mListView.setFastScrollEnabled(false);
		mDrawer = (SlidingDrawer) mLayout.findViewById(R.id.sdContent);
		mDrawerHandle = (Button) mLayout.findViewById(R.id.btnDrawerHandle);
		mContent = (ScrollView) mLayout.findViewById(R.id.svInfo);

		mDrawer.setOnDrawerOpenListener(mDrawerOpenListener);
		mDrawer.setOnDrawerCloseListener(mDrawerCloseListener);
		// 滚动信息面板
		mContent.smoothScrollTo(0, 20);

		// 信息面板
		mEdtOrderId = (MyHintEditText) mLayout.findViewById(R.id.edtOrderId);
		mEdtOrderName = (MyHintEditText) mLayout.findViewById(R.id.edtOrderName);
		mEdtStartStation = (MyHintEditText) mLayout.findViewById(R.id.edtStart);
		mEdtEndStation = (MyHintEditText) mLayout.findViewById(R.id.edtEnd);
		mEdtOrderDate = (MyHintEditText) mLayout.findViewById(R.id.edtOrderDate);
		mEdtOrderTime = (MyHintEditText) mLayout.findViewById(R.id.edtOrderTime);
		mEdtCarNum = (MyHintEditText) mLayout.findViewById(R.id.edtCarNum);
		mEdtSuiteName = (MyHintEditText) mLayout.findViewById(R.id.edtSuiteName);
		mEdtSuiteTel = (MyHintEditText) mLayout.findViewById(R.id.edtSuiteTel);
		// The watcher is attached before initData fills the fields, so in add mode resetting the
		// order id text already triggers the first list load.
		mEdtOrderId.addTextChangedListener(mOrderIdTextWatcher);

		// 绑定事件
		mEdtOrderName.setOnClickListener(mClickListener);
		mEdtStartStation.setOnClickListener(mClickListener);
		mEdtEndStation.setOnClickListener(mClickListener);
		mEdtOrderDate.setOnClickListener(mClickListener);
		mEdtOrderTime.setOnClickListener(mClickListener);
		mEdtSuiteName.setOnClickListener(mClickListener);

		// Edit mode locks only the order id and name fields. Detail mode locks every field and
		// makes the car number and suite tel fields visible.
		if (mIsAdd) {
			initData();
		} else if (mIsEdit) {
			mEdtOrderId.setIsDetail(mIsEdit);
			mEdtOrderName.setIsDetail(mIsEdit);
		} else if (mIsDetail) {
			mEdtOrderId.setIsDetail(mIsDetail);
			mEdtOrderName.setIsDetail(mIsDetail);
			mEdtStartStation.setIsDetail(mIsDetail);
			mEdtEndStation.setIsDetail(mIsDetail);
			mEdtOrderDate.setIsDetail(mIsDetail);
			mEdtOrderTime.setIsDetail(mIsDetail);
			mEdtCarNum.setIsDetail(mIsDetail);
			mEdtCarNum.setVisibility(View.VISIBLE);
			mEdtSuiteName.setIsDetail(mIsDetail);
			mEdtSuiteTel.setIsDetail(mIsDetail);
			mEdtSuiteTel.setVisibility(View.VISIBLE);
		}

		// Whatever the mode, the wait panel is hidden and the form body shown once binding is
		// done.
		mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
		mLayout.findViewById(R.id.rlBody).setVisibility(View.VISIBLE);
	}

	public void initData() {
		mEdtOrderId.setText(R.string.lab_empty);
		mEdtOrderName.setText(R.string.lab_empty);
		mEdtStartStation.setText(R.string.lab_empty);
		mEdtEndStation.setText(R.string.lab_empty);
		// The date field is preset to the current time from MyDateTime.getNowLong(false), while
		// the other fields get the lab_empty string.
		mEdtOrderDate
				.setText(MyDateTime.getNowLong(false));
		mEdtOrderTime.setText(R.string.lab_empty);
		mEdtSuiteName.setText(R.string.lab_empty);
		mEdtSuiteTel.setText(R.string.lab_empty);
	}

	/**
	 * Queries the rows for whatever text the order id field holds at that moment. A new adapter is
	 * built on every call, even when the result is null or empty.
	 */
	private void loadListView() {
		// 读取列表
		mListViewData = mOrderObj.getOrderListDetail(mEdtOrderId.getText()
				.toString());
		mListViewAdapter = new OrderSlidingListAdapter(mContext, mListViewData);
		mListView.setAdapter(mListViewAdapter);
		// The handle label is the first row's F_OrderId passed through
		// TextFormat.getOrderSimpleName, with " 行程" appended. When there are no rows, or the
		// result is null, it falls back to the fixed "班次行程" label.
		if (mListViewData != null && mListViewData.size() > 0) {
			mDrawerHandle
			.setText(TextFormat.getOrderSimpleName(mListViewData.get(0)
					.get("F_OrderId")) + " 行程");
		} else {
			mDrawerHandle
			.setText("班次行程");
		}
	}

	/**
	 * 输入文本改变时重载列表
	 */
	private final TextWatcher mOrderIdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only onTextChanged reloads, so the list follows every keystroke or setText on the
			// order id field.
			loadListView();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final SlidingDrawer.OnDrawerOpenListener mDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// INVISIBLE keeps the info panel's layout space while the opened drawer covers it.
			mContent.setVisibility(View.INVISIBLE);

		}
	};

	private final SlidingDrawer.OnDrawerCloseListener mDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			// Returns the list to its first row, flush with the top edge, so the next opening
			// starts from the beginning.
			mListView.setSelectionFromTop(0, 0);
			mContent.setVisibility(View.VISIBLE);
		}
	};
}
