/*
 * Base of the stand-ins for the platform's table providers (sync preference, weather, location):
 * one table in an in-memory SQLite database, queried, inserted into and deleted from as the
 * callers ask.
 */
package com.garlalix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableProvider extends ContentProvider {
    private final String mTable;
    private final String mColumns;
    private SQLiteDatabase mDatabase;

    protected TableProvider(String table, String columns) {
        mTable = table;
        mColumns = columns;
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + mTable + " (" + mColumns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Replaces a row that a unique column set of the table already holds */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(mTable, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
