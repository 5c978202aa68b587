/*
 * A drop-down menu window holding query, batch-upload and add buttons, which all report to one
 * click listener supplied by the caller. setView must be called before showPopupMenu, because it
 * inflates the content, applies the window settings and records the anchor the menu drops below.
 * The MENU key, caught by the content view's key listener, closes the menu while it is open.
 */
package com.braroria.hpt.ui.order;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.braroria.hpt.R;

/**
 * PopupMenu弹出菜单类
 */
public class OrderPopupMenu extends PopupWindow {
	private Context mContext; // 上下文对象
	private View mAnchorView;
	/**
	 * These are filled only by setView and stay null before it; callers can compare a clicked view
	 * against them.
	 */
	public Button mQuery, mBatchUpload, mAdd;
	public View.OnClickListener mClickListener;

	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (isShowing()) {
					hidePopupMenu();
				}
			}
			// Only MENU is consumed; it closes the menu when it is showing. Other keys go on.
			return keyCode == KeyEvent.KEYCODE_MENU;
		}
	};

	public OrderPopupMenu(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 设置OnClickListener及配置参数
	 */
	public void setView(View view, View.OnClickListener clickListener) {
		// 记录弹出菜单的锚点控件
		mAnchorView = view;
		// 解析菜单配置
		View menu = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_order_popup_menu, null);
		// The content is made focusable in touch mode so that it can receive key events and the
		// MENU listener fires.
		menu.setFocusableInTouchMode(true);
		menu.setOnKeyListener(mKeyListener);
		setContentView(menu);
		// 设置弹出窗体的宽度
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置可获取焦点
		setFocusable(true);
		// 设置点击menu以外其他地方以及返回键退出
		setOutsideTouchable(true);
		// 为了解决setOutsideTouchable不起作用增加以下1条配置
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		setAnimationStyle(R.style.PopupMenuAnimation);
		// 设置OnClickListener
		mClickListener = clickListener;
		// 声明控件
		mQuery = (Button) menu.findViewById(R.id.btnQuery);
		mBatchUpload = (Button) menu.findViewById(R.id.btnBatchUpload);
		mAdd = (Button) menu.findViewById(R.id.btnAdd);
		// 添加OnClickListener事件
		mQuery.setOnClickListener(mClickListener);
		mBatchUpload.setOnClickListener(mClickListener);
		mAdd.setOnClickListener(mClickListener);
	}

	/**
	 * 显示PopupMenu弹出菜单
	 */
	public void showPopupMenu() {
		// Zero offsets place the menu directly below the anchor, aligned to its left edge.
		showAsDropDown(mAnchorView, 0, 0);
	}

	/**
	 * 隐藏PopupMenu弹出菜单
	 */
	public void hidePopupMenu() {
		// Does nothing when the menu is already hidden.
		if (isShowing()) {
			dismiss();
		}
	}
}
