/*
 * Stores background tasks as rows of one SQLite table and rebuilds them from query results. Every
 * static helper locks on the passed DatabaseHelper, so calls from different threads run one at a
 * time. insert calls contains while already holding that lock, which Java's reentrant monitors
 * allow. insert upserts by id, finds lists one type oldest first, and the delete helpers remove
 * rows by id, by id list or all at once.
 */
package com.ixrivel.backstage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import elmevan.system.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BackstageTask {

    public static final String TABLE = "backstage";

    public static final String KEY_ID = "id";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";              //对应以下类型
    public static final String KEY_CREATE_AT = "createAt";     //后面任务的创建时间

    public static final int TYPE_STATISTICS = 0;
    public static final int TYPE_HTTP_REQUEST = 1;
    public static final int TYPE_PUBLISH_SHINE = 2;

    protected String id;
    protected String content;
    protected String url;
    protected int type;
    protected long createAt;

    public BackstageTask(String id, String content, String url, int type, long createAt) {
        this.id = id;
        this.content = content;
        this.url = url;
        this.type = type;
        this.createAt = createAt;
    }

    /**
     * Reads each column by name, so the query's column order does not matter. The cursor must
     * already sit on a row, as finds ensures by calling this only after moveToNext succeeds.
     */
    protected BackstageTask(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(KEY_ID));
        content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
        url = cursor.getString(cursor.getColumnIndex(KEY_URL));
        type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
        createAt = cursor.getLong(cursor.getColumnIndex(KEY_CREATE_AT));
    }

    /**
     * Returns the DDL without running it. IF NOT EXISTS makes repeated runs harmless, and id is
     * the text primary key that every lookup and write matches on.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                '`' + KEY_ID + "` TEXT PRIMARY KEY," +
                '`' + KEY_CONTENT + "` TEXT," +
                '`' + KEY_URL + "` TEXT," +
                '`' + KEY_TYPE + "` INTEGER," +
                '`' + KEY_CREATE_AT + "` INTEGER)";
    }

    public static boolean contains(String id, DatabaseHelper helper) {
        synchronized (helper) {
            SQLiteDatabase database = helper.getReadableDatabase();
            final String where = KEY_ID + "=?";
            final String[] whereArgs = new String[]{id};
            // For a non-null database the instanceof test holds, so the query goes through the NBS
            // instrumentation wrapper with the same arguments.
            Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(TABLE, null,
                    where, whereArgs, null,
                    null, null) : NBSSQLiteInstrumentation.query(
                    database, TABLE, null,
                    where, whereArgs, null,
                    null, null);
            try {
                // A null cursor counts as absent, and finally closes the cursor after the result
                // has been computed.
                return cursor != null && cursor.getCount() > 0;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Upserts by id: if a row with this id exists, its other four columns are overwritten;
     * otherwise a new row is added. Example: storing a task whose id is already saved with an
     * older createAt replaces that createAt instead of adding a second row.
     */
    public static void insert(BackstageTask bean, DatabaseHelper helper) {
        ContentValues cv = new ContentValues();
        synchronized (helper) {
            cv.put(KEY_CONTENT, bean.content);
            cv.put(KEY_URL, bean.url);
            cv.put(KEY_TYPE, bean.type);
            cv.put(KEY_CREATE_AT, bean.createAt);

            final boolean contains = contains(bean.id, helper);
            SQLiteDatabase db = helper.getWritableDatabase();
            if (contains) {
                final String where = KEY_ID + "=?";
                final String[] whereArgs = new String[]{bean.id};
                if (!(db instanceof SQLiteDatabase)) {
                    db.update(TABLE, cv, where, whereArgs);
                } else {
                    NBSSQLiteInstrumentation.update(db, TABLE, cv, where, whereArgs);
                }
            } else {
                // id is put only for a fresh row. On update it serves just as the match argument,
                // so the key itself is never rewritten.
                cv.put(KEY_ID, bean.id);
                if (!(db instanceof SQLiteDatabase)) {
                    db.insert(TABLE, null, cv);
                } else {
                    NBSSQLiteInstrumentation.insert(db, TABLE, null, cv);
                }
            }
        }
    }

    /**
     * Returns the count of deleted rows, which is 0 when no row has this id.
     */
    public static int delete(String id, DatabaseHelper helper) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            final String where = KEY_ID + "=?";
            final String[] whereArgs = new String[]{id};
            return !(db instanceof SQLiteDatabase) ? db.delete(TABLE, where, whereArgs)
                    : NBSSQLiteInstrumentation.delete(db, TABLE, where, whereArgs);
        }
    }

    /**
     * Removes all listed ids in one statement. The ids are bound as arguments, one per placeholder
     * from buildConditions, so their count and order line up.
     */
    public static int delete(String[] idArray, DatabaseHelper helper) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            final String where = buildConditions(idArray);
            return !(db instanceof SQLiteDatabase) ? db.delete(TABLE, where, idArray)
                    : NBSSQLiteInstrumentation.delete(db, TABLE, where, idArray);
        }
    }

    /**
     * Returns the tasks of one type sorted by createAt ascending, oldest first. The list is empty,
     * never null, when nothing matches or the query yields no cursor. The int type is concatenated
     * into the selection because it needs no quoting.
     */
    public static List<BackstageTask> finds(int type, DatabaseHelper helper) {

        synchronized (helper) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String order = KEY_CREATE_AT + " ASC";
            final String where = KEY_TYPE + "=" + type;
            Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(TABLE, null, where, null, null, null, order)
                    : NBSSQLiteInstrumentation.query(db, TABLE, null, where, null, null, null, order);
            List<BackstageTask> tasks;
            if (cursor != null) {
                tasks = new ArrayList<BackstageTask>(cursor.getCount());
                while (cursor.moveToNext()) {
                    tasks.add(new BackstageTask(cursor));
                }
                cursor.close();
            } else {
                tasks = new ArrayList<BackstageTask>();
            }
            return tasks;
        }
    }

    /**
     * A null selection deletes every row but keeps the table.
     */
    public static void clear(DatabaseHelper helper) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                db.delete(TABLE, null, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
            }
        }
    }

    /** Builds "id IN (?,?,...)" with one placeholder per id. */
    private static String buildConditions(String[] idArray) {
        // Example: three ids give "id IN (?,?,?)". The trim drops the trailing comma when there is
        // at least one id; with none, the empty list "id IN ()" matches no row.
        StringBuilder sb = new StringBuilder(KEY_ID).append(" IN (");
        for (int i = 0; i < idArray.length; i++) {
            sb.append("?,");
        }
        if (idArray.length > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(')');
        return sb.toString();
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    /**
     * Compares ids only, so tasks sharing an id are equal whatever their content, url or type.
     * hashCode uses the same id, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BackstageTask) {
            BackstageTask target = (BackstageTask) o;
            return target.id.equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
