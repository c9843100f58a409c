/*
 * Reads and writes note schedules in the schedules table of the notes database, reached directly
 * through NotesContentProvider.getDatabase rather than through a content URI. find runs a query
 * and maps each row onto a new Schedule; getAll, get and getByNoteId wrap it. insert, update and
 * delete write ContentValues whose keys are the table's column names, as ScheduleDialogFragment
 * builds them.
 */
package com.draritro.quickreminders.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A note's schedule: the date of startTime (epoch ms) for a one-off, the hour and minute, and
 * the repeat type (0 once, 1 and 2 daily, 3 monthly, 4 yearly). Stored beside the notes.
 */
public class Schedule {

	private static final String TABLE = "schedules";

	private int id;
	private int noteId;
	private long startTime;
	private int hour;
	private int minute;
	private int repeatType;

	private static List<Schedule> find(String selection, String... selectionArgs) {
		// Rows come back ordered by _id, and the loop reads columns by position 0 to 5, so this
		// array and the assignments below must stay in step.
		Cursor cursor = NotesContentProvider.getDatabase().query(TABLE,
				new String[] { "_id", "noteid", "starttime", "hour", "minute", "repeattype" },
				selection, selectionArgs, null, null, "_id");
		List<Schedule> schedules = new ArrayList<Schedule>();
		while (cursor.moveToNext()) {
			Schedule schedule = new Schedule();
			schedule.id = cursor.getInt(0);
			schedule.noteId = cursor.getInt(1);
			schedule.startTime = cursor.getLong(2);
			schedule.hour = cursor.getInt(3);
			schedule.minute = cursor.getInt(4);
			schedule.repeatType = cursor.getInt(5);
			schedules.add(schedule);
		}
		cursor.close();
		return schedules;
	}

	private static Schedule first(List<Schedule> schedules) {
		// Because of the _id order, this is the lowest-id match, or null when nothing matches; a
		// note with several schedules therefore yields its oldest one.
		return schedules.isEmpty() ? null : schedules.get(0);
	}

	public static List<Schedule> getAll() {
		// A null selection returns every row.
		return find(null);
	}

	public static Schedule get(int id) {
		return first(find("_id = ?", String.valueOf(id)));
	}

	public static Schedule getByNoteId(int noteId) {
		return first(find("noteid = ?", String.valueOf(noteId)));
	}

	/** Returns the new schedule's id. */
	public static int insert(ContentValues values) {
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on error; the cast keeps
		// it as an int id.
		return (int) NotesContentProvider.getDatabase().insert(TABLE, null, values);
	}

	public static void update(ContentValues values, int id) {
		NotesContentProvider.getDatabase().update(TABLE, values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	public static void delete(int id) {
		NotesContentProvider.getDatabase().delete(TABLE, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	public int getId() {
		return id;
	}

	public int getNoteId() {
		return noteId;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getRepeatType() {
		return repeatType;
	}
}
