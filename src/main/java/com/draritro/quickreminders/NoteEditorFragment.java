/*
 * Edits one reminder note and turns it into a notification or scheduled alarms. onCreateView binds
 * the form, applies preference defaults and calls loadNote when a note id is known, and onClick
 * routes button and row taps to saving, resetting, deleting, posting, the schedule dialog or the
 * icon picker. The methods share the static noteId (0 means an unsaved note) with scheduleId,
 * expandable and the iconRes/bigIconRes pair. saveNote must run before a Reminder is built,
 * because for a new note it is the insert that sets noteId. The static helpers showNotification,
 * scheduleAllNotes and scheduleRecurringReminder read settings from myApplication.preferences and
 * need no fragment instance.
 */
package com.draritro.quickreminders;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritro.quickreminders.data.NoteColumns;
import com.draritro.quickreminders.data.NotesContentProvider;
import com.draritro.quickreminders.data.Reminder;
import com.draritro.quickreminders.data.Schedule;
import com.draritro.quickreminders.icons.IconAdapter;
import com.draritro.quickreminders.icons.IconItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that holds the editor form and listens to clicks on its buttons, rows and icon views
 * itself.
 */
public class NoteEditorFragment extends Fragment implements View.OnClickListener {

	private ImageView iconImage;
	private EditText titleEdit;
	private AppCompatButton notifyButton;
	private AppCompatButton newButton;
	private AppCompatButton deleteButton;
	private EditText textEdit;
	private TextView scheduleText;
	private ImageView scheduleImage;
	private CheckBox persistentCheck;
	private CheckBox expandableCheck;
	private CheckBox actionButtonsCheck;
	private RelativeLayout expandableLayout;
    private RelativeLayout actionButtonLayout;
	private LinearLayout persistentLayout;
	private LinearLayout scheduleLayout;
	/**
	 * Id of the Schedule row tied to this note, 0 when none. loadNote and onActivityResult set it,
	 * and resetForm and delete clear it.
	 */
	int scheduleId = 0;
	/**
	 * Read from and written to the isExpandeble column. onClick passes it to Reminder as the last
	 * constructor argument, and loadNote compares it with the current time in milliseconds.
	 */
	long expandable = 0;
    /**
     * The notify button's layout params as inflated, captured in onCreateView before they are
     * replaced. Its width and height are reused each time the button's weight is switched between
     * 1 and 3.
     */
    ViewGroup.LayoutParams buttonLayoutParams;

    View rootView;
	/**
	 * Static, so it is shared by every instance and outlives any one fragment. Because
	 * onCreateView loads a note whenever this is above 0, a fragment created with no noteid
	 * argument still opens the last note set here.
	 */
	static int noteId;
	/**
	 * Kept in a field so the grid's item listener can dismiss the dialog that contains it.
	 */
	AlertDialog iconDialog = null;


	// the fragment initialization parameters
	private static final String ARG_SECTION_NUMBER = "position";

    /**
     * Backing list for the icon grid. A grid position indexes straight into this list.
     */
    ArrayList<IconItem> iconList;

     /**
      * Drawable resource ids, not stored indices. saveNote converts them with Utils.getIconIndex
      * and loadNote converts back with Utils.getIconResource.
      */
     int iconRes;
     int bigIconRes;

	public NoteEditorFragment() {
	}

