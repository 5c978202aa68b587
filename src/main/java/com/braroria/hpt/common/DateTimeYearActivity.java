/*
 * Shows a date picker. OK returns the chosen date as year-month-day text with hyphens in the
 * "date" extra with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.braroria.hpt.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.braroria.hpt.R;

/**
 * 输入日期
 */
public class DateTimeYearActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle( "选取日期:" );
		setContentView(R.layout.activity_datetime_year);
		
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonCancel://取消
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.buttonOK://确定
			DatePicker dpDatePicker = (DatePicker) findViewById(R.id.datePickerDate);   
			int iYear = dpDatePicker.getYear();   
			// DatePicker months run from 0 to 11, so 1 is added to give 1 to 12.
			int iMonth = dpDatePicker.getMonth()+1;   
			int iDay = dpDatePicker.getDayOfMonth();   
		    // %02d only pads to two digits, so a four-digit year is kept whole. Month 3 and day 7
		    // become "03" and "07", joined to the year with hyphens.
		    String date = String.format("%02d-%02d-%02d", iYear, iMonth ,iDay);
			Intent intent = new Intent();
			intent.putExtra( "date", date);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

}
