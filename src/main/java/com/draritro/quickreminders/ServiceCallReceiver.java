/*
 * Dispatches on the intent action string. Snooze queues a delayed alarm in
 * notificationActionService, Read reuses NotificationDismissedReceiver.markDismissed, and Delete
 * removes the note row, its schedule and its queued alarms.
 */
package com.draritro.quickreminders;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draritro.quickreminders.data.NotesContentProvider;
import com.draritro.quickreminders.data.Schedule;

/**
 * The Snooze, Read and Delete actions of a note's notification. Each one removes the
 * notification first.
 */
public class ServiceCallReceiver extends BroadcastReceiver {

	/** How long a snoozed note waits before it is shown again. */
	static final long SNOOZE_DELAY = 10 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		int noteId = intent.getIntExtra("noteid", 0);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted under the note id, so this removes that one note's
		// notification.
		notificationManager.cancel(noteId);

		switch (intent.getAction()) {
		case "action_snooze":
			// 10 * 60 * 1000 = 600000 ms, so the note comes back ten minutes from now; snoozing
			// again replaces the earlier alarm, since there is one pending alarm per note and
			// action.
			notificationActionService.scheduleAction(context, noteId,
					System.currentTimeMillis() + SNOOZE_DELAY, "action_execute_snooze");
			break;
		case "action_dismiss":
			NotificationDismissedReceiver.markDismissed(context, noteId);
			break;
		case "action_delete":
			context.getContentResolver().delete(
					Uri.parse(NotesContentProvider.CONTENT_URI + "/" + noteId), null, null);
			// Schedule.getByNoteId returns the lowest-id schedule of the note, so only that one is
			// deleted.
			Schedule schedule = Schedule.getByNoteId(noteId);
			if (schedule != null) {
				Schedule.delete(schedule.getId());
			}
			// Clears both the snooze alarm and the next-schedule alarm of the note.
			notificationActionService.cancelActions(context, noteId);
			Utils.showToast(context.getString(R.string.txt_note_deleted), context);
			break;
		}
	}
}
