/*
 * Shows one companion's name and phone as read-only fields, reusing the add screen's layout. The
 * record id arrives as the "id" intent extra, initView loads it through mObj.getSuiteDetail into
 * the two MyHintEditText fields and hides the save button. Leaving by the back button or back key
 * always returns RESULT_OK with no data.
 */
package com.braroria.hpt.ui.suite;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Suite;
import com.braroria.hpt.model.SuiteInfo;
import com.braroria.widgets.MyHintEditText;

/**
 * 随车人员详情
 */
public class SuiteDetailActivity extends Activity {

private Button mBack;
private TextView mTitle;
private Button mSave;

private MyHintEditText mEdtName;
private MyHintEditText mEdtTel;

private Suite mObj;
private String mPersonId;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_suite_add);

	mObj=new Suite();
	// getExtras() is dereferenced without a check, so the launching intent must carry extras with
	// an "id" entry.
	mPersonId=getIntent().getExtras().getString("id");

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
	mTitle.setText(R.string.title_activity_suite_detail);
	mSave.setVisibility(View.GONE);

	mEdtName=(MyHintEditText) findViewById(R.id.edtName);
	mEdtTel=(MyHintEditText) findViewById(R.id.edtTel);
	mEdtName.setIsDetail(true);
	mEdtTel.setIsDetail(true);

	// The lookup runs on the UI thread inside onCreate; a null result leaves both fields as the
	// layout defines them.
	SuiteInfo item=mObj.getSuiteDetail(mPersonId);
	if (item!=null) {
		mEdtName.setText(item.getName());
		mEdtTel.setText(item.getTel());
	}
}

private final View.OnClickListener mOnClickListener=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==mBack.getId()) {
			exitView();
		}
	}
};

private void exitView(){
	// RESULT_OK is returned even though nothing here can change the record.
	setResult(RESULT_OK, null);
	finish();
}

}
