/*
 * Tracks a pull in mStartY and mState: onTouchEvent moves mState through PULL and RELEASE to
 * REFRESHING. From REFRESHING, only onRefreshComplete returns it to DONE, while a pull that is
 * retracted or released short returns it directly. The header's top padding sets how much of it
 * shows: minus its height hides it, zero shows it whole, and during a pull it follows a third of
 * the finger's travel. setAdapter(adapter, handler) and setonRefreshListener must run before a
 * footer click, a released pull or bindList, since those use mHandler and mListener without null
 * checks.
 */
package com.braroria.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.hpt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: a ListView with one pull-to-refresh header row (list_refresh_head) and a
 * "load more" footer (list_refresh_loadmore). Pulling the header down past its height and
 * letting go calls onRefresh, the footer button calls onLoadMore. bindList posts the reload to
 * the handler given to setAdapter, which calls onBindList.
 */
public class MyListView extends ListView {
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTips, mLastUpdated;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * -1 means no pull is being tracked; any value >= 0 is the y where the current pull started.
	 */
	private float mStartY = -1;

	private Handler mHandler;
	private OnUpdateListListener mListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.list_refresh_head, null);
		mArrow = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.progressBar);
		mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdated = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured with UNSPECIFIED specs, once, to get
		// its natural height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// A top padding of minus the header height pushes its content out of view.
		setHeadPadding(-mHeadHeight);
		// 头部不可选, so it takes no clicks or context menu but still holds position 0
		addHeaderView(mHeadView, null, false);

		View footView = inflater.inflate(R.layout.list_refresh_loadmore, null);
		footView.findViewById(R.id.loadMoreButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onLoadMore();
			}
		});
		addFooterView(footView, null, false);
	}

	/**
	 * Only this overload stores the handler, so an adapter set through the plain setAdapter leaves
	 * mHandler null for bindList.
	 */
	public void setAdapter(BaseAdapter adapter, Handler handler) {
		mHandler = handler;
		super.setAdapter(adapter);
	}

	public void setonRefreshListener(OnUpdateListListener listener) {
		mListener = listener;
	}

	/**
	 * 绑定数据: the bundle holds the ints "operFlag" and "rownum".
	 */
	public void bindList(Bundle data) {
		final int operFlag = data.getInt("operFlag");
		final int rownum = data.getInt("rownum");
		// onBindList runs later on the handler's thread, not inside bindList.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onBindList(operFlag, rownum);
			}
		});
	}

	/** 显示进度条 (in the header row) */
	public void startProgressDialog() {
		mArrow.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		setHeadPadding(0);
	}

	/** 关闭进度条 */
	public void finishProgressDialog() {
		mProgressBar.setVisibility(View.GONE);
		mArrow.setVisibility(View.VISIBLE);
		setHeadPadding(-mHeadHeight);
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		// Changes only the state, tip and time text; the header padding is not touched here.
		setState(DONE);
		mLastUpdated.setText(getContext().getString(R.string.lab_refresh_last)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only while the header's row, position 0, is the first one visible.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top during a move, the pull starts from that point.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// For example, with an 80 px header, a 300 px drag gives dy 100, padding 20 and
				// RELEASE; a 60 px drag gives dy 20, padding -60 and PULL.
				int dy = (int) (ev.getY() - mStartY) / RATIO;
				if (dy > 0) {
					setHeadPadding(dy - mHeadHeight);
					setState(dy >= mHeadHeight ? RELEASE : PULL);
				} else if (mState != DONE) {
					setHeadPadding(-mHeadHeight);
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the padding is left as it is, so the header stays visible while
			// REFRESHING until finishProgressDialog or another padding change hides it.
			if (mState == RELEASE) {
				// 松开刷新
				setState(REFRESHING);
				mListener.onRefresh();
			} else if (mState == PULL) {
				setHeadPadding(-mHeadHeight);
				setState(DONE);
			}
			mStartY = -1;
			break;
		}
		// Every event also reaches ListView, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * DONE and PULL share the default branch; REFRESHING keeps the arrow's current rotation.
	 */
	private void setState(int state) {
		mState = state;
		switch (state) {
		case RELEASE:
			mTips.setText("松开刷新");
			mArrow.setRotation(180);
			break;
		case REFRESHING:
			mTips.setText("正在刷新...");
			break;
		default:
			mTips.setText(R.string.lab_refresh_down);
			mArrow.setRotation(0);
			break;
		}
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	/**
	 * 列表刷新监听: onRefresh on a pull-down, onLoadMore from the footer button, onBindList when a
	 * bindList request runs.
	 */
	public interface OnUpdateListListener {
		public void onRefresh();

		public void onLoadMore();

		public void onBindList(int operFlag, int rownum);
	}
}
