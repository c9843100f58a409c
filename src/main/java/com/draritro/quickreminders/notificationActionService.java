package com.draritro.quickreminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draritro.quickreminders.data.Reminder;

/**
 * Queues a note's scheduled and snoozed actions as alarms, and posts the note when one arrives.
 * There is one pending alarm per note and action, so queueing again replaces it.
 */
public class notificationActionService extends Service {

	private static final String[] ACTIONS = { "action_execute_snooze",
			"action_execute_snooze_next_schedule" };

	private static PendingIntent createActionIntent(Context context, int noteId, String action) {
		Intent intent = new Intent(context, notificationActionService.class);
		intent.setAction(action);
		intent.putExtra("noteid", noteId);
		return PendingIntent.getService(context, noteId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void scheduleAction(Context context, int noteId, long when, String action) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, when,
				createActionIntent(context, noteId, action));
	}

	public static void cancelActions(Context context, int noteId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String action : ACTIONS) {
			alarmManager.cancel(createActionIntent(context, noteId, action));
		}
	}

	/**
	 * Posts the note unless it was deleted, then queues the next alarms of every schedule.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Reminder reminder = Reminder.load(intent.getIntExtra("noteid", 0));
		if (reminder != null) {
			NoteEditorFragment.showNotification(this, reminder);
		}
		NoteEditorFragment.scheduleAllNotes();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
