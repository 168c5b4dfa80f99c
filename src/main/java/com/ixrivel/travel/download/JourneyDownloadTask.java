/*
 * Stores journey download tasks in an SQLite table and places each journey's files under
 * App.DOWNLOAD_PATH, with the partial archive at temp/J<id> and the extracted directory at J<id>.
 * Each lifecycle hook first lets DownloadTask change state and then writes the new state into the
 * row with the task's id through App.DB. As a result, the table follows the task while it runs.
 * Static helpers build the schema and query, insert, update and delete rows. Ids enter WHERE
 * clauses only after DatabaseUtils.sqlEscapeString quotes them.
 */
package com.ixrivel.travel.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ixrivel.travel.App;

import elmevan.system.db.DatabaseHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class JourneyDownloadTask extends DownloadTask {

	/**
	 * 表名
	 */
	public static final String TABLE = "jdls";

	/**
	 * id
	 */
	public static final String KEY_ID = "id";
	/**
	 * url
	 */
	public static final String KEY_URL = "url";
	/**
	 * version
	 */
	public static final String KEY_VERSION = "version";
	/**
	 * signature
	 */
	public static final String KEY_SIGNATURE = "signature";
	/**
	 * state
	 */
	public static final String KEY_STATE = "state";
	/**
	 * length
	 */
	public static final String KEY_LENGTH = "length";
	/**
	 * userid
	 */
	public static final String KEY_USER_ID = "userid";
	/**
	 * extras
	 */
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Insertion time in milliseconds; both list queries sort by it ascending, so older tasks come
	 * first.
	 */
	public static final String KEY_CREATE_AT = "createAt";

	public JourneyDownloadTask(String id, String url, String version,
			String signature, long length, int userId, String extras) {
		super(id, url, version, signature, length, userId, extras);
	}

	/**
	 * Goes through the main constructor, so paths and progress come from the id and the disk, then
	 * restores the saved state over the STATE_DOWNLOADABLE the constructor set.
	 */
	protected JourneyDownloadTask(Cursor cursor) {
		this(cursor.getString(cursor.getColumnIndex(KEY_ID)), cursor
				.getString(cursor.getColumnIndex(KEY_URL)), cursor
				.getString(cursor.getColumnIndex(KEY_VERSION)), cursor
				.getString(cursor.getColumnIndex(KEY_SIGNATURE)), cursor
				.getLong(cursor.getColumnIndex(KEY_LENGTH)), cursor
				.getInt(cursor.getColumnIndex(KEY_USER_ID)), cursor
				.getString(cursor.getColumnIndex(KEY_EXTRAS)));
		this.state = cursor.getInt(cursor.getColumnIndex(KEY_STATE));
	}

	public JourneyDownloadTask(Parcel source) {
		super(source);
	}

	@Override
	protected String getDownloadDir() {
		return App.DOWNLOAD_PATH;
	}

	@Override
	protected File getDownloadFile() {
		// For example, id 42 gives <DOWNLOAD_PATH>/temp/J42; these getters use only id and a
		// static path, which is why the superclass constructor can call them.
		return new File(getDownloadDir() + "/temp", getTargetDirName());
	}

	@Override
	protected String getTargetDirName() {
		return "J" + id;
	}

	@Override
	protected File getTargetDir() {
		return new File(getDownloadDir(), getTargetDirName());
	}

	@Override
	public JourneyDownloadTask clone() {
		return new JourneyDownloadTask(id, url, version, signature, length,
				userId, extras);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The row is written after super.onStart() sets state, so it stores the new value; the
		// other hooks follow the same order.
		update(id, state, App.DB);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores whatever state super.onPause() left, including downloading when a resume request
		// reverted the pause.
		update(id, state, App.DB);
	}

	@Override
	protected void onComplate() {
		super.onComplate();
		update(id, state, App.DB);
	}

	@Override
	protected void onError() {
		super.onError();
		// Also runs when super.onError() left a paused task unchanged, rewriting the same state.
		update(id, state, App.DB);
	}

	/**
	 * IF NOT EXISTS lets this statement run again without failing; id as primary key allows one
	 * row per task.
	 */
	public static String createTable() {
		StringBuilder builder = new StringBuilder(128);
		builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE);
		builder.append(" (");
		builder.append('`').append(KEY_ID).append("` TEXT PRIMARY KEY");
		builder.append(',');
		builder.append('`').append(KEY_URL).append("` TEXT");
		builder.append(',');
		builder.append('`').append(KEY_VERSION).append("` TEXT");
		builder.append(',');
		builder.append('`').append(KEY_SIGNATURE).append("` TEXT");
		builder.append(',');
		builder.append('`').append(KEY_STATE).append("` TEXT");
		builder.append(',');
		builder.append('`').append(KEY_LENGTH).append("` INTEGER");
		builder.append(',');
		builder.append('`').append(KEY_USER_ID).append("` INTEGER");
		builder.append(',');
		builder.append('`').append(KEY_EXTRAS).append("` TEXT");
		builder.append(',');
		builder.append('`').append(KEY_CREATE_AT).append("` INTEGER");
		builder.append(')');
		return builder.toString();
	}

	/**
	 * Rebuilds tasks from parcels written by DownloadTask.writeToParcel.
	 */
	public static final Parcelable.Creator<JourneyDownloadTask> CREATOR = new Parcelable.Creator<JourneyDownloadTask>() {

		@Override
		public JourneyDownloadTask[] newArray(int size) {
			return new JourneyDownloadTask[size];
		}

		@Override
		public JourneyDownloadTask createFromParcel(Parcel source) {
			return new JourneyDownloadTask(source);
		}
	};

	/**
	 * Lists the user's tasks whose state is in states, oldest first; for example, states {0,1} and
	 * user 7 give the selection "state IN (0,1) AND userid=7".
	 */
	public static List<JourneyDownloadTask> finds(final int userId,
			final int[] states, DatabaseHelper dbHelper) {
		List<JourneyDownloadTask> list = new LinkedList<JourneyDownloadTask>();
		StringBuilder builder = new StringBuilder();
		builder.append(KEY_STATE).append(" IN (");
		for (int state : states) {
			builder.append(state).append(',');
		}
		if (states.length > 0) {
			// 去掉末尾多余的逗号
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(") AND ").append(KEY_USER_ID + "=" + userId);

		final SQLiteDatabase readableDatabase = dbHelper
				.getReadableDatabase();
		Cursor cursor = null;
		String selection = null;
		// An empty array leaves the selection null, so every row in the table is returned
		// regardless of user.
		if(states != null && states.length != 0){
			selection = builder.toString();
		}
		// When the handle is an SQLiteDatabase, the query goes through NBSSQLiteInstrumentation;
		// otherwise it is run directly, with the same arguments either way.
		if (!(readableDatabase instanceof SQLiteDatabase)) {
			cursor = readableDatabase.query(TABLE,
					null, selection, null, null, null, KEY_CREATE_AT
							+ " ASC");
		} else {
			cursor = NBSSQLiteInstrumentation.query(
					readableDatabase, TABLE, null, selection, null, null, null,
					KEY_CREATE_AT + " ASC");
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new JourneyDownloadTask(cursor));
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns all of the user's tasks, oldest first, but deletes the row of any completed task
	 * whose extracted directory is gone (the isInvalid test) instead of listing it.
	 */
	public static List<JourneyDownloadTask> finds(final int userId,
			DatabaseHelper dbHelper) {
		List<JourneyDownloadTask> list = new LinkedList<JourneyDownloadTask>();
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		Cursor cursor = null;
		String selection = KEY_USER_ID + "=" + userId;
		if (!(readableDatabase instanceof SQLiteDatabase)) {
			cursor = readableDatabase.query(TABLE,
					null, selection, null, null, null, KEY_CREATE_AT
							+ " ASC");
		} else {
			cursor = NBSSQLiteInstrumentation.query(
					readableDatabase, TABLE, null, selection, null, null, null,
					KEY_CREATE_AT + " ASC");
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				JourneyDownloadTask task = new JourneyDownloadTask(cursor);
				// 已完成但目标目录不存在的记录直接删除
				if (task.state == STATE_COMPLATE && !task.targetDir.exists()) {
					String whereClause = KEY_ID + "=" + DatabaseUtils.sqlEscapeString(task.id);
					if (!(readableDatabase instanceof SQLiteDatabase)) {
						readableDatabase.delete(TABLE, whereClause, null);
					} else {
						NBSSQLiteInstrumentation.delete(
								readableDatabase, TABLE, whereClause, null);
					}
				} else {
					list.add(task);
				}
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns the task with this id, or null when no row matches; the cursor is closed even if
	 * building the task throws.
	 */
	public static JourneyDownloadTask find(String id, DatabaseHelper dbHelper) {
		JourneyDownloadTask task = null;
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		Cursor cursor = null;
		String selection = KEY_ID + "=" + DatabaseUtils.sqlEscapeString(id);

		if (!(readableDatabase instanceof SQLiteDatabase)) {
			cursor = readableDatabase.query(TABLE,
					null, selection, null, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(
					readableDatabase, TABLE, null, selection, null, null, null,
					null);
		}

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					task = new JourneyDownloadTask(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		return task;
	}

	/**
	 * True when at least one row has this id.
	 */
	public static boolean contains(String id, DatabaseHelper dbHelper) {
		boolean containes = false;
		final SQLiteDatabase readableDatabase = dbHelper
				.getReadableDatabase();
		Cursor cursor = null;
		String selection = KEY_ID + "=" + DatabaseUtils.sqlEscapeString(id);
		if (!(readableDatabase instanceof SQLiteDatabase)) {
			cursor = readableDatabase.query(TABLE,
					null, selection, null, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(
					readableDatabase, TABLE, null, selection, null, null, null,
					null);
		}

		if (cursor != null) {
			try {
				containes = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return containes;
	}

	/**
	 * Upsert: an existing row has url, version, signature, state, length and extras replaced while
	 * keeping id, userid and createAt; a new row also receives id, userid and the current time as
	 * createAt.
	 */
	public static void update(JourneyDownloadTask task, DatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(JourneyDownloadTask.KEY_URL, task.url);
		values.put(JourneyDownloadTask.KEY_VERSION, task.version);
		values.put(JourneyDownloadTask.KEY_SIGNATURE, task.signature);
		values.put(JourneyDownloadTask.KEY_STATE, task.state);
		values.put(JourneyDownloadTask.KEY_LENGTH, task.length);
		values.put(JourneyDownloadTask.KEY_EXTRAS, task.extras);

		final SQLiteDatabase writableDatabase = dbHelper
				.getWritableDatabase();
		boolean exists = contains(task.id, dbHelper);

		if (exists) {
			String whereClause = JourneyDownloadTask.KEY_ID + "="
					+ DatabaseUtils.sqlEscapeString(task.id);
			if (!(writableDatabase instanceof SQLiteDatabase)) {
				writableDatabase.update(TABLE, values, whereClause, null);
			} else {
				NBSSQLiteInstrumentation.update(writableDatabase,
						TABLE, values, whereClause, null);
			}
		} else {
			values.put(JourneyDownloadTask.KEY_ID, task.id);
			values.put(JourneyDownloadTask.KEY_USER_ID, task.userId);
			values.put(JourneyDownloadTask.KEY_CREATE_AT,
					System.currentTimeMillis());
			if (!(writableDatabase instanceof SQLiteDatabase)) {
				writableDatabase.insert(TABLE, null, values);
			} else {
				NBSSQLiteInstrumentation.insert(
						writableDatabase, TABLE, null, values);
			}
		}
	}

	/**
	 * Changes only the state column and writes nothing when no row has this id; state is an int,
	 * so only digits and a sign enter the SQL.
	 */
	public static void update(String id, int state, DatabaseHelper dbHelper) {
		final SQLiteDatabase writableDatabase = dbHelper
				.getWritableDatabase();
		String sql = "UPDATE `" + JourneyDownloadTask.TABLE + "` SET "
				+ JourneyDownloadTask.KEY_STATE + "=" + state + " WHERE "
				+ JourneyDownloadTask.KEY_ID + "=" + DatabaseUtils.sqlEscapeString(id);
		if (!(writableDatabase instanceof SQLiteDatabase)) {
			writableDatabase.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(
					writableDatabase, sql);
		}
	}

	/**
	 * Returns the number of rows removed, at most 1 because id is the primary key.
	 */
	public static int delete(String id, DatabaseHelper dbHelper) {
		final SQLiteDatabase writableDatabase = dbHelper
				.getWritableDatabase();
		String whereClause = JourneyDownloadTask.KEY_ID + "=" + DatabaseUtils.sqlEscapeString(id);
		if (!(writableDatabase instanceof SQLiteDatabase)) {
			return writableDatabase.delete(JourneyDownloadTask.TABLE, whereClause, null);
		}
		return NBSSQLiteInstrumentation.delete(
				writableDatabase, JourneyDownloadTask.TABLE, whereClause,
				null);
	}

	/**
	 * A null where clause removes every row of the table; the count of deleted rows is returned.
	 */
	public static int deleteAll(DatabaseHelper dbHelper) {
		final SQLiteDatabase writableDatabase = dbHelper
				.getWritableDatabase();
		if (!(writableDatabase instanceof SQLiteDatabase)) {
			return writableDatabase.delete(JourneyDownloadTask.TABLE, null, null);
		}
		return NBSSQLiteInstrumentation.delete(
				writableDatabase, JourneyDownloadTask.TABLE, null, null);
	}

}
