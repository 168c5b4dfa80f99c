/*
 * Stores drafts in one SQLite table reached through App.DB. Each row keeps the whole DraftBean as
 * JSON in the content column, beside copies of the topic id, uuid, title, cover, owner login id
 * and update time. Lookups and the list read back only the JSON and rebuild beans from it with
 * Gson. A login id of 0 counts as logged out, so those reads return null or an empty list.
 */
package com.ixrivel.travel.shine.wanfa.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import java.util.ArrayList;
import java.util.List;

public class DraftDb {

    /**
     * Only builds the CREATE TABLE text and does not run it. The uuid is the primary key, so each
     * uuid has at most one row. The update time is stored as whole seconds.
     */
    public static String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (");
        sb.append('`').append(KEY_UUID).append("` TEXT PRIMARY KEY,");
        sb.append('`').append(KEY_ID).append("` TEXT,");
        sb.append('`').append(KEY_CONTENT).append("` TEXT,");
        sb.append('`').append(KEY_TITLE).append("` TEXT,");
        sb.append('`').append(KEY_COVER).append("` TEXT,");
        sb.append('`').append(KEY_USER).append("` TEXT,");
        sb.append('`').append(KEY_UPDATE_TIME).append("` INTEGER");
        sb.append(')');
        return sb.toString();
    }

    /**
     * Works as insert-or-update. The existing row is found through getDraftByTopicUUId, which only
     * matches rows of the current user. When the login id is 0, old is always null and the insert
     * path runs. A null bean or empty uuid does nothing.
     */
    static void insert(DraftBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.uuid)) {
            return;
        }
        DraftBean old = getDraftByTopicUUId(bean.uuid);
        SQLiteDatabase db = App.DB.getWritableDatabase();
        ContentValues values = draftBeanToContentValues(bean);
        // draftBeanToContentValues leaves the user column out, so it is set here on both paths.
        values.put(KEY_USER, App.getLoginId());
        if (old == null) {// 如果之前不存在，新增操作。
            NBSSQLiteInstrumentation.insert(db, TABLE, null, values);
        } else {
            String where = '`' + KEY_UUID + "`=?";
            db.updateWithOnConflict(TABLE, values, where, new String[]{bean.uuid}, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    static int delete(String UUID) {
        SQLiteDatabase db = App.DB.getWritableDatabase();
        // The where clause has only the uuid, so the row is removed whoever owns it.
        // String.valueOf turns a null uuid into the text null. The return value is the number of
        // rows deleted.
        String where = KEY_UUID + "=?";
        return NBSSQLiteInstrumentation.delete(db, TABLE, where, new String[]{String.valueOf(UUID)});
    }

    /**
     * 根据话题ID去查询草稿内容
     * 如果出错、为空、不存在对应话题草稿，返回null
     */
    static DraftBean getDraftByTopicId(String topicId) {
        // Checked before the query, so nothing is read while logged out.
        int userId = App.getLoginId();
        if (userId == 0) {
            return null;
        }
        if (TextUtils.isEmpty(topicId))
            return null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = App.DB.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select ").append(KEY_CONTENT);
            sql.append(" from `").append(TABLE).append("`");
            // Topic id is not unique, so several rows may match. With no ORDER BY, the loop
            // returns the first row SQLite yields.
            sql.append(" where ").append(KEY_ID).append("=? ");
            sql.append(" and `").append(KEY_USER).append("`=? ");
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql.toString(), new String[]{topicId, userId + ""});
            while (cursor.moveToNext()) {
                // Only the JSON column is read. The returned bean comes wholly from it, not from
                // the title or cover columns.
                String json = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
                Gson gson = new Gson();
                return NBSGsonInstrumentation.fromJson(gson, json, DraftBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * Same steps as getDraftByTopicId, but keyed on the primary key, so at most one row of the
     * current user matches.
     */
    static DraftBean getDraftByTopicUUId(String uuid) {
        int userId = App.getLoginId();
        if (userId == 0) {
            return null;
        }
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = App.DB.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select ").append(KEY_CONTENT);
            sql.append(" from `").append(TABLE).append("`");
            sql.append(" where ").append(KEY_UUID).append("=? ");
            sql.append(" and `").append(KEY_USER).append("`=? ");
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql.toString(), new String[]{uuid, userId + ""});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
                Gson gson = new Gson();
                return NBSGsonInstrumentation.fromJson(gson, json, DraftBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return null;
    }

    static void update(DraftBean bean) {
        // The bean must be non-null, because it is used here before the try. Unlike insert,
        // nothing checks for an existing row and the user column is not set. The stored owner
        // stays as it was, and an unknown uuid changes no rows.
        ContentValues values = draftBeanToContentValues(bean);
        try {
            SQLiteDatabase db = App.DB.getWritableDatabase();
            String where = '`' + KEY_UUID + "`=?";
            db.updateWithOnConflict(TABLE, values, where, new String[]{String.valueOf(bean.uuid)}, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int getDraftCount() {
        // Counts every row in the table, with no user condition.
        String sql = "select count(*) from " + TABLE;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = App.DB.getReadableDatabase();
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                // A result of -1 means the query gave no row or threw, so it is not a real count.
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(cursor);
        }
    }

    /**
     * Never returns null. The list is empty when logged out and is sorted by update time, newest
     * first.
     */
    static List<DraftBean> getDraftList() {
        List<DraftBean> list = new ArrayList<>();
        int userId = App.getLoginId();
        if (userId == 0) {
            return list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = App.DB.getReadableDatabase();
            StringBuilder sql1 = new StringBuilder();
            sql1.append("select `").append(KEY_ID).append("`, `").append(KEY_UUID).append("`, `").append(KEY_TITLE).append("`, `").append(KEY_COVER).append("`, `").append(KEY_CONTENT).append('`');
            sql1.append(" from `").append(TABLE).append("` ");
            String sql = "where + KEY_USER='" + userId + "' order by `" + KEY_UPDATE_TIME + "` desc";
            sql1.append(sql);
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql1.toString(), null);
            while (cursor.moveToNext()) {
                // If an exception happens part way through, the beans already added are still
                // returned.
                Gson gson = new Gson();
                String s = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
                DraftBean bean = NBSGsonInstrumentation.fromJson(gson, s, DraftBean.class);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Only the topic id, uuid, title and cover get their own columns. The whole bean, nested data
     * included, goes into the content column as JSON. The time is cut to seconds by integer
     * division, so 12,345 ms becomes 12.
     */
    private static ContentValues draftBeanToContentValues(DraftBean obj) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, obj.topicId);
        values.put(KEY_UUID, obj.uuid);
        values.put(KEY_TITLE, obj.title);
        values.put(KEY_COVER, obj.cover);
        Gson gson = new Gson();
        values.put(KEY_CONTENT, NBSGsonInstrumentation.toJson(gson, obj));
        values.put(KEY_UPDATE_TIME, System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * Errors from close are swallowed so they can't replace the value returned from the try block.
     */
    private static void close(Cursor cursor) {
        if (cursor == null) return;
        try {
            cursor.close();
        } catch (Exception e) {
        }
    }

    /**
     * createTable uses IF NOT EXISTS, so renaming the table or columns here only affects newly
     * created tables.
     */
    private static final String TABLE = "DraftDb";

    private static final String KEY_ID = "KEY_ID";
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_COVER = "KEY_COVER";
    private static final String KEY_USER = "KEY_USER";
    private static final String KEY_CONTENT = "KEY_CONTENT";
    private static final String KEY_UPDATE_TIME = "KEY_UPDATE_TIME";
}
