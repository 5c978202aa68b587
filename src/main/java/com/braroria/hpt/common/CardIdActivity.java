/*
 * Provides an on-screen keypad for entering an identity card number, returned to the calling
 * activity as a result. The caller passes the starting text in the "cardid" extra. Digit and X
 * keys append characters, Del removes the last one, and a long press on Del clears the field. OK
 * validates the text with MyIDCard.check in a mode read from the "cardid_validate" preference.
 * Only if the check passes does it return the number in "cardid" with RESULT_OK. Cancel and Back
 * report RESULT_CANCELED.
 */
package com.braroria.hpt.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.braroria.hpt.R;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MySharedPreferences;

/**
 * 输入身份证页面
 */
public class CardIdActivity extends Activity{
	
	/**
	 * Set once in initView; both listeners read and edit it, so initView must run before any key
	 * is pressed.
	 */
	private EditText mCardId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardid);
		setTitle("请输入证件号码:");

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Only records the cancelled result; the call to super then performs the default Back
			// handling.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		mCardId = (EditText) findViewById(R.id.editTextCardId);
		Intent intent = getIntent();
		// Precondition: the launching Intent must carry extras, with the starting number under
		// "cardid".
		Bundle bundle = intent.getExtras();
		mCardId.setText(bundle.getString("cardid"));

		findViewById(R.id.buttonNum0).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum1).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum2).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum3).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum4).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum5).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum6).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum7).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum8).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonNum9).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonX).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonCancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonDel).setOnClickListener(mOnClickListener);
		findViewById(R.id.buttonOK).setOnClickListener(mOnClickListener);
		// Del has both a click and a long-click listener. A click removes one character, and a
		// long press clears the field.
		findViewById(R.id.buttonDel).setOnLongClickListener(mLongClickListener);
	}

	/**
	 * 按钮的点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.buttonNum0://0
					mCardId.getText().append("0");
					break;
				case R.id.buttonNum1://1
					mCardId.getText().append("1");
					break;
				case R.id.buttonNum2://2
					mCardId.getText().append("2");
					break;
				case R.id.buttonNum3://3
					mCardId.getText().append("3");
					break;
				case R.id.buttonNum4://4
					mCardId.getText().append("4");
					break;
				case R.id.buttonNum5://5
					mCardId.getText().append("5");
					break;
				case R.id.buttonNum6://6
					mCardId.getText().append("6");
					break;
				case R.id.buttonNum7://7
					mCardId.getText().append("7");
					break;
				case R.id.buttonNum8://8
					mCardId.getText().append("8");
					break;
				case R.id.buttonNum9://9
					mCardId.getText().append("9");
					break;
				case R.id.buttonX://X
					mCardId.getText().append("X");
					break;
				case R.id.buttonDel://Del
					// The trimmed length is used as the end position. For example, "12345" gives
					// pos 5, and delete(4,5) removes the "5". An empty field gives 0, so nothing
					// is deleted.
					int pos = mCardId.getText().toString().trim().length();
					if(pos>0){
						mCardId.getText().delete(pos-1, pos);
					}
					break;
				case R.id.buttonCancel://取消
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.buttonOK://确定
					// The preference "cardid_validate" must hold integer text, or parseInt throws.
					// When the check fails, a toast is shown and the page stays open with the text
					// kept for correction.
					if(!MyIDCard.check(mCardId.getText().toString().trim(), Integer.parseInt(MySharedPreferences.getString("cardid_validate")))){
						MyMsg.toastS("身份证号码有误,请检查");
						break;
					}
					Intent intent = new Intent();
					intent.putExtra( "cardid", mCardId.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
	};

	/**
	 * 长按监听
	 */
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch(v.getId()){
				case R.id.buttonDel://全清
					mCardId.setText("");
					break;
			}
			// Returning true consumes the long press.
			return true;
		}
	};

}
