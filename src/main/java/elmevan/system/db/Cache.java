/*
 * Stores string content under string keys in one SQLite table, with an optional remark and a long
 * timestamp on each row. The static methods take a DatabaseHelper and lock on it. They open a
 * readable or writable database and send each query, insert, update or delete through an
 * instrumentation wrapper. Keys usually come from getCacheId, and many reads and deletes match a
 * key prefix with LIKE, so a family of related entries can be handled together. Multi-row reads
 * order by timestamp, newest first.
 */
package elmevan.system.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import elmevan.system.ELog;

import java.util.LinkedList;
import java.util.List;

public class Cache {
	
	/**
	 * Selects the comparison in the timestamp-based deleteByIds: MODE_PREVIOUS removes older rows,
	 * and any other value removes newer ones.
	 */
	public final static int MODE_PREVIOUS = 0;
    public final static int MODE_NEXT = 1;
    
    /**
     * Primary key of the row. Insert uses it to choose between updating and adding.
     */
    protected String id;
    protected String content;
    protected String remark;
    protected long timestamp;
	
	/**
	 * Joins the parts with underscores, using 0 when user is null. For example, "feed" with user
	 * id 7 and extra parts "a", "b" gives "feed_7_a_b". The shorter "feed_7" then serves as a
	 * prefix for the LIKE-based methods.
	 */
	public static String getCacheId(String id, IUser user, String...strings) {
        id += "_" + (user == null ? 0 : user.getId());
        for(String str: strings) {
            id += "_" + str;
        }
        return id;
    }

	public final static String KEY_ID = "id";
	public final static String KEY_CONTENT = "content";
	public final static String KEY_REMARK = "remark";
	public final static String KEY_TIMESTAMP = "timestamp";
	
	public static final String TABLE = "cache";
	
	public static String createTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (");
        builder.append('`').append(KEY_ID).append("` VARCHAR PRIMARY KEY,");
        builder.append('`').append(KEY_CONTENT).append("` TEXT,");
		builder.append('`').append(KEY_REMARK).append("` TEXT,");
        builder.append('`').append(KEY_TIMESTAMP).append("` INTEGER");
        builder.append(')');
        return builder.toString();
	}
	
