/*
 * Tests the schedule dialog and alarm queueing against a fixed clock set to NOW before every test.
 * Schedules are saved either through the dialog or by inserting rows and calling the scheduling
 * methods directly. Each test then compares one note's sorted alarm times with times built from
 * NOW by at and on. The dialog tests cover saving before and after the note exists, reopening and
 * replacing a schedule, and delivery followed by deletion. The direct tests walk through the
 * repeat types.
 */
package com.draritro.quickreminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.draritro.quickreminders.data.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The app's clock stands at NOW, 10:00 on 10 March 2027. */
@Config(instrumentedPackages = "com.draritro.quickreminders")
public class ScheduleTest extends EditorTestCase {

	private static final Calendar NOW = new GregorianCalendar(2027, Calendar.MARCH, 10, 10, 0);

	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(NOW.getTimeInMillis());
	}

	/** NOW moved by amount of field, at the given time of day. */
	private static long at(int field, int amount, int hour, int minute) {
		// Cloning keeps NOW fixed for later calls. For example, at(Calendar.DATE, 1, 11, 30) gives
		// 11:30 on 11 March 2027, and seconds stay zero because NOW has none.
		Calendar time = (Calendar) NOW.clone();
		time.add(field, amount);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time.getTimeInMillis();
	}

	private static long on(int year, int month, int day) {
		// The hour is fixed at 09:00, matching the hour the recurring tests pass along with these
		// dates.
		return new GregorianCalendar(year, month, day, 9, 0).getTimeInMillis();
	}

	private List<Long> triggers(int noteId) {
		List<Long> triggers = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms()) {
			// Alarms for other notes are skipped by reading the noteid extra of each alarm's saved
			// intent, with 0 used when the extra is missing.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("noteid", 0) == noteId) {
				triggers.add(alarm.triggerAtTime);
			}
		}
		// Sorting makes the comparison independent of the order in which alarms were queued.
		java.util.Collections.sort(triggers);
		return triggers;
	}

	private AlertDialog openSchedule() {
		click(R.id.viewSchedule);
		// The dialog fragment is found by the tag equal to its class name.
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager()
				.findFragmentByTag(ScheduleDialogFragment.class.getName())).getDialog();
	}

	/** Picks today at hour:minute with the repeat row (once, daily, monthly, yearly) and saves. */
	private void save(AlertDialog dialog, int hour, int minute, int repeatRow) {
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2027, Calendar.MARCH, 10);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(minute);
		((Spinner) dialog.findViewById(R.id.spinRepeat)).setSelection(repeatRow);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the save finish before the test looks at
		// schedules or alarms.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleOnASavedNoteQueuesItsAlarm() {
		int noteId = notifyNote("Milk", "Buy milk");
		save(openSchedule(), 11, 30, 0);

		// Row 0 stores repeat type 0 and queues a single alarm today at 11:30.
		assertEquals(0, Schedule.getByNoteId(noteId).getRepeatType());
		assertEquals(asList(at(Calendar.DATE, 0, 11, 30)), triggers(noteId));
	}

	@Test
	public void scheduleBeforeSavingIsLinkedByNotifyWhichPostsNothing() {
		// The schedule is saved while no note exists yet; notifyNote then links it and, with a
		// schedule pending, posts nothing.
		save(openSchedule(), 11, 30, 1);
		int noteId = notifyNote("Milk", "Buy milk");

		assertNotNull(Schedule.getByNoteId(noteId));
		assertNull(posted(noteId));
		assertEquals(asList(at(Calendar.DATE, 0, 11, 30), at(Calendar.DATE, 1, 11, 30)), triggers(noteId));
	}

	@Test
	public void reopenedScheduleShowsItsValuesAndReplacesItsAlarms() {
		int noteId = notifyNote("Milk", "Buy milk");
		save(openSchedule(), 11, 30, 1);
		AlertDialog dialog = openSchedule();
		assertEquals(11, (int) ((TimePicker) dialog.findViewById(R.id.timePicker)).getCurrentHour());
		assertEquals(30, (int) ((TimePicker) dialog.findViewById(R.id.timePicker)).getCurrentMinute());
		assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinRepeat)).getSelectedItemPosition());

		// Saving once at 12:00 leaves only one trigger, so the earlier daily pair was replaced
		// rather than added to.
		save(dialog, 12, 0, 0);
		assertEquals(asList(at(Calendar.DATE, 0, 12, 0)), triggers(noteId));
	}

	@Test
	public void alarmPostsTheNoteAndDeleteCancelsIt() {
		int noteId = notifyNote("Milk", "Buy milk");
		save(openSchedule(), 11, 30, 0);
		// Clearing the notification from notifyNote means the later check only sees what the alarm
		// posts.
		notificationManager.cancelAll();
		ScheduledAlarm alarm = alarms().get(0);
		deliver(alarm.operation);
		assertEquals("Milk", posted(noteId).extras.getString("android.title"));

		click(R.id.btnDelete);
		assertEquals(0, alarms().size());
		assertNull(Schedule.getByNoteId(noteId));
		// Delivering the old operation after deletion posts nothing, while a new note still posts
		// normally.
		deliver(alarm.operation);
		assertNull(posted(noteId));
		assertNotNull(posted(notifyNote("Bread", "Buy bread")));
	}

	private List<Long> queue(int noteId, long start, int hour, int minute, int repeatType) {
		ContentValues values = new ContentValues();
		values.put("noteid", noteId);
		values.put("starttime", start);
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("repeattype", repeatType);
		// The inserted row is read back by its returned id before being queued, so the test goes
		// through the stored values.
		NoteEditorFragment.scheduleRecurringReminder(context, Schedule.get(Schedule.insert(values)));
		return triggers(noteId);
	}

	@Test
	public void recurringRemindersFollowTheirRepeatType() {
		long now = NOW.getTimeInMillis();
		assertEquals(asList(now), queue(1, now, 10, 0, 0));
		// A one-off time of 11:00 yesterday lies in the past and queues nothing, while one at
		// exactly NOW is still queued.
		assertEquals(asList(), queue(2, at(Calendar.DATE, -1, 11, 0), 11, 0, 0));
		// With repeat type 1, 09:30 has already passed at 10:00, so the only trigger is
		// tomorrow's; type 2 at 11:00 gives both today's and tomorrow's.
		assertEquals(asList(at(Calendar.DATE, 1, 9, 30)), queue(3, 0, 9, 30, 1));
		assertEquals(asList(at(Calendar.DATE, 0, 11, 0), at(Calendar.DATE, 1, 11, 0)), queue(4, 0, 11, 0, 2));
		// Monthly keeps the start date's day and yearly its day and month.
		assertEquals(asList(on(2027, Calendar.MARCH, 15), on(2027, Calendar.APRIL, 15)), queue(5, on(2027, Calendar.JANUARY, 15), 9, 0, 3));
		// Yearly from 20 June 2026 skips the past date and yields the next two, 2027 and 2028.
		assertEquals(asList(on(2027, Calendar.JUNE, 20), on(2028, Calendar.JUNE, 20)), queue(6, on(2026, Calendar.JUNE, 20), 9, 0, 4));
		// Unknown repeat type 9 queues nothing.
		assertEquals(asList(), queue(7, now, 11, 0, 9));
	}

	@Test
	public void scheduleAllNotesSkipsSchedulesWithoutANote() {
		int noteId = notifyNote("Milk", "Buy milk");
		ContentValues values = new ContentValues();
		values.put("noteid", noteId);
		values.put("hour", 11);
		values.put("repeattype", 1);
		Schedule.insert(values);
		// The same values are reused with a noteid that has no note, so this second schedule
		// should be skipped.
		values.put("noteid", noteId + 1);
		Schedule.insert(values);

		NoteEditorFragment.scheduleAllNotes();
		// The real note gets two triggers from its repeat type 1 schedule, and the orphan gets
		// none.
		assertEquals(2, triggers(noteId).size());
		assertEquals(0, triggers(noteId + 1).size());
	}
}
