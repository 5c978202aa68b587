/*
 * Checks that the hour picker screen returns the chosen time as zero-padded "HH:mm" in its date
 * extra on OK, and finishes with RESULT_CANCELED on cancel.
 */
package com.braroria.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TimePicker;

import com.braroria.hpt.common.DateTimeHourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Test
	public void timePickerReturnsHourAndMinuteOrCancels() {
		DateTimeHourActivity picker = Robolectric.buildActivity(DateTimeHourActivity.class).setup().get();
		// The time picker uses the view id datePickerDate in this screen's layout.
		TimePicker time = (TimePicker) picker.findViewById(R.id.datePickerDate);
		time.setCurrentHour(9);
		time.setCurrentMinute(5);
		picker.findViewById(R.id.buttonOK).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Hour 9 and minute 5 are returned padded to two digits each.
		assertEquals("09:05", shadowOf(picker).getResultIntent().getStringExtra("date"));

		DateTimeHourActivity cancelled = Robolectric.buildActivity(DateTimeHourActivity.class).setup().get();
		// Cancel sets no result intent, so only the result code is checked.
		cancelled.findViewById(R.id.buttonCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
