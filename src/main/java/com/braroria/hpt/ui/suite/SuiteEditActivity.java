/*
 * Edits an existing companion's name and phone using the add screen's layout. The record id comes
 * from the "id" intent extra, and initView prefills the fields from mObj.getSuiteDetail. A save
 * tap passes a double-click guard and validate(), then EditTask sends a SuiteInfo carrying
 * mPersonId to mObj.editSuiteInfo in the background. exitView returns RESULT_OK only once some
 * edit has succeeded, otherwise RESULT_CANCELED, with no result data.
 */
package com.braroria.hpt.ui.suite;

import android.app.Activity;
import android.content.Context;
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
import com.braroria.widgets.MyHintEditText;

/**
 * 随车人员编辑
 */
public class SuiteEditActivity extends Activity {

private Button mBack;
private TextView mTitle;
private Button mSave;

private MyHintEditText mEdtName;
private EditText mEdtTel;

private Suite mObj;
/**
 * Stays true after any successful edit, even if a later edit fails.
 */
private boolean mIsResultRefresh=false;
private String mPersonId;
private Context mContext;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_suite_add);

	mObj=new Suite();
	// getExtras() is dereferenced directly, so the intent must carry an "id" extra; the same id
	// later selects which record is saved.
	mPersonId=getIntent().getExtras().getString("id");

	mContext=this;

	initView();
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result=false;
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
	mTitle.setText(R.string.title_activity_suite_edit);
	mSave.setText(R.string.btn_title_save);
	mSave.setOnClickListener(mOnClickListener);

	mEdtName=(MyHintEditText) findViewById(R.id.edtName);
	mEdtTel=(EditText) findViewById(R.id.edtTel);

	// Runs on the UI thread; if no record is returned the fields keep the layout's contents.
	SuiteInfo item=mObj.getSuiteDetail(mPersonId);
	if (item!=null) {
		mEdtName.setText(item.getName());
		mEdtTel.setText(item.getTel());
	}
}

private final View.OnClickListener mOnClickListener=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Taps reported as fast double clicks are dropped so one gesture does not start two
		// EditTasks.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id=v.getId();
			if (id==mBack.getId()) {
				exitView();
			}else if (id==mSave.getId()) {
				if (validate()) {
					new EditTask().execute();
				}
			}
		}
	}
};

private void exitView(){
	setResult(mIsResultRefresh?RESULT_OK:RESULT_CANCELED, null);
	finish();
}

/**
 * Same order as the add screen: name, phone presence, phone format; the first failure is toasted
 * and false returned.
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
 * 编辑
 */
private final class EditTask extends AsyncTask<Void, Void, Void> {

	private MyProgressDlg progress=null;
	private SuiteInfo info=null;
	private boolean resultEdit=false;

	public EditTask() {
		progress=new MyProgressDlg(mContext, "");
	}

	@Override
	protected void onPreExecute() {
		progress.setMessage("正在保存信息...");
		progress.show();

		// Read here on the UI thread, since doInBackground must not touch views.
		String name=mEdtName.getText().toString();
		String tel=mEdtTel.getText().toString();

		info=new SuiteInfo();
		// The id from the intent decides which stored record editSuiteInfo overwrites.
		info.setPersonId(mPersonId);
		info.setName(name);
		info.setTel(tel);
	}

	@Override
	protected Void doInBackground(Void... params) {
		resultEdit=mObj.editSuiteInfo(info);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progress.close();
		progress=null;
		// Fields keep what was typed after a successful edit, so the user can edit again before
		// leaving.
		if (resultEdit) {
			mIsResultRefresh=true;
		}

		// The message from mObj is toasted on success and on failure alike.
		MyMsg.toastS(mObj.getMsg());
		info=null;
	}
}

}
