/*
 * Stand-in for the platform sync service's content provider (authority com.garlalix.syncservice):
 * serves the synced files content://com.garlalix.syncservice/<package>/data.json and prefs.json
 * from a folder under the context's files.
 */
package com.garlalix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class SyncServiceProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garlalix.syncservice";

    /** The folder that holds a folder of synced files per package */
    public static File folder(Context context) {
        return new File(context.getFilesDir(), AUTHORITY);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(folder(getContext()), uri.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
