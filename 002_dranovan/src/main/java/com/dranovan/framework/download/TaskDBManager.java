/*
 * One static database handle serves every call. saveTask writes a fresh row per address, and
 * updateTask later changes that row's state and sizes.
 */
package com.dranovan.framework.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Records each download (address, file, state, sizes) in its own SQLite database. Until init is
 * called nothing is recorded.
 */
public class TaskDBManager {
	/**
	 * Values stored in the state column.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_ERROR = 3;
	private static final String TBL_NAME = "download_task";
	/**
	 * Stays null until init; saveTask and updateTask return without writing while it is null.
	 */
	private static SQLiteDatabase db;

	/**
	 * @param onSdcard true keeps the database file in external storage, false in the app's own
	 *                 database folder
	 */
	public static synchronized void init(Context context, boolean onSdcard, String dbName) {
		// A second init keeps the first database, even if the name or location differs.
		if (db != null) {
			return;
		}
		File file = onSdcard ? new File(Environment.getExternalStorageDirectory(), dbName) : context.getDatabasePath(dbName);
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The address is the primary key, so each address has at most one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_NAME
				+ " (url TEXT PRIMARY KEY, path TEXT, state INTEGER, cursize INTEGER, totalsize INTEGER)");
	}

	static synchronized void saveTask(Request request, int state) {
		if (db == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("url", request.requestUrl);
		cv.put("path", request.dstFilePath);
		cv.put("state", state);
		cv.put("cursize", 0L);
		cv.put("totalsize", 0L);
		// CONFLICT_REPLACE overwrites any existing row for the address, resetting both sizes to 0
		// when a download is queued again.
		db.insertWithOnConflict(TBL_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static synchronized void updateTask(String url, int state, long curSize, long totalSize) {
		if (db == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		cv.put("cursize", curSize);
		cv.put("totalsize", totalSize);
		// Matches by address only; an address without a saved row changes nothing.
		db.update(TBL_NAME, cv, "url=?", new String[] { url });
	}
}
