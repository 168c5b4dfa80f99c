/*
 * Represents a place (continent, country or city, told apart by level) and keeps copies in the
 * SQLite table res_places. Records arrive from JSON through parse. They are written in bulk by
 * joining them into one multi-row INSERT with InsertSqlBuilder and passing its string to insert.
 * The static find and finds queries read them back, turning each cursor row into an object through
 * the Cursor constructor. Every static database method locks on the DatabaseHelper it is given, so
 * calls sharing one helper run one at a time.
 */
package com.ixrivel.travel.res;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import elmevan.system.db.DatabaseHelper;
import elmevan.system.db.DatabaseUtil;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDataRes implements Parcelable {

    public static final int LEVEL_CONTINENT = 1;//大洲
    public static final int LEVEL_COUNTRY = 2;//国家
    public static final int LEVEL_CITY = 3;//城市

    /**
     * parentId holds the id of another place. level is the value the level queries filter on, and
     * rank is the key the queries sort ascending by.
     */
    protected int id;
    protected int parentId;
    protected int level;
    protected int rank;
    protected String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.parentId);
        dest.writeInt(this.level);
        dest.writeInt(this.rank);
        dest.writeString(this.name);
    }

    public PlaceDataRes() {
    }

    protected PlaceDataRes(Parcel in) {
        this.id = in.readInt();
        this.parentId = in.readInt();
        this.level = in.readInt();
        this.rank = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<PlaceDataRes> CREATOR = new Parcelable.Creator<PlaceDataRes>() {
        @Override
        public PlaceDataRes createFromParcel(Parcel source) {
            return new PlaceDataRes(source);
        }

        @Override
        public PlaceDataRes[] newArray(int size) {
            return new PlaceDataRes[size];
        }
    };

    /**
     * Reads the row the cursor currently points at, so callers must move the cursor onto a row
     * first. Columns are looked up by name, so the query must return all five KEY_ columns, as the
     * null projection in the queries here does.
     */
    public PlaceDataRes(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        this.parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
        this.level = cursor.getInt(cursor.getColumnIndex(KEY_LEVEL));
        this.rank = cursor.getInt(cursor.getColumnIndex(KEY_RANK));
        this.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
    }

    /**
     * Maps the JSON keys onto fields: pId becomes parentId, orderSort becomes rank and cnName
     * becomes name. optString gives an empty string, not null, when cnName is absent.
     */
    public void parse(JSONObject obj) throws JSONException {
        this.id = Tools.getInt(obj, "id");
        this.parentId = Tools.getInt(obj, "pId");
        this.level = Tools.getInt(obj, "level");
        this.rank = Tools.getInt(obj, "orderSort");
        this.name = obj.optString("cnName");
    }

    /**
     * Returns every field to its default so the object can be refilled, for example by parse.
     */
    public void reset() {
        this.rank = 0;
        this.level = 0;
        this.parentId = 0;
        this.id = 0;
        this.name = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Table and column names are shared by createTable, the insert builder, the Cursor constructor
     * and the query selections. Renaming a constant changes all of them at once.
     */
    public static final String TABLE = "res_places";
    public static final String KEY_ID = "id";
    public static final String KEY_PARENT_ID = "pid";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_RANK = "rank";
    public static final String KEY_NAME = "name";

    /**
     * Returns the DDL text for the caller to execute. IF NOT EXISTS lets it be run again without
     * failing when the table already exists.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE + " (" +
                '`' + KEY_ID + "` VARCHAR PRIMARY KEY," +
                '`' + KEY_PARENT_ID + "` INTEGER," +
                '`' + KEY_LEVEL + "` INTEGER," +
                '`' + KEY_RANK + "` INTEGER," +
                '`' + KEY_NAME + "` TEXT)";
    }

    /**
     * Empties the table: a null where clause deletes all rows.
     */
    public static void deleteAll(DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            NBSSQLiteInstrumentation.delete(db, TABLE, null, null);
        }
    }

    /**
     * Executes a complete SQL statement, such as the string built by InsertSqlBuilder, on the
     * writable database under the helper's lock.
     */
    public static void insert(String sql, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }


    /**
     * Builds one multi-row INSERT statement as text: reset (the constructor already calls it),
     * append each record, then end, then toString. Example: id 5, parentId 2, level 3, rank 1 and
     * name Xi'an add (5,2,3,1,'Xi''an'), and end strips the trailing comma. Values are written
     * into the SQL text rather than bound.
     */
    public static class InsertSqlBuilder {

        /**
         * Counts the records appended since the last reset, so a caller can check whether the
         * statement holds any rows before running it.
         */
        private int count;
        private StringBuilder builder = new StringBuilder();

        public InsertSqlBuilder() {
            reset();
        }

        public InsertSqlBuilder reset() {
            this.count = 0;
            // The builder is empty on first construction, so this delete only runs when an
            // instance is reused.
            if (this.builder.length() > 0) {
                this.builder.delete(0, this.builder.length());
            }
            this.builder.append("INSERT INTO `").append(TABLE).append("` (").
                    append('`').append(KEY_ID).append("`,").
                    append('`').append(KEY_PARENT_ID).append("`,").
                    append('`').append(KEY_LEVEL).append("`,").
                    append('`').append(KEY_RANK).append("`,").
                    append('`').append(KEY_NAME).append("`) VALUES ");
            return this;
        }

        public InsertSqlBuilder append(PlaceDataRes data) {
            // Each row is followed by a comma so rows can be chained; end removes the final one.
            ++this.count;
            // 单引号需转义为两个单引号
            String name = data.name == null ? null : data.name.replace("'", "''");
            this.builder.append('(').
                    append(data.id).append(',').
                    append(data.parentId).append(',').
                    append(data.level).append(',').
                    append(data.rank).append(',').
                    append('\'').append(name).append("'),");
            return this;
        }

        public InsertSqlBuilder end() {
            // Only a trailing comma is removed, so calling end twice, or on a builder with no
            // rows, leaves the text unchanged.
            if (this.builder.length() > 0) {
                if (this.builder.charAt(this.builder.length() - 1) == ',') {
                    this.builder.deleteCharAt(this.builder.length() - 1);
                }
            }
            return this;
        }

        public int getCount() {
            return this.count;
        }

        @Override
        public String toString() {
            return this.builder.toString();
        }
    }


    /**
     * Returns the row with the given id. It returns null when no row matches or when no cursor is
     * returned. The id is written straight into the selection text.
     */
    public static PlaceDataRes find(int id, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = KEY_ID + '=' + id;
            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection, null, null,
                    null, null);
            if (cursor == null) {
                return null;
            }
            PlaceDataRes data = null;
            if (cursor.moveToFirst()) {
                data = new PlaceDataRes(cursor);
            }
            cursor.close();
            return data;
        }
    }

    /**
     * Returns all places at one level, sorted by rank ascending. When nothing matches or no cursor
     * is returned, the result is an empty list, never null.
     */
    public static List<PlaceDataRes> finds(int level, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = KEY_LEVEL + '=' + level;
            String orderBy = KEY_RANK + " ASC";
            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection, null, null, null, orderBy);
            List<PlaceDataRes> result;
            if (cursor == null) {
                result = new ArrayList<>();
            } else {
                // Sizing the list from getCount avoids regrowth while rows are copied.
                int count = cursor.getCount();
                result = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    result.add(new PlaceDataRes(cursor));
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Searches for names containing the keywords, sorted by rank. The keywords pass through
     * DatabaseUtil.keyWordsFormat before being placed between % wildcards in the LIKE pattern. The
     * ESCAPE clause declares '/' as that pattern's escape character.
     */
    public static List<PlaceDataRes> finds(String keyWords, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            StringBuilder selection = new StringBuilder(KEY_NAME);
            selection.append(" LIKE '%").append(DatabaseUtil.keyWordsFormat(keyWords)).append("%' ")
                    .append("ESCAPE '/'");

            String orderBy = KEY_RANK + " ASC";
            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null, orderBy);
            List<PlaceDataRes> result;
            if (cursor == null) {
                result = new ArrayList<>();
            } else {
                int count = cursor.getCount();
                result = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    result.add(new PlaceDataRes(cursor));
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Runs the same name search restricted to one level. This query has no ORDER BY, so rows come
     * back in whatever order SQLite produces rather than by rank.
     */
    public static List<PlaceDataRes> finds(String keyWords, int level, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            StringBuilder selection = new StringBuilder(KEY_NAME);
            selection.append(" LIKE '%").append(DatabaseUtil.keyWordsFormat(keyWords)).append("%' ")
                    .append("ESCAPE '/' AND ")
                    .append(KEY_LEVEL).append('=').append(level);

            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null, null);
            List<PlaceDataRes> result;
            if (cursor == null) {
                result = new ArrayList<>();
            } else {
                int count = cursor.getCount();
                result = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    result.add(new PlaceDataRes(cursor));
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Returns rows matching both a parent and a level, sorted by rank. For example, parentId 7 and
     * level 3 give the selection pid=7 AND level=3.
     */
    public static List<PlaceDataRes> finds(int parentId, int level, DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuilder selection = new StringBuilder();
            selection.append(KEY_PARENT_ID).append('=').append(parentId);
            selection.append(" AND ");
            selection.append(KEY_LEVEL).append('=').append(level);

            String orderBy = KEY_RANK + " ASC";
            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, selection.toString(), null, null, null, orderBy);
            List<PlaceDataRes> result;
            if (cursor == null) {
                result = new ArrayList<>();
            } else {
                int count = cursor.getCount();
                result = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    result.add(new PlaceDataRes(cursor));
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Counts rows by running an unfiltered query and reading the cursor's row count. Returns 0
     * when no cursor is returned.
     */
    public static int getCount(DatabaseHelper dbHelper) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = NBSSQLiteInstrumentation.query(db, TABLE, null, null, null, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }
    }
}
