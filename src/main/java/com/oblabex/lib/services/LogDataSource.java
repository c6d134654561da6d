/*
 * SQLite helper for the log: one table of auto-numbered rows, each holding a time in milliseconds
 * and a message. It offers inserts, a newest-first query with a limit, and a way to clear every
 * row.
 */
package com.oblabex.lib.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the log items in SQLite.
 */
public class LogDataSource extends SQLiteOpenHelper {

	private static final String TABLE_LOG = "log";

	public LogDataSource(Context context) {
		// The database file is log.db at schema version 1; onCreate builds the table the first
		// time the database is opened.
		super(context, "log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, message TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addLogItem(String message) {
		ContentValues values = new ContentValues();
		// The time is taken at insert, in milliseconds since the epoch.
		values.put("time", System.currentTimeMillis());
		values.put("message", message);
		getWritableDatabase().insert(TABLE_LOG, null, values);
	}

	/** The newest items first, at most limit. */
	public List<LogItem> getLogItems(int limit) {
		List<LogItem> items = new ArrayList<LogItem>();
		// Ordering by the auto-increment id gives the rows in reverse order of insertion. The
		// limit is passed as text, so 50 returns the 50 newest rows.
		Cursor cursor = getReadableDatabase().query(TABLE_LOG, new String[] {"time", "message"}, null, null, null, null, "_id DESC", String.valueOf(limit));
		while (cursor.moveToNext()) {
			items.add(new LogItem(cursor.getLong(0), cursor.getString(1)));
		}
		cursor.close();
		return items;
	}

	public void deleteLogItems() {
		getWritableDatabase().delete(TABLE_LOG, null, null);
	}
}
