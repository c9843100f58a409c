/*
 * Checks what each control on a posted note's notification does. It fires the control's
 * PendingIntent under Robolectric, then asserts on whether the note is still posted, on its stored
 * row, on its schedule and on the queued alarms. Before each test, postNote notifies a fresh note
 * and keeps its id and notification in the fields that every test reads. The actions are reached
 * by index: 0 snoozes, 1 marks the note read and 2 deletes it.
 */
package com.draritro.quickreminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.os.Looper;

import com.draritro.quickreminders.data.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationActionsTest extends EditorTestCase {

	private int noteId;
	private Notification notification;

	@Before
	public void postNote() {
		noteId = notifyNote("Milk", "Buy milk");
		notification = posted(noteId);
	}

	/**
	 * Sending only queues the receiver's work on the main looper, so idling the looper is needed
	 * before any assertion can see the effects.
	 */
	private void send(PendingIntent intent) throws Exception {
		intent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void snoozeHidesTheNoteAndShowsItAgainLater() throws Exception {
		// The time is taken before sending, so it gives a lower bound for the alarm even if the
		// receiver runs a little later.
		long sent = System.currentTimeMillis();
		send(notification.actions[0].actionIntent);
		assertNull(posted(noteId));

		ScheduledAlarm alarm = alarms().get(0);
		// The snooze leaves exactly one alarm, and delivering it reposts the same note id.
		assertEquals(1, alarms().size());
		assertTrue(alarm.triggerAtTime >= sent + ServiceCallReceiver.SNOOZE_DELAY);
		deliver(alarm.operation);
		assertNotNull(posted(noteId));
	}

	@Test
	public void readHidesTheNoteAndKeepsIt() throws Exception {
		send(notification.actions[1].actionIntent);
		assertNull(posted(noteId));
		// Column 0 of the note's row holds its state, which the read action sets to dismissed
		// without removing the row.
		assertEquals("dismissed", row(noteId).getString(0));
	}

	@Test
	public void deleteRemovesTheNoteItsScheduleAndAlarms() throws Exception {
		ContentValues values = new ContentValues();
		values.put("noteid", noteId);
		values.put("repeattype", 4);
		// With repeat type 4, a start of 31 December this year at 23:59 is expected to queue two
		// alarms: this year's and next year's.
		values.put("starttime", new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.DECEMBER, 31).getTimeInMillis());
		values.put("hour", 23);
		values.put("minute", 59);
		Schedule.insert(values);
		NoteEditorFragment.scheduleAllNotes();
		assertEquals(2, alarms().size());

		send(notification.actions[2].actionIntent);
		assertNull(posted(noteId));
		assertNull(row(noteId));
		assertNull(Schedule.getByNoteId(noteId));
		// Delete cancels both alarms queued above and confirms with a toast.
		assertEquals(0, alarms().size());
		assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipedNotificationMarksTheNoteDismissed() throws Exception {
		// The swipe-away intent records the same dismissed state as the read action.
		send(notification.deleteIntent);
		assertEquals("dismissed", row(noteId).getString(0));
	}
}
