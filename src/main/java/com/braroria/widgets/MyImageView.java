package com.braroria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 首页图标: an ImageView whose click hands the view itself to the given listener.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 单击事件, the listener gets this view, so it can compare getId().
	 */
	public void setOnClickIntent(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
