package com.weldero.zzb.zdtzzb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 (the phone's own SQLite database).
 * The screens make their tables themselves: they query a table, and when that throws they run
 * "drop table" and "create table" and then insert (zzb_pic_table: photos waiting for upload;
 * zzb_bfjl_table: visit records kept on the phone). So onCreate makes nothing.
 * Callers close it and use it again, so each call opens the database again.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zzb_db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs a whole SQL select and returns its rows. */
    public Cursor query(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    /** Runs one SQL statement that returns no rows (create, drop, insert, update, delete). */
    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