	/**
	 * The row count of an exact-key query decides the result. A null id becomes the text "null"
	 * through String.valueOf.
	 */
	public static boolean contains(String id, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			
			String selection = KEY_ID + "=?";
			String[] selectionArgs = {String.valueOf(id)};
			
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, null) : db.query(TABLE, null, selection, selectionArgs, null, null, null);
			try {
				if(cursor != null) {
					int count = cursor.getCount();
					if(count > 0)
						return true;
				}
			} finally {
				if(cursor != null) cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * Works as an upsert. The content, remark and timestamp are written either way, but the key
	 * goes into the values only on the insert path, because the update path addresses the row
	 * through the selection. contains re-enters the same helper lock, which Java monitors allow,
	 * so no other call through this class on the same helper can run between the check and the
	 * write.
	 */
	public static void insert(Cache account, DatabaseHelper helper) {
		ContentValues value = new ContentValues();
		synchronized (helper) {
			
			value.put(KEY_CONTENT, account.content);
			value.put(KEY_REMARK, account.remark);
			value.put(KEY_TIMESTAMP, account.timestamp);

			boolean contains = contains(account.id, helper);
			SQLiteDatabase db = helper.getWritableDatabase();
			if (contains) {
				String selection = KEY_ID + "=?";
				String[] selectionArgs = {String.valueOf(account.id)};

				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.update(db, TABLE, value, selection, selectionArgs);
				} else {
					db.update(TABLE, value, selection, selectionArgs);
				}
			} else {
				value.put(KEY_ID, account.id);
				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.insert(db, TABLE, null, value);
				} else {
					db.insert(TABLE, null, value);
				}
			}
		}
	}

	public static void delete(String id, DatabaseHelper helper) {
		synchronized(helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String selection = KEY_ID + "=?";
			String[] selectionArgs = {String.valueOf(id)};
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.delete(db, TABLE, selection, selectionArgs);
			} else {
				db.delete(TABLE, selection, selectionArgs);
			}
		}
	}
	
	public static void clear(DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
			} else {
				db.delete(TABLE, null, null);
			}
		}
	}
	
	/**
	 * Each id is a prefix joined with OR. For {"a", "b"} this gives "id LIKE ? OR id LIKE ?" with
	 * the arguments "a%" and "b%". A null or empty array deletes every row.
	 */
	public static void deleteByIds(String[] ids, DatabaseHelper helper) {
        synchronized (helper) {
        	SQLiteDatabase db = helper.getWritableDatabase();
            if(ids != null && ids.length != 0) {
                StringBuilder condition = new StringBuilder();
                String key = KEY_ID;
                String[] selectionArgs = new String[ids.length];
                int index = 0;
                for(String id: ids) {
                    condition.append(" OR ").append(key).append(" LIKE ?");
                    selectionArgs[index++] = id + "%";
                }
                // Removes the leading " OR " (four characters) that the loop put in front of the
                // first term.
                if(condition.length() > 0)
                    condition.delete(0, 4);
                
                String selection = condition.toString();
                int row = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, TABLE, selection, selectionArgs) : db.delete(TABLE, selection, selectionArgs);
                ELog.e("Rows:" + row);
            } else {
            	if(db instanceof SQLiteDatabase) {
            		NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
            	} else {
            		db.delete(TABLE, null, null);
            	}
            }
        }
    }
	
	/**
	 * Keeps only rows whose key starts with one of the given prefixes. Every NOT LIKE term must
	 * hold, so a row is deleted only when it matches none of them. A null or empty array deletes
	 * every row.
	 */
	public static void deleteExcludeId(String[] ids, DatabaseHelper helper) {
        synchronized (helper) {
        	SQLiteDatabase db = helper.getWritableDatabase();
            if(ids != null && ids.length != 0) {
                StringBuilder condition = new StringBuilder();
                String key = KEY_ID;
                String[] selectionArgs = new String[ids.length];
                int index = 0;
                for(String id: ids) {
                    condition.append(" AND ").append(key).append(" NOT LIKE ?");
                    selectionArgs[index++] = id + "%";
                }
                if(condition.length() > 0)
                    condition.delete(0, 5);
                int row = (db instanceof SQLiteDatabase) ? NBSSQLiteInstrumentation.delete(db, TABLE, condition.toString(), selectionArgs) : db.delete(TABLE, condition.toString(), selectionArgs);
                ELog.w("condition.toString()" + condition.toString() + ", Rows:" + row);
            } else {
            	if(db instanceof SQLiteDatabase) {
            		NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
            	} else {
            		db.delete(TABLE, null, null);
            	}
            }
        }
    }
	
	/**
	 * Deletes rows under the key prefix whose timestamp lies strictly before or after the given
	 * one, depending on mode. For example, mode 0 with 1000 builds "id LIKE ? AND
	 * timestamp<'1000'". The timestamp is written into the SQL text, and only the prefix is a
	 * bound argument.
	 */
	public static void deleteByIds(String id, int mode, long timestamp, DatabaseHelper helper) {
        synchronized (helper) {
        	SQLiteDatabase db = helper.getWritableDatabase();
        	StringBuilder condition = new StringBuilder();
            condition.append(KEY_ID).append(" LIKE ?").append(" AND ").append(KEY_TIMESTAMP);
            if(mode == MODE_PREVIOUS) {
                condition.append('<');
            } else {
                condition.append('>');
            }
            condition.append('\'').append(timestamp).append('\'');
            
            String selection = condition.toString();
            String[] selectionArgs = {id + "%"};
            int row = (db instanceof SQLiteDatabase) ? NBSSQLiteInstrumentation.delete(db, TABLE, selection, selectionArgs) : db.delete(TABLE, selection, selectionArgs);
            ELog.w("Rows:" + row);
        }
    }
	
	/**
	 * Returns null when no row has exactly this key.
	 */
	public static Cache findById(String id, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			String selection = KEY_ID + "=?";
			String[] selectionArgs = {String.valueOf(id)};
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, null) : db.query(TABLE, null, selection, selectionArgs, null, null, null);
			try {
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						return new Cache(cursor);
					}
				}
				return null;
			} finally {
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Because rows are sorted newest first, the first row is the newest match, whatever the limit
	 * is. A limit of zero or below means no LIMIT clause.
	 */
	public static Cache findFirstByIdPrefix(String id, int limit, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			String selection = KEY_ID + " LIKE ?";
			String[] selectionArgs = {id + "%"};
			String li = null;
			if(limit > 0)
				li = String.valueOf(limit);
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC", li) : db.query(TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC", li);
			try {
				if(cursor != null) {
					if (cursor.moveToFirst()) {
						return new Cache(cursor);
					}
				}
				return null;
			} finally {
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * The limit applies to the newest-first order before the cursor moves to its last row. With a
	 * limit of 5 this returns the oldest of the five newest matches. With no limit (zero or below)
	 * it returns the oldest match overall.
	 */
	public static Cache findLastByIdPrefix(String id, int limit, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			String selection = KEY_ID + " LIKE ?";
			String[] selectionArgs = {id + "%"};
			String li = null;
			if(limit > 0)
				li = String.valueOf(limit);
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC", li) : db.query(TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC", li);
			try {
				if(cursor != null) {
					if (cursor.moveToLast()) {
						return new Cache(cursor);
					}
				}
				return null;
			} finally {
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches. Any key that begins with the prefix
	 * counts, so "feed_7" also picks up keys starting with "feed_70".
	 */
	public static List<Cache> findsByIdPrefix(String id, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			List<Cache> list = new LinkedList<Cache>();
			String selection = KEY_ID + " LIKE ?";
			String[] selectionArgs = {id + "%"};
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC") : db.query(TABLE, null, selection, selectionArgs, null, null, KEY_TIMESTAMP + " DESC");
			try {
				if(cursor != null) {
					while (cursor.moveToNext()) {
						list.add(new Cache(cursor));
					}
				}
				return list;
			} finally {
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * The count of a full-row query. It is 0 when the cursor is null or empty.
	 */
	public static int getCountByPrefixId(String id, DatabaseHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			String selection = KEY_ID + " LIKE ?";
			String[] selectionArgs = {id + "%"};
			Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, TABLE, null, selection, selectionArgs, null, null, null) : db.query(TABLE, null, selection, selectionArgs, null, null, null);
			try {
				if(cursor != null) {
					if(cursor.moveToFirst())
						return cursor.getCount();
				}
				return 0;
			} finally {
				if(cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Reads each column by name, so the cursor must be placed on a row and include all four
	 * columns. The queries in this class request every column.
	 */
	protected Cache(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndex(KEY_ID));
		this.content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
		this.remark = cursor.getString(cursor.getColumnIndex(KEY_REMARK));
		this.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP));
	}
	
	/**
	 * Leaves remark null, and an insert stores it as NULL.
	 */
	public Cache(String id, String content, long timestamp) {
		this.id = id;
		this.content = content;
		this.timestamp = timestamp;
	}
	
	public Cache(String id, String content, String remark, long timestamp) {
		this.id = id;
		this.content = content;
		this.remark = remark;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * After the key changes, a later insert writes under the new key and leaves any row under the
	 * old key in place.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
