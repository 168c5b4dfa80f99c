/*
 * Implements List by keeping each element as a Java-serialized blob, together with its hashCode,
 * in one table of an app-private SQLite database named by the constructor. Each supported
 * operation opens the database, works on it and closes it again while holding _syncObj. A list
 * location maps to row id location + 1, because autoincrement ids start at 1 in the table that the
 * constructor and clear recreate. Lookups by object compare hashCode values only, never equals,
 * and positional insert, list iterators, subList, retainAll and toArray throw
 * UnsupportedOperationException.
 */
package com.ixnotec.dragon.toolkit.util.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Helper class that creates a list whose elements are serialized into a SQLite database.
 * 
 * @param <T>
 *            The list type
 *            <br>
 *            <br>
 *            <strong>NOTE:</strong>
 *            This is a potentially time consuming operation. Use the native API for basic list operation performance.
 */
public class PersistentStorageList<T> implements List<T> {
    private static final String TAG = "PersistentStorageList";

    private static final String DATABASE_TABLE = "list";

    private static final String KEY_ID = "_id";
    private static final String KEY_HASH = "_hash";
    private static final String KEY_BLOB = "_blob";
    /**
     * Rows hold an autoincrement id, the element's hashCode and its serialized bytes;
     * AUTOINCREMENT never reuses an id within one table, so removals leave gaps.
     */
    private static final String DATABASE_CREATE = 
            "CREATE Table " + DATABASE_TABLE + " ( " +
            KEY_ID + " integer PRIMARY KEY Autoincrement, " + 
            KEY_HASH + " integer, " + 
            KEY_BLOB + " BLOB );";

    /**
     * Lock shared by all database work of this instance, including the anonymous iterator.
     */
    private final Object _syncObj;
    private final Context _context;
    private final String _name;

    /**
     * Any table left in the named database from earlier use is dropped first, so a new instance
     * starts with no elements.
     */
    public PersistentStorageList(final String name, Context context) {
        this._syncObj = new Object();
        this._name = name;
        this._context = context;

        synchronized (_syncObj) {
            SQLiteDatabase db = open(name, this._context);
            // Delete any existing lists
            exec(db, "DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Create the new list
            exec(db, DATABASE_CREATE);
            close(db);
        }
    }

    /**
     * Reads row id location + 1; gives null when no such row exists, as for a removed location or
     * one past the end, and when the stored bytes fail to deserialize.
     */
    public T get(int location) {
        T object = null;
        synchronized (_syncObj) {
            SQLiteDatabase db = open(this._name, this._context);
            Cursor cursor = query(db, new String[] { KEY_BLOB }, KEY_ID + "=" + (location + 1), null);
            if (cursor != null && cursor.moveToFirst()) {
                object = fromByteArray(cursor.getBlob(cursor.getColumnIndex(KEY_BLOB)));
            }
            if (cursor != null) {
                cursor.close();
            }
            close(db);
        }

        return object;
    }

    /**
     * Overwrites the row at id location + 1 in place, keeping its id. A null object leaves the row
     * unchanged, and a location with no row updates nothing, though the previous value (null
     * there) is still returned.
     */
    public T set(int location, T object) {
        T prevObject = null;

        synchronized (_syncObj) {
            // get takes _syncObj again; Java monitors are reentrant, so this nested lock does not
            // block.
            prevObject = get(location);
            if (object != null) {
                ContentValues cv = new ContentValues();
                cv.put(KEY_HASH, object.hashCode());
                cv.put(KEY_BLOB, toByteArray(object));

                SQLiteDatabase db = open(this._name, this._context);
                update(db, cv, KEY_ID + "=" + (location + 1));
                close(db);
            }
        }

        return prevObject;
    }

    /**
     * Appends a row whose id is larger than any id used so far in the table. A null element is
     * skipped yet reported as added; false comes only when the insert fails or the database cannot
     * be opened.
     */
    public boolean add(T object) {
        boolean canAdd = true;
        if (object != null) {
            // Serialize the object and store it
            ContentValues cv = new ContentValues();
            // Serialization happens before taking the lock, so only the database write is held
            // against other threads.
            cv.put(KEY_HASH, object.hashCode());
            cv.put(KEY_BLOB, toByteArray(object));

            synchronized (_syncObj) {
                SQLiteDatabase db = open(this._name, this._context);
                canAdd = insert(db, cv);
                close(db);
            }
        }
        return canAdd;
    }

    /**
     * Adds each element in iteration order; the result stays true whatever the individual adds
     * return.
     */
    public boolean addAll(Collection<? extends T> collection) {
        boolean canAddAll = true;
        if (collection != null) {
            for (T object : collection) {
                add(object);
            }
        }
        return canAddAll;
    }

    public void add(int location, T object) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support insert!");
    }

