/*
 * Keeps notes in a SQLite table behind a content provider that picks rows by the id at the end of
 * the URI. It also hands the same database to Schedule, whose table lives beside the notes.
 * DatabaseHelper creates both tables on first open. Query, insert, update and delete each go
 * through the helper built in onCreate. getDatabase reaches that helper on the provider instance
 * running in this process.
 */
package com.draritro.quickreminders.data;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.draritro.quickreminders.myApplication;

/**
 * The notes, one row each. Insert goes to CONTENT_URI and returns CONTENT_URI/<new id>; query,
 * update and delete take CONTENT_URI/<id>. The schedules live in the same database.
 */
public class NotesContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.draritro.quickreminders.notes/notes");

	private static final String TABLE = "notes";

	private DatabaseHelper database;

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Both tables are created together the first time quickreminders.db is opened at
			// version 1.
			super(context, "quickreminders.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, flag TEXT,"
					+ " recordid INTEGER, notetext TEXT, notetitle TEXT, description TEXT,"
					+ " icon INTEGER, bigicon INTEGER, isExpandeble INTEGER,"
					+ " ispersistant INTEGER, showactionbuttons INTEGER, createdon TEXT)");
			db.execSQL("CREATE TABLE schedules (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " noteid INTEGER, starttime INTEGER, hour INTEGER, minute INTEGER,"
					+ " repeattype INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext());
		return true;
	}

	/** The running app's database, through its provider, which this starts if it has not yet. */
	static SQLiteDatabase getDatabase() {
		ContentProviderClient client = myApplication.appContext.getContentResolver()
				.acquireContentProviderClient(CONTENT_URI);
		// getLocalContentProvider returns the provider object only when it runs in this process;
		// the cast reaches its private helper.
		SQLiteDatabase db = ((NotesContentProvider) client.getLocalContentProvider()).database
				.getWritableDatabase();
		// The client is released once the database is taken; the database belongs to the helper,
		// not to the client.
		client.release();
		return db;
	}

	private static String[] idOf(Uri uri) {
		return new String[] { uri.getLastPathSegment() };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The row is chosen only by the id in the URI; the selection and selectionArgs passed in
		// play no part.
		return database.getReadableDatabase().query(TABLE, projection, "_id = ?",
				idOf(uri), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row can't be written, which would give
		// CONTENT_URI/-1.
		return ContentUris.withAppendedId(CONTENT_URI,
				database.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return database.getWritableDatabase().update(TABLE, values, "_id = ?", idOf(uri));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.getWritableDatabase().delete(TABLE, "_id = ?", idOf(uri));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
