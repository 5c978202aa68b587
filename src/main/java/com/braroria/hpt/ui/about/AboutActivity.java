/*
 * Shows the about screen with the version and HTML contact details, and returns RESULT_OK when
 * closed by the back key or the back label. The contact text is built as HTML and then rewritten
 * span by span so that each link stays clickable and is drawn in the app's green colour.
 */
package com.braroria.hpt.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyApp;

public class AboutActivity extends Activity {
	private TextView mBack;
	private TextView mMsg;
	private TextView mTextViewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initView();
		initData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handling the back key on release and returning true keeps the default handling from
		// finishing the activity without first setting the result.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			exitView();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initView() {
		mMsg = (TextView) findViewById(R.id.tvMsg);
		mBack = (TextView) findViewById(R.id.tvBack);
		mTextViewVersion = (TextView) findViewById(R.id.textViewVersion);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitView();
			}
		});
	}

	private void exitView() {
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	private void initData() {
		String msg = "";
		// 联系方式
		msg += "官方网站：<a href=\"http://www.vendor.example\""
				+ "><font color='green'>www.vendor.example</font></a>";
		msg += "<br/>客服热线：<font color='green'>400-000-0000</font>";
		msg += "<br/>传真号码：<font color='green'>0000-0000000</font>";
		mMsg.setText(Html.fromHtml(msg));
		mTextViewVersion.setText(this.getString(R.string.msg_about_title)
				+ MyApp.getVersion());
		// 这句话必须加上，否则不能打开链接
		mMsg.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = mMsg.getText();
		// Once a movement method is set the TextView normally holds Spannable text, so this branch
		// runs; otherwise the plain HTML spans are kept.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) mMsg.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The copy keeps the existing spans, and the new ones go on the same start and end
			// offsets read from the original text.
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			// 为每个链接重新设置链接和颜色
			for (URLSpan urlSpan : urls) {
				URLSpan myURLSpan = new URLSpan(urlSpan.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The colour comes from a resource, replacing the green set by the font tag, and
				// spans exactly the link text.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.green)), sp.getSpanStart(urlSpan),
								sp.getSpanEnd(urlSpan),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Replacing the text keeps the link movement method, so the rebuilt links can still be
			// tapped.
			mMsg.setText(style);
		}
	}
}