    public boolean addAll(int location, Collection<? extends T> collection) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support insert!");
    }

    /**
     * Matches on hashCode only, so any stored element with an equal hash counts, whatever equals
     * would say.
     */
    public boolean contains(Object object) {
        boolean isContained = false;
        if (object != null) {
            synchronized (_syncObj) {
                SQLiteDatabase db = open(this._name, this._context);
                Cursor cursor = query(db, new String[] { KEY_HASH }, KEY_HASH + "=" + object.hashCode(), null);
                if (cursor != null && cursor.moveToFirst()) {
                    isContained = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
                close(db);
            }
        }
        return isContained;
    }

    /**
     * Checks one element at a time; a null element is never contained, so a null in the collection
     * makes the result false, while an empty collection gives true since 0 equals 0.
     */
    public boolean containsAll(Collection<?> collection) {
        boolean isAll = false;
        if (collection != null) {
            int against = collection.size();
            int total = 0;

            Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (contains(iterator.next())) {
                    total++;
                }
            }
            isAll = (total == against);
        }
        return isAll;
    }

    /**
     * Takes the lowest row id among rows with the same hashCode; for example, matching rows 2 and
     * 5 give index 1.
     */
    public int indexOf(Object object) {
        int index = -1;
        if (object != null) {
            synchronized (_syncObj) {
                SQLiteDatabase db = open(this._name, this._context);
                Cursor cursor = query(db, new String[] { KEY_ID }, KEY_HASH + "=" + object.hashCode(), KEY_ID);
                if (cursor != null && cursor.moveToFirst()) {
                    // Row ids start at 1, list locations at 0
                    index = cursor.getInt(cursor.getColumnIndex(KEY_ID)) - 1;
                }
                if (cursor != null) {
                    cursor.close();
                }
                close(db);
            }
        }
        return index;
    }

    /**
     * Same query as indexOf but reads the last row in id order, so matching rows 2 and 5 give
     * index 4.
     */
    public int lastIndexOf(Object object) {
        int index = -1;
        if (object != null) {
            synchronized (_syncObj) {
                SQLiteDatabase db = open(this._name, this._context);
                Cursor cursor = query(db, new String[] { KEY_ID }, KEY_HASH + "=" + object.hashCode(), KEY_ID);
                if (cursor != null && cursor.moveToLast()) {
                    // Row ids start at 1, list locations at 0
                    index = cursor.getInt(cursor.getColumnIndex(KEY_ID)) - 1;
                }
                if (cursor != null) {
                    cursor.close();
                }
                close(db);
            }
        }
        return index;
    }

    /**
     * Deletes row location + 1 without renumbering later rows; for example, after remove(0) on
     * three elements, get(0) returns null, get(1) and get(2) still return the second and third,
     * and size is 2.
     */
    public T remove(int location) {
        T object = null;

        object = get(location);
        synchronized (_syncObj) {
            SQLiteDatabase db = open(this._name, this._context);
            delete(db, KEY_ID + "=" + (location + 1));
            close(db);
        }

        return object;
    }

    /**
     * Deletes every row whose hashCode matches, not just the first, and reports true when at least
     * one row went.
     */
    public boolean remove(Object object) {
        boolean didRemove = false;
        if (object != null) {
            synchronized (_syncObj) {
                SQLiteDatabase db = open(this._name, this._context);
                int affected = delete(db, KEY_HASH + "=" + object.hashCode());
                close(db);
                didRemove = (affected >= 1);
            }
        }
        return didRemove;
    }

    /**
     * True when at least one element of the collection removed something; elements that match
     * nothing are passed over.
     */
    public boolean removeAll(Collection<?> collection) {
        boolean didRemoveAll = false;
        if (collection != null) {
            Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (remove(iterator.next())) {
                    if (!didRemoveAll) {
                        didRemoveAll = true;
                    }
                }
            }
        }
        return didRemoveAll;
    }

    public void clear() {
        synchronized (_syncObj) {
            SQLiteDatabase db = open(this._name, this._context);
            // The table is recreated, so the next row id is 1 again.
            exec(db, "DROP TABLE IF EXISTS " + DATABASE_TABLE);
            exec(db, DATABASE_CREATE);
            close(db);
        }
    }

    /**
     * Counts the rows of a distinct query on the id column; ids are unique, so this is the row
     * count. A database that cannot be opened gives 0.
     */
    public int size() {
        int size = 0;
        synchronized (_syncObj) {
            SQLiteDatabase db = open(this._name, this._context);
            Cursor cursor = query(db, new String[] { KEY_ID }, null, null);
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();
            }
            close(db);
        }
        return size;
    }

    public boolean isEmpty() {
        return (size() == 0);
    }

    /**
     * Walks rows in id order by remembering the last id seen, so gaps from removals are skipped
     * and rows added mid-walk with higher ids are reached. For example, with rows 1 and 3: hasNext
     * loads row 1, next returns it, hasNext loads row 3, and a further hasNext finds no id above 3
     * and returns false.
     */
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private T _next = null;
            private int _idx = 0;

            // Each hasNext call fetches the element in the next existing row and records its row id.
            // next returns only what the last hasNext fetched, so hasNext must be called before
            // every next.
            public boolean hasNext() {
                _next = null;
                synchronized (_syncObj) {
                    SQLiteDatabase db = open(_name, _context);
                    // Ordering by id makes moveToFirst land on the smallest id above _idx.
                    Cursor cursor = query(db, new String[] { KEY_ID, KEY_BLOB }, KEY_ID + ">?", new String[] { String.valueOf(_idx) }, KEY_ID);
                    if (cursor != null && cursor.moveToFirst()) {
                        _idx = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                        _next = fromByteArray(cursor.getBlob(cursor.getColumnIndex(KEY_BLOB)));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    close(db);
                }
                // A row whose bytes fail to deserialize leaves _next null here, so hasNext reports
                // false and the walk ends at that row even if later rows exist.
                return (_next != null);
            }

            public T next() {
                return _next;
            }

            public void remove() {
                throw new UnsupportedOperationException("PersistentStorageList.Iterator doesn't support remove!");
            }
        };
    }

    public ListIterator<T> listIterator() {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support ListIterator!");
    }

    public ListIterator<T> listIterator(int location) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support ListIterator!");
    }

    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support retainAll!");
    }

    public List<T> subList(int start, int end) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support subList!");
    }

    public Object[] toArray() {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support toArray!");
    }

    public <T> T[] toArray(T[] array) {
        throw new UnsupportedOperationException("PersistentStorageList doesn't support toArray!");
    }

    /**
     * Uses Java object serialization, so the element's runtime classes must be Serializable;
     * otherwise writeObject throws an IOException, which is logged and gives null.
     */
    private byte[] toByteArray(T object) {
        byte[] byteArray = null;

        ByteArrayOutputStream boos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(boos);
            out.writeObject(object);
            byteArray = boos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Unable to serialize byte array", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (boos != null) {
                    boos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to close ouput stream", e);
            }
        }

        return byteArray;
    }

    @SuppressWarnings("unchecked")
    private T fromByteArray(byte[] byteArray) {
        T object = null;

        ByteArrayInputStream bis = null;
        ObjectInput in = null;
        try {
            bis = new ByteArrayInputStream(byteArray);
            in = new ObjectInputStream(bis);
            object = (T) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Unable to deserialize byte array", e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to close input stream", e);
            }
        }

        return object;
    }

    /**
     * Opens or creates the app-private database file with this name; failure is logged and gives
     * null, which each helper below treats as a no-op.
     */
    private static SQLiteDatabase open(String name, Context context) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            Log.e(TAG, "Unable to create database " + name, e);
        }
        return db;
    }

    private static void close(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                Log.e(TAG, "Unable to close database", e);
            }
        }
    }

    private static void exec(SQLiteDatabase db, String sql) {
        if (db != null) {
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to execute SQL " + sql, e);
            }
        }
    }

    /**
     * No selection arguments; callers build the selection text themselves from int values.
     */
    private static Cursor query(SQLiteDatabase db, String[] columns, String selection, String order) {
        return query(db, columns, selection, null, order);
    }

    /**
     * The leading true asks for DISTINCT rows. db's static type is SQLiteDatabase, so the
     * instanceof test holds for any non-null db and the instrumented call is made; errors are
     * logged and give a null cursor.
     */
    private static Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] args, String order) {
        Cursor cursor = null;
        if (db != null) {
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.query(true, DATABASE_TABLE, columns, selection, args, null, null, order, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(db, true, DATABASE_TABLE, columns, selection,
                            args, null, null, order, null);
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to query database colums " + columns + "and selection " + selection, e);
            }
        }
        return cursor;
    }

    private static void update(SQLiteDatabase db, ContentValues values, String selection) {
        if (db != null) {
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    db.update(DATABASE_TABLE, values, selection, null);
                } else {
                    NBSSQLiteInstrumentation.update(db, DATABASE_TABLE, values, selection, null);
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to update database with values " + values + "and where " + selection, e);
            }
        }
    }

    /**
     * Reports whether a row id came back; insert returns -1 on failure, and an exception leaves
     * rowId at -1 as well.
     */
    private static boolean insert(SQLiteDatabase db, ContentValues values) {
        long rowId = -1;
        if (db != null) {
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    rowId = db.insert(DATABASE_TABLE, null, values);
                } else {
                    rowId = NBSSQLiteInstrumentation.insert(db, DATABASE_TABLE, null, values);
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to insert database with values " + values, e);
            }
        }
        return rowId != -1;
    }

    /**
     * Returns the number of rows deleted, or 0 when the database is missing or the delete throws.
     */
    private static int delete(SQLiteDatabase db, String selection) {
        int count = 0;
        if (db != null) {
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    count = db.delete(DATABASE_TABLE, selection, null);
                } else {
                    count = NBSSQLiteInstrumentation.delete(db, DATABASE_TABLE, selection, null);
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to insert database where " + selection, e);
            }
        }
        return count;
    }
}
