/*
 * Marks a note as dismissed by writing "dismissed" into the flag column of its row,
 * CONTENT_URI/<id>, through the notes provider; the swipe-away broadcast and the Read button of
 * ServiceCallReceiver both call markDismissed.
 */
package com.draritro.quickreminders;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draritro.quickreminders.data.NotesContentProvider;

/**
 * A notification swiped away marks its note's row as dismissed.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, which matches no row because AUTOINCREMENT ids start at 1.
		markDismissed(context, intent.getIntExtra("noteid", 0));
	}

	static void markDismissed(Context context, int noteId) {
		ContentValues values = new ContentValues();
		values.put("flag", "dismissed");
		context.getContentResolver().update(
				Uri.parse(NotesContentProvider.CONTENT_URI + "/" + noteId), values, null, null);
	}
}