	/**
	 * Broadcast sent to NotificationDismissedReceiver when the notification is dismissed. The note
	 * id is the request code because PendingIntents whose intents differ only in extras count as
	 * the same one. Two notes sharing a code would then share one PendingIntent, and with flags 0
	 * the first note's extras would stay.
	 */
	private static PendingIntent createNotificationIntent(Context context,
			int noteId) {
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		intent.putExtra("noteid", noteId);
		return PendingIntent.getBroadcast(context.getApplicationContext(),
				noteId, intent, 0);
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static NoteEditorFragment newInstance(int sectionNumber, int noteId) {
		NoteEditorFragment fragment = new NoteEditorFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putInt("noteid",noteId);
		fragment.setArguments(args);
        // Also written to the static field at once, so onCreateView and loadNote see the id even
        // on an instance that already existed.
        NoteEditorFragment.noteId = noteId;
		return fragment;

	}

	/**
	 * Re-arms alarms for every stored schedule through scheduleRecurringReminder, using the
	 * application context so no activity is needed. saveNote and onActivityResult call it after a
	 * schedule changes.
	 */
	public static void scheduleAllNotes() {

        Log.e("noterror", "scheduleAllNotes starts---------");
		List<Schedule> scheduleList = Schedule.getAll();

		if (scheduleList.size() > 0) {

			for (int i = 0; i < scheduleList.size(); i++) {
				Schedule schedule = scheduleList.get(i);
                Log.e("noterror", "shedule id: " +schedule.getId() + " noteid: " + schedule.getNoteId());
                // A schedule whose note no longer exists is skipped. The schedule row itself is
                // left in place.
                if(Reminder.noteExists(schedule.getNoteId()) == true){
				scheduleRecurringReminder(myApplication.appContext, schedule);
                }
			}
		}

        Log.e("noterror", "scheduleAllNotes ends---------");
	}

	/**
	 * Builds and posts the notification for one reminder, using the reminder id as the
	 * notification id, so posting the same note again replaces its earlier notification. After
	 * posting, it sets the note's flag column to notified through the content provider.
	 */
	public static void showNotification(Context context, Reminder reminder) {

		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(),
				Utils.getIconResource(reminder.getBigIcon()));
		// The big icon resource is scaled to the platform's large-icon dimensions, without
		// filtering.
		Bitmap bitmap_scaled_down = Bitmap.createScaledBitmap(bitmap,
				(int) context.getResources().getDimension(
						android.R.dimen.notification_large_icon_width),
				(int) context.getResources().getDimension(
						android.R.dimen.notification_large_icon_height), false);

		// Every note's notification gets the same group key.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setGroup("com.example.quickreminders.QUICK")
				.setContentTitle(reminder.getTitle()).setLargeIcon(bitmap_scaled_down);

		// A persistent reminder is ongoing and not auto-cancelled, so neither a swipe nor a tap
		// removes it. Other reminders disappear when tapped.
		if (reminder.isPersistent()) {
			builder.setAutoCancel(false);
			builder.setOngoing(true);
		} else {
			builder.setAutoCancel(true);
			builder.setOngoing(false);
		}


        // getBoolean's second argument is used when the preference was never set, so sound,
        // vibration, action buttons and wake-up start out on.
        if( myApplication.preferences.getBoolean("isPlayTone", true)){

			// A failure while setting the sound is swallowed so the notification is still posted,
			// just silent.
			try {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} catch (Exception s) {
			}
		}

        if( myApplication.preferences.getBoolean("isVibrate", true)){
			// The array alternates off and on durations starting with a delay: wait 1000 ms, then
			// vibrate 1000 ms. The red light, 3000 ms on and 3000 ms off, also depends on the
			// vibrate preference.
			long[] pattern = {1000, 1000};

			builder.setVibrate(pattern);
			builder.setLights(Color.RED, 3000, 3000);
		}

        // With hidestatusicon set, a fully transparent drawable becomes the small icon. Otherwise
        // the reminder's own icon index is mapped to its resource.
        builder.setSmallIcon(myApplication.preferences.getBoolean("hidestatusicon",false)?R.drawable.fulltransparent :Utils.getIconResource(reminder.getIcon() ));

		NotificationCompat.BigTextStyle expandedStyle =
				new NotificationCompat.BigTextStyle();

		// Sets the title of the expanded layout
		expandedStyle.setBigContentTitle(reminder.getTitle());

		// Adds the note text to the expanded layout
		expandedStyle.bigText(reminder.getText());

		// The current date and time go below the expanded layout
		expandedStyle.setSummaryText(DateFormat.format("yyyy-MM-dd kk:mm", new Date()));
		builder.setStyle(expandedStyle);
		// Tells NotificationDismissedReceiver, with the note id, when the user clears this
		// notification.
		builder.setDeleteIntent(createNotificationIntent(context, reminder.getId()));

		// The note-specific action keeps each note's content intent distinct. All of them share
		// request code 0, and intent matching ignores extras, so without it FLAG_UPDATE_CURRENT
		// would overwrite another note's noteid extra.
		Intent intent = new Intent(context, MainDrawerActivity.class);
		intent.setAction("noteaction~" + reminder.getId());
		intent.putExtra("noteid",reminder.getId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The parent stack of MainDrawerActivity is added under the intent, so Back from the
		// opened screen follows that hierarchy.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainDrawerActivity.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(
				0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

        // Whether the three action buttons appear depends on the global actionbuttons preference
        // here, not on the reminder.
        if( myApplication.preferences.getBoolean("actionbuttons", true)){

            // Each action gets its own copy of one intent, with a different action, so the three
            // PendingIntents stay distinct even though they share the note id as request code.
            Intent receiverIntent = new Intent(context, ServiceCallReceiver.class);
            receiverIntent.setAction("action_snooze");
            receiverIntent.putExtra("noteid", reminder.getId());
            PendingIntent pReceiverIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), reminder.getId(), receiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(R.drawable.snooze, context.getString(R.string.txt_snooze), pReceiverIntent);



			// The copy keeps the receiver component and the noteid extra, and only the action is
			// replaced.
			receiverIntent = new Intent(receiverIntent);
			receiverIntent.setAction("action_dismiss");
			receiverIntent.putExtra("noteid", reminder.getId());
			PendingIntent deleteIntent = PendingIntent.getBroadcast(
					context, reminder.getId(), receiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

			builder.addAction(R.drawable.dismiss,
					context.getString(R.string.txt_Read),
					deleteIntent);


            receiverIntent = new Intent(receiverIntent);
            receiverIntent.setAction("action_delete");
            receiverIntent.putExtra("noteid", reminder.getId());
            PendingIntent deleteNoteIntent = PendingIntent.getBroadcast(
                    context, reminder.getId(), receiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(R.drawable.delete,
                    context.getString(R.string.txt_delete),
                    deleteNoteIntent);
        }

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

        // If the screen is off, a bright wake lock turns it on. The 10000 ms timeout releases the
        // lock automatically, and ON_AFTER_RELEASE lets the screen stay lit briefly afterwards.
        // Any exception is ignored so posting still happens.
        if( myApplication.preferences.getBoolean("isWakeup", true)){
			try {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOff = !pm.isScreenOn();
				if (isScreenOff) {
					PowerManager.WakeLock wl = pm.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							context.getString(R.string.app_subtitle));
					wl.acquire(10000);
				}

			} catch (Exception e) {
			}
		}

		// The reminder id is the notification id. The delete branch of onClick cancels by the same
		// id.
		notificationManager.notify(reminder.getId(),
				builder.build());



	 	// The note row is addressed as CONTENT_URI followed by the id. Only the flag column is
	 	// changed.
	 	ContentValues values = new ContentValues();
		values.put("flag", "notified");
		Uri uri = Uri.parse(NotesContentProvider.CONTENT_URI + "/"
				+ reminder.getId());

		context.getContentResolver().update(uri, values,
				null, null);


	}



	/**
	 * Computes up to two upcoming alarm times from the schedule's hour and minute and hands them
	 * to notificationActionService.scheduleAction. The first occurrence uses action_execute_snooze
	 * and the following one uses action_execute_snooze_next_schedule. A time strictly before now
	 * is skipped, and a repeat type outside 0 to 4 schedules nothing.
	 */
	public static void scheduleRecurringReminder(Context context, Schedule schedule) {

        Log.e("noterror", "scheduleRecurringReminder starts---------");
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(System
				.currentTimeMillis());

		Calendar startDateTime = Calendar.getInstance();
		startDateTime
				.setTimeInMillis(schedule.getStartTime());

		// The schedule time starts as today's date with the schedule's hour and minute and zero
		// seconds. Each case then replaces the date.
		Calendar scheduleTime = Calendar.getInstance();
		scheduleTime.set(Calendar.HOUR_OF_DAY,
				schedule.getHour());
		scheduleTime.set(Calendar.MINUTE,
				schedule.getMinute());
		scheduleTime.set(Calendar.SECOND, 0);
		scheduleTime.set(Calendar.MILLISECOND, 0);

		// repeat type: 0 once, 1 and 2 daily, 3 monthly, 4 yearly
		switch (schedule.getRepeatType()) {
		// Once: the date comes from the start time. If that moment is already past, for example a
		// start day two days ago, nothing is scheduled.
		case 0:
			scheduleTime.set(Calendar.DAY_OF_MONTH,
					startDateTime.get(Calendar.DAY_OF_MONTH));
			scheduleTime.set(Calendar.MONTH,
					startDateTime.get(Calendar.MONTH));
			scheduleTime.set(Calendar.YEAR,
					startDateTime.get(Calendar.YEAR));
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=0: " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze");
			}
			break;
		// Daily: today at the set time, then tomorrow. At 09:00 with a schedule of 08:30, today is
		// past, so only tomorrow 08:30 is scheduled, as the next-schedule action. At 08:00 both
		// today and tomorrow are scheduled.
		case 1:
		case 2:

			scheduleTime
					.set(Calendar.DAY_OF_MONTH,
							currentTime
									.get(Calendar.DAY_OF_MONTH));
			scheduleTime.set(Calendar.MONTH,
					currentTime.get(Calendar.MONTH));
			scheduleTime.set(Calendar.YEAR,
					currentTime.get(Calendar.YEAR));
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {

                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=1 : " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));

				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze");
			}
			// Adding one day to the date rolls over month and year ends correctly.
			scheduleTime.add(Calendar.DAY_OF_MONTH, 1);
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=1 nextday : " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze_next_schedule");
			}

			break;

		case 3:
			scheduleTime
					.set(Calendar.DAY_OF_MONTH,
							Math.min(startDateTime.get(Calendar.DAY_OF_MONTH),
									scheduleTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
			scheduleTime.set(Calendar.MONTH,
					currentTime.get(Calendar.MONTH));
			scheduleTime.set(Calendar.YEAR,
					currentTime.get(Calendar.YEAR));
			// Monthly: this month's and next month's dates on the start date's day are tried. A
			// month without that day takes its last day: the 31st gives Feb 28 and then Mar 31.
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=3 : " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze");
			}
			// add clamps the day to the new month's length first, so Feb 28 becomes Mar 28. The
			// set that follows then restores the start day where the month has it, giving Mar 31.
			scheduleTime.add(Calendar.MONTH, 1);
			scheduleTime.set(Calendar.DAY_OF_MONTH, Math.min(startDateTime.get(Calendar.DAY_OF_MONTH),
					scheduleTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=3 next month: " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze_next_schedule");
			}
			break;

		case 4:
			scheduleTime
					.set(Calendar.DAY_OF_MONTH,
							startDateTime
									.get(Calendar.DAY_OF_MONTH));
			scheduleTime.set(Calendar.MONTH,
					startDateTime.get(Calendar.MONTH));
			scheduleTime.set(Calendar.YEAR,
					startDateTime.get(Calendar.YEAR));
			// Yearly: the start date moved to this year, then next year. Calendar.add clamps the
			// day: Feb 29 gives Feb 28 in a common year.
			scheduleTime.add(Calendar.YEAR, currentTime.get(Calendar.YEAR) - startDateTime.get(Calendar.YEAR));
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=4 : " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze");
			}
			// The second candidate is the same date one year later, scheduled as the next-schedule
			// action.
			scheduleTime.add(Calendar.YEAR, 1);
			if (currentTime.getTimeInMillis() <= scheduleTime.getTimeInMillis()) {
                Log.e("noterror", "Noteid: " + schedule.getNoteId() + " repeat on=4 next year : " + Utils.formatDateTime(scheduleTime.getTimeInMillis()));
				notificationActionService.scheduleAction(context, schedule.getNoteId(),
						scheduleTime.getTimeInMillis(),
						"action_execute_snooze_next_schedule");
			}
			break;
		}
        Log.e("noterror", "scheduleRecurringReminder ends---------");
	}

	/**
	 * Fills the picker with 76 pairs of small and big icons, in order. The list is cleared first
	 * so a repeat call does not append duplicates.
	 */
	private void populateIcons() {
		iconList.clear();
		iconList.add(new IconItem(R.drawable.icon_1, R.drawable.icon_1_big));
		iconList.add(new IconItem(R.drawable.icon_2, R.drawable.icon_2_big));
		iconList.add(new IconItem(R.drawable.icon_3, R.drawable.icon_3_big));
		iconList.add(new IconItem(R.drawable.icon_4, R.drawable.icon_4_big));
		iconList.add(new IconItem(R.drawable.icon_5, R.drawable.icon_5_big));
		iconList.add(new IconItem(R.drawable.icon_6, R.drawable.icon_6_big));
		iconList.add(new IconItem(R.drawable.icon_7, R.drawable.icon_7_big));
		iconList.add(new IconItem(R.drawable.icon_8, R.drawable.icon_8_big));
		iconList.add(new IconItem(R.drawable.icon_9, R.drawable.icon_9_big));
		iconList.add(new IconItem(R.drawable.icon_10, R.drawable.icon_10_big));
		iconList.add(new IconItem(R.drawable.icon_11, R.drawable.icon_11_big));
		iconList.add(new IconItem(R.drawable.icon_12, R.drawable.icon_12_big));
		iconList.add(new IconItem(R.drawable.icon_13, R.drawable.icon_13_big));
		iconList.add(new IconItem(R.drawable.icon_14, R.drawable.icon_14_big));
		iconList.add(new IconItem(R.drawable.icon_15, R.drawable.icon_15_big));
		iconList.add(new IconItem(R.drawable.icon_16, R.drawable.icon_16_big));
		iconList.add(new IconItem(R.drawable.icon_17, R.drawable.icon_17_big));
		iconList.add(new IconItem(R.drawable.icon_18, R.drawable.icon_18_big));
		iconList.add(new IconItem(R.drawable.icon_19, R.drawable.icon_19_big));
		iconList.add(new IconItem(R.drawable.icon_20, R.drawable.icon_20_big));
		iconList.add(new IconItem(R.drawable.icon_21, R.drawable.icon_21_big));
		iconList.add(new IconItem(R.drawable.icon_22, R.drawable.icon_22_big));
		iconList.add(new IconItem(R.drawable.icon_23, R.drawable.icon_23_big));
		iconList.add(new IconItem(R.drawable.icon_24, R.drawable.icon_24_big));
		iconList.add(new IconItem(R.drawable.icon_25, R.drawable.icon_25_big));
		iconList.add(new IconItem(R.drawable.icon_26, R.drawable.icon_26_big));
		iconList.add(new IconItem(R.drawable.icon_27, R.drawable.icon_27_big));
		iconList.add(new IconItem(R.drawable.icon_28, R.drawable.icon_28_big));
		iconList.add(new IconItem(R.drawable.icon_29, R.drawable.icon_29_big));
		iconList.add(new IconItem(R.drawable.icon_30, R.drawable.icon_30_big));
		iconList.add(new IconItem(R.drawable.icon_31, R.drawable.icon_31_big));
		iconList.add(new IconItem(R.drawable.icon_32, R.drawable.icon_32_big));
		iconList.add(new IconItem(R.drawable.icon_33, R.drawable.icon_33_big));
		iconList.add(new IconItem(R.drawable.icon_34, R.drawable.icon_34_big));
		iconList.add(new IconItem(R.drawable.icon_35, R.drawable.icon_35_big));
		iconList.add(new IconItem(R.drawable.icon_36, R.drawable.icon_36_big));
		iconList.add(new IconItem(R.drawable.icon_37, R.drawable.icon_37_big));
		iconList.add(new IconItem(R.drawable.icon_38, R.drawable.icon_38_big));
		iconList.add(new IconItem(R.drawable.icon_39, R.drawable.icon_39_big));
		iconList.add(new IconItem(R.drawable.icon_40, R.drawable.icon_40_big));
		iconList.add(new IconItem(R.drawable.icon_41, R.drawable.icon_41_big));
		iconList.add(new IconItem(R.drawable.icon_42, R.drawable.icon_42_big));
		iconList.add(new IconItem(R.drawable.icon_43, R.drawable.icon_43_big));
		iconList.add(new IconItem(R.drawable.icon_44, R.drawable.icon_44_big));
		iconList.add(new IconItem(R.drawable.icon_45, R.drawable.icon_45_big));
		iconList.add(new IconItem(R.drawable.icon_46, R.drawable.icon_46_big));
		iconList.add(new IconItem(R.drawable.icon_47, R.drawable.icon_47_big));
		iconList.add(new IconItem(R.drawable.icon_48, R.drawable.icon_48_big));
		iconList.add(new IconItem(R.drawable.icon_49, R.drawable.icon_49_big));
		iconList.add(new IconItem(R.drawable.icon_50, R.drawable.icon_50_big));
		iconList.add(new IconItem(R.drawable.icon_51, R.drawable.icon_51_big));
		iconList.add(new IconItem(R.drawable.icon_52, R.drawable.icon_52_big));
		iconList.add(new IconItem(R.drawable.icon_53, R.drawable.icon_53_big));
		iconList.add(new IconItem(R.drawable.icon_54, R.drawable.icon_54_big));
		iconList.add(new IconItem(R.drawable.icon_55, R.drawable.icon_55_big));
		iconList.add(new IconItem(R.drawable.icon_56, R.drawable.icon_56_big));
		iconList.add(new IconItem(R.drawable.icon_57, R.drawable.icon_57_big));
		iconList.add(new IconItem(R.drawable.icon_58, R.drawable.icon_58_big));
		iconList.add(new IconItem(R.drawable.icon_59, R.drawable.icon_59_big));
		iconList.add(new IconItem(R.drawable.icon_60, R.drawable.icon_60_big));
		iconList.add(new IconItem(R.drawable.icon_61, R.drawable.icon_61_big));
		iconList.add(new IconItem(R.drawable.icon_62, R.drawable.icon_62_big));
		iconList.add(new IconItem(R.drawable.icon_63, R.drawable.icon_63_big));
		iconList.add(new IconItem(R.drawable.icon_64, R.drawable.icon_64_big));
		iconList.add(new IconItem(R.drawable.icon_65, R.drawable.icon_65_big));
		iconList.add(new IconItem(R.drawable.icon_66, R.drawable.icon_66_big));
		iconList.add(new IconItem(R.drawable.icon_67, R.drawable.icon_67_big));
		iconList.add(new IconItem(R.drawable.icon_68, R.drawable.icon_68_big));
		iconList.add(new IconItem(R.drawable.icon_69, R.drawable.icon_69_big));
		iconList.add(new IconItem(R.drawable.icon_70, R.drawable.icon_70_big));
		iconList.add(new IconItem(R.drawable.icon_71, R.drawable.icon_71_big));
		iconList.add(new IconItem(R.drawable.icon_72, R.drawable.icon_72_big));
		iconList.add(new IconItem(R.drawable.icon_73, R.drawable.icon_73_big));
		iconList.add(new IconItem(R.drawable.icon_74, R.drawable.icon_74_big));
		iconList.add(new IconItem(R.drawable.icon_75, R.drawable.icon_75_big));
		iconList.add(new IconItem(R.drawable.icon_76, R.drawable.icon_76_big));

	}

	/**
	 * Validates the form and writes the note to the content provider. An empty title, then an
	 * empty text, each gets an error, focus and the keyboard, and the method returns without
	 * saving. After a write it re-arms all alarms and switches the buttons to the saved-note
	 * layout.
	 */
	private void saveNote()     {

		if (titleEdit.getText().length() == 0) {
			titleEdit.setError(getString(R.string.txt_note_title_please));
			titleEdit.requestFocus();
			Utils.showKeyboard(titleEdit,
					getActivity());
			return;
		}

		if (textEdit.getText().length() == 0) {
			textEdit.setError(getString(R.string.txt_note_content_please));
			textEdit.requestFocus();
			Utils.showKeyboard(
					textEdit, getActivity());
			return;
		}

		ContentValues values = new ContentValues();

		// A saved note is written with flag notified, and recordid and description are reset each
		// time.
		values.put("flag", "notified");
		values.put("recordid", 0);
		values.put("notetext", textEdit.getText().toString());
		values.put("notetitle", titleEdit.getText().toString());
		values.put("description", "");

		// Icons are stored as indices from Utils.getIconIndex, and loadNote maps them back to
		// resources.
		values.put("icon",

				Utils.getIconIndex(iconRes));

		values.put("bigicon",
				Utils.getIconIndex(bigIconRes));

		values.put("isExpandeble",
				expandable);
		values.put("ispersistant",
				persistentCheck.isChecked() ? 1 : 0);
		values.put("showactionbuttons",
				actionButtonsCheck.isChecked() ? 1 : 0);
		// Written on updates as well as inserts, so it holds the date of the last save.
		values.put("createdon", Utils.formatDate(new Date()));

		// A positive noteId updates the existing row. Otherwise a row is inserted and noteId
		// becomes the id at the end of the returned URI.
		if (noteId > 0) {
			Uri uri = Uri.parse(NotesContentProvider.CONTENT_URI + "/"
					+ noteId);
			myApplication.appContext.getContentResolver().update(uri,
					values, null, null);
		} else {
			noteId = (int) ContentUris
					.parseId(
							myApplication.appContext.getContentResolver().insert(
									NotesContentProvider.CONTENT_URI,
									values));
			// A schedule picked before the note existed could not be linked in onActivityResult
			// because noteId was still 0. It is linked to the new note here.
			if(noteId > 0 && scheduleId > 0){

				ContentValues scheduleValues = new ContentValues();
				scheduleValues.put("noteid", noteId);
				Schedule.update(scheduleValues,scheduleId);
			}

		}

		Utils.showToast(
				getString(R.string.txt_note_saved),
			 		myApplication.appContext);

		// Alarms are re-armed after the write, so scheduleAllNotes sees the note as existing.
		scheduleAllNotes();

		// With delete and new visible, the notify button's weight drops to 1. resetForm and delete
		// set it back to 3 when they are hidden.
		deleteButton.setVisibility(View.VISIBLE);
		newButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                this.buttonLayoutParams.width, this.buttonLayoutParams.height, 1);
        notifyButton.setLayoutParams(buttonLayoutParams);
	}

	/**
	 * Returns the form to the new-note state. Setting noteId to 0 makes the next save insert a
	 * row. The checkbox states are kept.
	 */
	private void resetForm() {
		scheduleText.setTextColor(Color.WHITE);
		noteId = 0;
		scheduleId = 0;
		expandable = 0;
        iconImage.setImageResource(R.drawable.icon_select);
        iconRes = R.drawable.icon_25;
        bigIconRes = R.drawable.icon_25_big;
		textEdit.setText("");
		titleEdit.setText("");
		scheduleText.setText("Schedule");
		titleEdit.requestFocus();
		Utils.showKeyboard(titleEdit,
				getActivity());


        deleteButton.setVisibility(View.GONE);
        newButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                this.buttonLayoutParams.width, this.buttonLayoutParams.height, 3);
        notifyButton.setLayoutParams(buttonLayoutParams);


	}

	/**
	 * Makes noteId the note being edited and fills the form from its provider row. If the note has
	 * no schedule, scheduleId keeps its previous value. If the query returns no row, only the ids
	 * and buttons change.
	 */
	public void loadNote(int noteId) {
		NoteEditorFragment.noteId = noteId;
		Schedule schedule = Schedule.getByNoteId(noteId);
		if(schedule != null){
			scheduleId = schedule.getId();
		}

        deleteButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                this.buttonLayoutParams.width, this.buttonLayoutParams.height, 1);
        notifyButton.setLayoutParams(buttonLayoutParams);



		Uri uri = Uri.parse(NotesContentProvider.CONTENT_URI + "/"
				+ noteId);
		Cursor cursor = getActivity().getContentResolver().query(uri,
				NoteColumns.PROJECTION, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			textEdit.setText(cursor
					.getString(cursor.getColumnIndex("notetext")));
			titleEdit.setText(cursor.getString(cursor
					.getColumnIndex("notetitle")));
			titleEdit.requestFocus();
			if (scheduleId > 0 && System.currentTimeMillis() > expandable) {
				scheduleText.setTextColor(getActivity().getResources()
						.getColor(R.color.validation_text_color));
			}

            // Any non-zero value in the column counts as checked.
            if (cursor.getInt(cursor.getColumnIndex("ispersistant")) == 0) {
                persistentCheck.setChecked(false);
            } else {
                persistentCheck.setChecked(true);
            }

            if (cursor.getInt(cursor.getColumnIndex("showactionbuttons")) == 0) {
                actionButtonsCheck.setChecked(false);
            } else {
                actionButtonsCheck.setChecked(true);
            }


			textEdit.requestFocus();
			Utils.showKeyboard(textEdit,
					getActivity());



            // Stored icon indices are converted back to drawable resources, and the big one is
            // shown in the icon view.
            iconRes = Utils.getIconResource(cursor
                    .getInt(cursor.getColumnIndex("icon")));
            bigIconRes = Utils.getIconResource(cursor
                    .getInt(cursor.getColumnIndex("bigicon")));


			expandable = cursor.getInt(cursor
					.getColumnIndex("isExpandeble"));

            iconImage.setImageResource(bigIconRes);
			// The cursor is closed in both the row-found and empty branches.
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Receives the result of the schedule dialog, which onClick starts with this same request code
	 * as its target. The chosen schedule id is stored, and if the note already exists the schedule
	 * is linked to it and alarms are re-armed. Otherwise saveNote links it later.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 22081988) {
			if (data.getExtras() != null) {
				scheduleId = data.getExtras().getInt(
						"SCHEDULE_ID", 0);
				if (noteId > 0) {
					ContentValues values = new ContentValues();
					values.put("noteid", noteId);

					Schedule.update(values, scheduleId);
					scheduleAllNotes();
				}

			}
		}

	}

	/**
	 * Dispatches on the id of the clicked view.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Cancels the note's notification using the id it was posted under, deletes the note row
		// and its schedule, and cancels pending alarm actions for the note. It then clears the
		// text fields and ids and shows the unsaved-note buttons. Nothing happens while noteId is
		// 0.
		case R.id.btnDelete:
			if (noteId > 0) {

				NotificationManager notificationManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);

				notificationManager.cancel(noteId);

				Uri uri = Uri.parse(NotesContentProvider.CONTENT_URI + "/"
						+ noteId);

				myApplication.appContext.getContentResolver()
						.delete(uri, null, null);

				Schedule.delete(scheduleId);
				notificationActionService.cancelActions(getActivity()
						.getApplicationContext(), noteId);

				Utils.showToast(
						getString(R.string.txt_note_deleted),
						myApplication.appContext);
				textEdit.setText("");
				titleEdit.setText("");
				titleEdit.requestFocus();
				Utils.showKeyboard(titleEdit,
						getActivity());
				noteId = 0;
				scheduleId = 0;
                deleteButton.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                        this.buttonLayoutParams.width, this.buttonLayoutParams.height, 3);
                notifyButton.setLayoutParams(buttonLayoutParams);
			}
			break;
		// A click on a surrounding row toggles its checkbox. The checkboxes' own ids have no case
		// here, so a click on the box itself only toggles it through its normal behaviour.
		case R.id.viewExpandable:
			expandableCheck.setChecked(!expandableCheck.isChecked());
			break;
		case R.id.viewPersistant:
			persistentCheck.setChecked(!persistentCheck.isChecked());
			break;

        case R.id.viewShowActionButton:
            actionButtonsCheck.setChecked(!actionButtonsCheck.isChecked());
            break;

		case R.id.btnNew:
			resetForm();
			break;
		// Title is required. An empty text is filled with the title, so a title-only note can be
		// posted.
		case R.id.btnNotify:

			if (titleEdit.getText().length() == 0) {
				titleEdit.setError(getString(R.string.txt_note_title_please));
				titleEdit.requestFocus();
				Utils.showKeyboard(titleEdit,
						getActivity());
				break;
			}

			if (textEdit.getText().length() == 0) {
				textEdit.setText(titleEdit.getText().toString());
				textEdit.setSelected(true);
			}

			if (textEdit.getText().toString().length() > 0
					&& titleEdit.getText().toString().length() > 0) {

				// saveNote runs first because a new note gets its id from the insert, and the
				// Reminder below needs that id.
				saveNote();

				Reminder reminder = new Reminder(  Utils.getIconIndex(iconRes),Utils
						.getIconIndex(bigIconRes), noteId, titleEdit.getText()
						.toString(), textEdit.getText().toString(),
						persistentCheck.isChecked(), expandableCheck
								.isChecked(), actionButtonsCheck.isChecked(),
						expandable);

				// A note with a schedule is not posted now. Its alarms were armed by saveNote's
				// call to scheduleAllNotes.
				if (scheduleId <= 0) {
					showNotification(getActivity(), reminder);
				}

				// The closeapp preference, false by default, finishes the activity after posting.
				if ( myApplication.preferences.getBoolean("closeapp", false)) {
					getActivity().finish();
				}

			}

			break;

        // Both the schedule image and its row open the schedule dialog with the current schedule
        // and note ids. The result returns through onActivityResult.
        case R.id.imgSchedule:
		case R.id.viewSchedule:
			ScheduleDialogFragment fragment = new ScheduleDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("SCHEDULE_ID", scheduleId);
			bundle.putInt("NOTE_ID", noteId);
			fragment.setArguments(bundle);
			fragment.setTargetFragment(this, 22081988);
			fragment.show(getActivity()
					.getFragmentManager(),
					fragment.getClass().getName());

			break;


            // Shows the icons in a four-column grid. Tapping one sets both the small and big
            // resources, shows the big one and closes the dialog.
            case R.id.imgselectIcons:

                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                GridView gridView = new GridView(getActivity());
                gridView.setAdapter(new IconAdapter(getActivity(),
                        iconList));
                gridView.setNumColumns(4);
                gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        iconRes = iconList.get(position).getIcon();
                        bigIconRes = iconList.get(position).getBigIcon();

                        iconImage.setImageResource(bigIconRes);

                        // iconDialog is assigned before show(), so it is set by the time a tap
                        // arrives.
                        iconDialog.dismiss();
                    }

                });

                builder.setView(gridView);
                iconDialog=builder.create();

                iconDialog.show();
                break;

		}

	}

	/**
	 * Inflates the form, binds every view and click listener, fills the icon list and sets the
	 * default icon pair. It then applies the persistent, action-button and keyboard preferences,
	 * and finally loads a note if one is known.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.mainpage_layout, container,
				false);
		this.rootView = rootView;
		  iconList = new ArrayList<IconItem>();

	  scheduleText = (TextView) rootView.findViewById(R.id.txtScheduleDateTime);

		titleEdit = (EditText) rootView.findViewById(R.id.txtNewNoteTitle);
		titleEdit.requestFocus();

		textEdit = (EditText) rootView.findViewById(R.id.txtNewNoteText);

		persistentCheck = (CheckBox) rootView
				.findViewById(R.id.chkNewIsPersistant);
		persistentCheck.setOnClickListener(this);
		expandableCheck = (CheckBox) rootView.findViewById(R.id.chkIsExpandable);
		expandableCheck.setOnClickListener(this);


        actionButtonsCheck = (CheckBox) rootView.findViewById(R.id.chkShowActionButtons);
        actionButtonsCheck.setOnClickListener(this);

		notifyButton = (AppCompatButton) rootView.findViewById(R.id.btnNotify);
		notifyButton.setOnClickListener(this);
        // Captured before the params are replaced below. Later resizes take their width and height
        // from this original.
        buttonLayoutParams = notifyButton.getLayoutParams();


        newButton = (AppCompatButton) rootView.findViewById(R.id.btnNew);
        newButton.setOnClickListener(this);
        deleteButton = (AppCompatButton) rootView.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);

        // The first layout gives notify weight 3 and fills its parent, since delete and new start
        // hidden only after a save or load shows them.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        notifyButton.setLayoutParams(buttonLayoutParams);


        populateIcons();

		scheduleImage = (ImageView) rootView.findViewById(R.id.imgSchedule);
		scheduleImage.setOnClickListener(this);

        iconImage = (ImageView) rootView.findViewById(R.id.imgselectIcons);
        iconImage.setImageResource(R.drawable.icon_select);
        iconRes = R.drawable.icon_25;
        bigIconRes = R.drawable.icon_25_big;

		iconImage.setOnClickListener(this);




		expandableLayout = (RelativeLayout) rootView.findViewById(R.id.viewExpandable);
		expandableLayout.setOnClickListener(this);
		persistentLayout = (LinearLayout) rootView.findViewById(R.id.viewPersistant);
		persistentLayout.setOnClickListener(this);

        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.viewSchedule);
        scheduleLayout.setOnClickListener(this);

        actionButtonLayout = (RelativeLayout) rootView.findViewById(R.id.viewShowActionButton);
        actionButtonLayout.setOnClickListener(this);



		if (myApplication.preferences.getBoolean("persistant",
				false)) {
			persistentCheck.setChecked(true);
		}

        // The action-buttons preference checks the box by default but never unchecks it.
        if ( myApplication.preferences.getBoolean("actionbuttons", true)) {
            actionButtonsCheck.setChecked(true);
        }

        if ( myApplication.preferences.getBoolean("keyboard", true)) {
            getActivity().getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // && binds tighter than ||, so this loads when the argument id is positive or the static
        // noteId is positive. A positive argument id takes precedence over the static value.
        if (getArguments() != null && getArguments().getInt("noteid") > 0
                || noteId > 0   )

        {
			if (getArguments() != null && getArguments().getInt("noteid") > 0) {
				noteId = getArguments().getInt("noteid");
			}
			loadNote(noteId);
		}


		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so only menu_main's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
	}

	/**
	 * The three ad items are handled by Utils. Any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_ad1:
			Utils.showFirstAd(getActivity());
			return true;
		case R.id.action_ad2:
			Utils.showSecondAd();
			return true;
		case R.id.action_ad3:
			Utils.showThirdAd(getActivity());
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

	}
}
