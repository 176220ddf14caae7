/*
 * Backs the diagnose table with one SQLite database that DbHelper opens, and creates on first use.
 * query, insert and delete go straight to that table whatever Uri they are given, so only the
 * selection strings from DiagnoseDbOperate pick the rows. update changes nothing and getType gives
 * no type.
 */
package com.sensorsdata.sf.core.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the diagnose table at SFDbParams' diagnose Uri.
 */
public class SFContentProvider extends ContentProvider {
    private static final String DATABASE_NAME = "sensorsdata_sf.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(SFDbParams.TABLE_DIAGNOSE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's insert gives -1 on failure, which becomes a null Uri; otherwise the new row id
        // is appended, so row id 5 gives the table Uri followed by /5.
        long id = dbHelper.getWritableDatabase().insert(SFDbParams.TABLE_DIAGNOSE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; DiagnoseDbOperate passes "id=?" with a single id, so
        // each call returns 0 or 1.
        return dbHelper.getWritableDatabase().delete(SFDbParams.TABLE_DIAGNOSE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id sent for
         * deletion can never name a newer row.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // timestamp is an INTEGER so that the range query compares numbers.
            db.execSQL("CREATE TABLE " + SFDbParams.TABLE_DIAGNOSE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " user_id TEXT, entity_id TEXT, entity_type TEXT, journey_id TEXT, state TEXT, info TEXT,"
                    + " timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
