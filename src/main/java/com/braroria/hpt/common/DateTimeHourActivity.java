/*
 * Shows a time picker. OK returns the chosen hour and minute as zero-padded "HH:mm" text in the
 * "date" extra with RESULT_OK, and Cancel returns RESULT_CANCELED with no data.
 */
package com.braroria.hpt.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.braroria.hpt.R;

/**
 * 选取时间
 */
public class DateTimeHourActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle( "选取时间:" );
		setContentView(R.layout.activity_datetime_hour);
		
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
			TimePicker dpTimePicker = (TimePicker) findViewById(R.id.datePickerDate);   
			int iHour = dpTimePicker.getCurrentHour();
			int iMinute = dpTimePicker.getCurrentMinute();
		    // %02d pads single digits: hour 9 and minute 5 become "09:05". Hours come from the
		    // picker's 0 to 23 range.
		    String date = String.format("%02d:%02d", iHour, iMinute);	
			Intent intent = new Intent();
			intent.putExtra( "date", date);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

}
