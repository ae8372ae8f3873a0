/*
 * Wraps one SQLite table through SQLiteOpenHelper. add writes or overwrites a row by _id, update
 * changes only status, and the two deletes remove rows by _id or by questid. get and
 * getListByQuestid share one query helper that turns rows into CgxMsb. The public methods are
 * synchronized on the helper, so calls from several threads on one instance run one at a time.
 */
package com.drabero.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabero.client.bean.serverRetObj.CgxMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice answers recorded on this device and not yet uploaded, one row per recording. status is 0
 * while the upload runs and 1 once it failed; a row is deleted when the upload succeeds.
 */
public class CGXDB extends SQLiteOpenHelper {

	private static final String TABLE = "cgx";

	public CGXDB(Context context) {
		// onCreate runs only when cgx.db does not yet exist, and onUpgrade is empty, so a schema
		// change reaches existing installs only through code added there.
		super(context, "cgx.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, path TEXT, url TEXT,"
				+ " duration INTEGER, questid TEXT, create_timestamp TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void add(String id, String path, String url, int duration,
			String questid, String createTimestamp, int status) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("path", path);
		values.put("url", url);
		values.put("duration", duration);
		values.put("questid", questid);
		values.put("create_timestamp", createTimestamp);
		values.put("status", status);
		// replace is INSERT OR REPLACE on the _id primary key, so adding an id that is already
		// stored overwrites that whole row instead of failing.
		getWritableDatabase().replace(TABLE, null, values);
	}

	public synchronized void update(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Only status is touched; an id with no row changes nothing.
		getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { id });
	}

	public synchronized void delete(String id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { id });
	}

	public synchronized void deleteByPaintid(String questid) {
		// Removes every recording of one question at once.
		getWritableDatabase().delete(TABLE, "questid = ?", new String[] { questid });
	}

	/** The row of a recording, or null. */
	public synchronized CgxMsb get(String id) {
		List<CgxMsb> list = query("_id = ?", id);
		// _id is the primary key, so the list holds at most one row.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The recordings of a question, oldest first. */
	public synchronized List<CgxMsb> getListByQuestid(String questid) {
		return query("questid = ?", questid);
	}

	private List<CgxMsb> query(String selection, String arg) {
		List<CgxMsb> list = new ArrayList<CgxMsb>();
		// create_timestamp is a TEXT column, so this ordering compares strings; it follows time
		// order only while all stamps have the same number of digits.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, new String[] { arg },
				null, null, "create_timestamp");
		try {
			while (c.moveToNext()) {
				// Columns are looked up by name, so their order in the table does not matter.
				// CgxMsb takes id, timestamp, path, url, duration, questid, status.
				list.add(new CgxMsb(c.getString(c.getColumnIndex("_id")),
						c.getString(c.getColumnIndex("create_timestamp")),
						c.getString(c.getColumnIndex("path")),
						c.getString(c.getColumnIndex("url")),
						c.getInt(c.getColumnIndex("duration")),
						c.getString(c.getColumnIndex("questid")),
						c.getInt(c.getColumnIndex("status"))));
			}
		} finally {
			// Closing the cursor in finally frees it even when reading a row throws.
			c.close();
		}
		return list;
	}
}
