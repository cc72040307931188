/*
 * Checks that DateTimePickDialogUtil opens an AlertDialog whose date and time pickers start at the
 * value parsed from its initial text. It also checks that the positive button writes the chosen
 * value, in the same yyyy-MM-dd HH:mm form, into both TextViews. The dialog comes from
 * ShadowDialog.getLatestDialog, and its pickers are found by id.
 */
package com.ellatro.esign.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellatro.esign.R;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickDialogUtilTest {

	/**
	 * Only the deprecated TimePicker getters and setters for hour and minute need this
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void startsFromTheGivenTextAndWritesTheChosenDateAndTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView date = new TextView(activity);
		TextView time = new TextView(activity);
		new DateTimePickDialogUtil(activity, "2024-05-06 09:05").dateTimePicKDialog(date, time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datepicker);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timepicker);
		assertEquals(2024, datePicker.getYear());
		// DatePicker months count from 0, so May reads back as 4, and month 0 below is January.
		assertEquals(4, datePicker.getMonth());
		assertEquals(6, datePicker.getDayOfMonth());
		assertEquals(9, (int) timePicker.getCurrentHour());
		assertEquals(5, (int) timePicker.getCurrentMinute());

		datePicker.updateDate(2025, 0, 31);
		timePicker.setCurrentHour(18);
		timePicker.setCurrentMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2025-01-31 18:30", date.getText().toString());
		assertEquals("2025-01-31 18:30", time.getText().toString());
	}
}
