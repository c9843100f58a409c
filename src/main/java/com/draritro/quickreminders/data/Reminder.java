/*
 * Reads one note row through the notes provider into an immutable value for the notification code:
 * icon indexes, title, text and the persistent flag. load queries CONTENT_URI/<id> with
 * NoteColumns.PROJECTION and builds the value from the first row. noteExists only checks whether
 * load finds a row.
 */
package com.draritro.quickreminders.data;

import android.database.Cursor;
import android.net.Uri;

import com.draritro.quickreminders.myApplication;

/**
 * A note as its notification shows it. Icons are indexes, as the provider stores them.
 */
public class Reminder {

	private final int icon;
	private final int bigIcon;
	private final int id;
	private final String title;
	private final String text;
	private final boolean persistent;

	public Reminder(int icon, int bigIcon, int id, String title, String text,
			boolean persistent, boolean expandable, boolean showActionButtons,
			long isExpandeble) {
		this.icon = icon;
		this.bigIcon = bigIcon;
		this.id = id;
		this.title = title;
		this.text = text;
		this.persistent = persistent;
	}

	/** Reads a stored note back; null when no note has that id. */
	public static Reminder load(int noteId) {
		// Columns are looked up by name, so the order inside PROJECTION does not matter here.
		Cursor cursor = myApplication.appContext.getContentResolver().query(
				Uri.parse(NotesContentProvider.CONTENT_URI + "/" + noteId),
				NoteColumns.PROJECTION, null, null, null);
		Reminder reminder = null;
		// With no matching row, moveToFirst is false and null is returned; the cursor is closed in
		// both cases.
		if (cursor.moveToFirst()) {
			// The integer flag columns become booleans by != 0, so any nonzero stored value counts
			// as set.
			reminder = new Reminder(cursor.getInt(cursor.getColumnIndex("icon")),
					cursor.getInt(cursor.getColumnIndex("bigicon")), noteId,
					cursor.getString(cursor.getColumnIndex("notetitle")),
					cursor.getString(cursor.getColumnIndex("notetext")),
					cursor.getInt(cursor.getColumnIndex("ispersistant")) != 0,
					cursor.getInt(cursor.getColumnIndex("isExpandeble")) != 0,
					cursor.getInt(cursor.getColumnIndex("showactionbuttons")) != 0,
					cursor.getLong(cursor.getColumnIndex("isExpandeble")));
		}
		cursor.close();
		return reminder;
	}

	public static boolean noteExists(int noteId) {
		// Performs a full load and keeps only whether it found a row.
		return load(noteId) != null;
	}

	public int getIcon() {
		return icon;
	}

	public int getBigIcon() {
		return bigIcon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
