/*
 * Stand-in for the platform's sync preference provider (authority com.garlalix.syncpreference):
 * rows of package, name, modified_at and content, scoped to the package named by the URI's last
 * path segment; an insert replaces the row of the same package and name.
 */
package com.garlalix.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SyncPreferenceProvider extends TableProvider {
    public static final String AUTHORITY = "com.garlalix.syncpreference";

    public SyncPreferenceProvider() {
        super("prefs", "package TEXT, name TEXT, modified_at INTEGER, content TEXT, UNIQUE (package, name)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        String where = selection == null ? "package = ?" : "package = ? AND (" + selection + ")";
        return super.query(uri, projection, where, args, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("package", uri.getLastPathSegment());
        return super.insert(uri, values);
    }
}
