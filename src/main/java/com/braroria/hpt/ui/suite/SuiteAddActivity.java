/*
 * Lets the user enter a companion's name and phone number and save them, possibly several in one
 * visit. A save tap passes a fast-double-click guard and validate(), then AddTask builds a
 * SuiteInfo on the UI thread, calls mObj.addSuiteInfo in the background and, on success, clears
 * both fields and bumps mAddCount. exitView, reached from the back button or the hardware back
 * key, returns mAddCount under the "rownum" extra and reports RESULT_OK only once at least one
 * save has succeeded.
 */
package com.braroria.hpt.ui.suite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Suite;
import com.braroria.hpt.model.SuiteInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;

/**
 * 随车人员添加
 */
public class SuiteAddActivity extends Activity {

private Button mBack;
private TextView mTitle;
private Button mSave;

private EditText mEdtName;
private EditText mEdtTel;

private Suite mObj;
/**
 * Set on the first successful save and never cleared, so the caller is told to refresh even if
 * later saves fail.
 */
private boolean mIsResultRefresh=false;
/**
 * Counts successful saves over this screen's life; for example two successes and one failure
 * return 2 as rownum.
 */
private int mAddCount=0;
private Context mContext;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_suite_add);

	mObj=new Suite();

	mContext=this;
	initView();
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result=false;
	// The back key is consumed here so the screen always closes through exitView, which sets the
	// result before finishing.
	if (keyCode==KeyEvent.KEYCODE_BACK) {
		exitView();
		result=true;
	}else{
		result=super.onKeyUp(keyCode, event);
	}
	return result;
}

private void initView(){
	mBack=(Button) findViewById(R.id.btnBack);
	mTitle=(TextView) findViewById(R.id.tvTitle); 
	mSave=(Button) findViewById(R.id.btnMore);

	mBack.setOnClickListener(mOnClickListener);
	mTitle.setText(R.string.title_activity_suite_add);
	mSave.setText(R.string.btn_title_save);
	mSave.setOnClickListener(mOnClickListener);

	mEdtName=(EditText) findViewById(R.id.edtName);
	mEdtTel=(EditText) findViewById(R.id.edtTel);
}

private final View.OnClickListener mOnClickListener=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Taps that MyClickUtils reports as fast double clicks are ignored, which keeps a quick
		// second tap from starting a second save.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id=v.getId();
			if (id==mBack.getId()) {
				exitView();
			}else if (id==mSave.getId()) {
				if (validate()) {
					new AddTask().execute();
				}
			}
		}
	}
};

private void exitView(){
	Intent intent=new Intent();
	intent.putExtra("rownum", mAddCount);
	// setResult has to run before finish for the caller to receive this result.
	setResult(mIsResultRefresh?RESULT_OK:RESULT_CANCELED, intent);

	finish();
}

/**
 * Checks name, then phone presence, then phone format, and stops at the first failure so only one
 * toast appears; true only when all three pass.
 */
private boolean validate(){
	boolean result=true;
	String err="";

	if (MyText.strIsNullOrEmpty(mEdtName.getText().toString())) {
		result=false;
		err="请填写随车人员姓名";
	}else if (MyText.strIsNullOrEmpty(mEdtTel.getText().toString())) {
		result=false;
		err="请填写随车人员联系电话";
	}else if (!MyText.isPhonecode(mEdtTel.getText().toString())) {
		result=false;
		err="联系电话格式不正确";
	}

	if (!result) {
		MyMsg.toastS(err);
	}

	return result;
}

/**
 * 添加
 */
private final class AddTask extends AsyncTask<Void, Void, Void> {

	private MyProgressDlg progress=null;
	private SuiteInfo info=null;
	private boolean resultAdd=false;

	public AddTask() {
		progress=new MyProgressDlg(mContext, "");
	}

	@Override
	protected void onPreExecute() {
		progress.setMessage("正在保存信息...");
		progress.show();

		// Views are read here because onPreExecute runs on the UI thread, while doInBackground
		// must not touch them.
		String name=mEdtName.getText().toString();
		String tel=mEdtTel.getText().toString();

		info=new SuiteInfo();
		info.setPersonId(mObj.getSuiteId());
		info.setName(name);
		info.setTel(tel);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread; the outcome is kept in resultAdd for onPostExecute to act on.
		resultAdd=mObj.addSuiteInfo(info);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progress.close();
		progress=null;
		if (resultAdd) {
			mIsResultRefresh=true;

			mAddCount++;

			// Clearing both fields lets the user enter the next companion straight away.
			mEdtName.setText(R.string.lab_empty);
			mEdtTel.setText(R.string.lab_empty);
		}

		// The message from mObj is toasted whether the save succeeded or failed.
		MyMsg.toastS(mObj.getMsg());
		info=null;
	}
}

}
