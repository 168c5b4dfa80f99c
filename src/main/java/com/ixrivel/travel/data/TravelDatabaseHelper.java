/*
 * Defines the app's SQLite database "travel" at schema version 7 and builds its tables from CREATE
 * statements supplied by five other classes. onCreate creates all five tables on a fresh install.
 * onUpgrade creates only the tables added after the old version, and onDowngrade just logs. Each
 * statement runs through an instrumentation wrapper when db is an SQLiteDatabase, and through
 * db.execSQL otherwise.
 */
package com.ixrivel.travel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ixrivel.travel.destination.download.Offline;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.res.PlaceDataRes;
import com.ixrivel.travel.shine.wanfa.draft.DraftDb;

import elmevan.backstage.BackstageTask;
import elmevan.system.db.DatabaseHelper;

/**
 * 数据操作类。
 * 
 */
public class TravelDatabaseHelper extends DatabaseHelper {

    private static final String DB_NAME = "travel";
    /**
     * Raising this number requires a matching case in onUpgrade, and any new table must also be
     * added to onCreate.
     */
    private static final int version = 7;

    public TravelDatabaseHelper(Context context) {
        super(context, DB_NAME, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base helper's creation step runs first, then this class's tables.
        super.onCreate(db);
        String sql;
        // Each owning class supplies its own CREATE statement, in the same order as the upgrade
        // steps below.
        sql = PlaceDataRes.createTable();
        if (db instanceof SQLiteDatabase)
            NBSSQLiteInstrumentation.execSQL(db, sql);
        else
            db.execSQL(sql);
        sql = BackstageTask.createTable();
        if (db instanceof SQLiteDatabase)
            NBSSQLiteInstrumentation.execSQL(db, sql);
        else
            db.execSQL(sql);
        sql = JourneyDownloadTask.createTable();
        if (db instanceof SQLiteDatabase)
            NBSSQLiteInstrumentation.execSQL(db, sql);
        else
            db.execSQL(sql);
        sql = DraftDb.createTable();
        if (db instanceof SQLiteDatabase)
            NBSSQLiteInstrumentation.execSQL(db, sql);
        else
            db.execSQL(sql);
        sql = Offline.createTable();
        if (db instanceof SQLiteDatabase)
            NBSSQLiteInstrumentation.execSQL(db, sql);
        else
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("onUpgrade : " + oldVersion + " -> " + newVersion);
        String sql;
        // Cases deliberately have no break, so an upgrade from version N runs its own step and
        // every later one. For example, 1 -> 7 creates all five tables, and 5 -> 7 creates only
        // the last three.
        switch (oldVersion) {
            case 1:
                sql = PlaceDataRes.createTable();
                if (db instanceof SQLiteDatabase)
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                else
                    db.execSQL(sql);
            // Versions 2 to 4 share one step, so 3 -> 7 creates the BackstageTask,
            // JourneyDownloadTask, DraftDb and Offline tables.
            case 2:
            case 3:
            case 4:
                sql = BackstageTask.createTable();
                if (db instanceof SQLiteDatabase)
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                else
                    db.execSQL(sql);
            case 5:
                sql = JourneyDownloadTask.createTable();
                if (db instanceof SQLiteDatabase)
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                else
                    db.execSQL(sql);
            // Version 6 adds two tables in a single step, so 6 -> 7 creates both the DraftDb and
            // Offline tables.
            case 6:
                sql = DraftDb.createTable();
                if (db instanceof SQLiteDatabase)
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                else
                    db.execSQL(sql);
                sql = Offline.createTable();
                if (db instanceof SQLiteDatabase)
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                else
                    db.execSQL(sql);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so every existing table is left as it is when the stored version is higher
        // than this one.
        System.out.println("onDowngrade : " + oldVersion + " -> " + newVersion);
    }
}
