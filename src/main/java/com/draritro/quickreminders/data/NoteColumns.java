package com.draritro.quickreminders.data;

/**
 * The columns of a stored note that the editor and the scheduled reminders read.
 */
public interface NoteColumns {

	String[] PROJECTION = { "_id", "notetitle", "notetext", "icon", "bigicon",
			"isExpandeble", "ispersistant", "showactionbuttons" };
}
