package com.draritro.quickreminders;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.draritro.quickreminders.data.NotesContentProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** Starts the app from its launcher intent and works the editor as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestCase {

	Context context;
	ActivityController<MainDrawerActivity> controller;
	MainDrawerActivity activity;
	NotificationManager notificationManager;

	@Before
	public void launch() {
		context = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		controller = Robolectric.buildActivity(MainDrawerActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		activity = controller.get();
	}

	EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the title and the text and taps Notify; returns the note id. */
	int notifyNote(String title, String text) {
		field(R.id.txtNewNoteTitle).setText(title);
		field(R.id.txtNewNoteText).setText(text);
		click(R.id.btnNotify);
		return NoteEditorFragment.noteId;
	}

	Notification posted(int noteId) {
		return shadowOf(notificationManager).getNotification(noteId);
	}

	/** The stored note's row, moved to its first line, or null when there is none. */
	Cursor row(int noteId) {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(NotesContentProvider.CONTENT_URI + "/" + noteId),
				new String[] { "flag", "notetitle", "notetext", "icon", "bigicon" }, null, null, null);
		return cursor.moveToFirst() ? cursor : null;
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	/** Delivers an alarm's intent to the service, as the alarm manager does when it goes off. */
	void deliver(PendingIntent operation) {
		Intent intent = shadowOf(operation).getSavedIntent();
		Robolectric.buildService(notificationActionService.class, intent).create().startCommand(0, 1);
	}
}
