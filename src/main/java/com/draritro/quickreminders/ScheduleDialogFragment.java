package com.draritro.quickreminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.draritro.quickreminders.data.Schedule;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Picks a note's date, time and repeat, saves them as its schedule and hands the schedule id
 * back to the target fragment as the extra "SCHEDULE_ID".
 */
public class ScheduleDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	// The repeat types of the spinner's rows: once, daily, monthly, yearly.
	private static final int[] REPEAT_TYPES = { 0, 1, 3, 4 };

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Spinner repeatSpinner;
	private Schedule schedule;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.schedule_dialog, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		repeatSpinner = (Spinner) view.findViewById(R.id.spinRepeat);

		// A new schedule starts today; a stored one shows its values.
		Calendar start = Calendar.getInstance();
		schedule = Schedule.get(getArguments().getInt("SCHEDULE_ID"));
		if (schedule != null) {
			start.setTimeInMillis(schedule.getStartTime());
			timePicker.setCurrentHour(schedule.getHour());
			timePicker.setCurrentMinute(schedule.getMinute());
			repeatSpinner.setSelection(Arrays.binarySearch(REPEAT_TYPES, schedule.getRepeatType()));
		}
		datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH));

		return new AlertDialog.Builder(getActivity()).setView(view)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int noteId = getArguments().getInt("NOTE_ID");
		Calendar start = Calendar.getInstance();
		start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);

		ContentValues values = new ContentValues();
		values.put("noteid", noteId);
		values.put("starttime", start.getTimeInMillis());
		values.put("hour", timePicker.getCurrentHour());
		values.put("minute", timePicker.getCurrentMinute());
		values.put("repeattype", REPEAT_TYPES[repeatSpinner.getSelectedItemPosition()]);

		int scheduleId;
		if (schedule != null) {
			scheduleId = schedule.getId();
			Schedule.update(values, scheduleId);
			// The alarms of the old values go; the target schedules the new ones.
			notificationActionService.cancelActions(getActivity(), noteId);
		} else {
			scheduleId = Schedule.insert(values);
		}

		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
				new Intent().putExtra("SCHEDULE_ID", scheduleId));
	}
}
