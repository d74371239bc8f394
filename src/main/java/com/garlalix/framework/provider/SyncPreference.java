package com.garlalix.framework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSON-wrapped preference values per package in the sync preference provider.
 * <p>
 * All you have to do is decide on a key under which you want to store your data and then put it!
 */
public final class SyncPreference {
    private static final String TAG = SyncPreference.class.getSimpleName();

    /**
     * The scheme of a sync preference URI is "content".
     */
    public static final String SCHEME = "content";

    /**
     * The authority for the syncpreference provider
     */
    public static final String AUTHORITY = "com.garlalix.syncpreference";

    /**
     * Key holding the preference name in the stored JSON
     */
    public static final String NAME_KEY = Columns.NAME;

    /**
     * Key holding the preference value in the stored JSON
     */
    public static final String VALUE_KEY = "value";

    /**
     * Key under which getAllRaw adds each row's modification time. putRaw strips it again, since
     * only name and value are kept.
     */
    public static final String MODIFIED_AT_KEY = Columns.MODIFIED_AT;

    public static final String CONTENT_AUTHORITY = SCHEME + "://" + AUTHORITY;

    public interface Columns {
        String PACKAGE = "package", NAME = "name", MODIFIED_AT = "modified_at", CONTENT = "content";
    }

    /**
     * Returns the raw JSON object stored at the specified location, default package
     */
    public static final JSONObject getRaw(final Context context, final String name) throws JSONException {
        // Reads the one row named name under the caller's package. Returns null when there is no
        // cursor or no row. More than one row throws SQLException, and content that is not valid
        // JSON throws JSONException.
        final ContentResolver resolver = context.getContentResolver();

        final String[] projection = new String[] { Columns.CONTENT };
        final String selection = String.format("%s==?", Columns.NAME);
        final String packageName = context.getPackageName();
        final String[] selectionArgs = new String[] { name };

        final Uri uri = uriForPackage(packageName);
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        if (cursor == null) {
            Log.e(TAG, String.format("getRaw~ no cursor for package: %s, name: %s", packageName, name));
            return null;
        }

        // A name may map to at most one row per package.
        if (cursor.getCount() > 1) {
            cursor.close();
            throw new SQLException(String.format("Multiple results returned for package: %s, name: %s", packageName,
                    name));
        }

        JSONObject rawContent = null;
        try {
            if (cursor.moveToFirst()) {
                final int contentIndex = cursor.getColumnIndex(Columns.CONTENT);
                if (contentIndex != -1) {
                    rawContent = new JSONObject(cursor.getString(contentIndex));
                } else {
                    Log.e(TAG, String.format("getRaw~ no content for package: %s, name: %s", packageName, name));
                }
            }
        } finally {
            cursor.close();
        }
        return rawContent;
    }

    /**
     * Returns a JSONObject stored at the specified location, default package
     * 
     * @return The JSONObject at the specified location or the default value if it is not found at that location, could
     *         not be parsed, or isn't a JSONObject
     */
    public static final JSONObject getJSONObject(final Context context, final String name,
            final JSONObject defaultValue) {
        try {
            // Stored content is a wrapper such as {"name": "n", "value": ...}. A missing row gives
            // the default. A missing or mistyped value makes org.json throw, which also gives the
            // default. SQLException from getRaw is not caught here or in the other typed getters.
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getJSONObject(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Returns a JSONArray stored at the specified location, default package
     * 
     * @return The JSONArray at the specified location or the default value if it is not found at that location, could
     *         not be parsed, or isn't a JSONArray
     */
    public static final JSONArray getJSONArray(Context context, String name, JSONArray defaultValue) {
        try {
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getJSONArray(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Returns a boolean stored at the specified location, default package
     * 
     * @return The boolean at the specified location or the default value if it is not found at that location, could not
     *         be parsed, or isn't a boolean
     */
    public static final boolean getBoolean(final Context context, final String name, final boolean defaultValue) {
        try {
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getBoolean(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Returns a string stored at the specified location, default package
     * 
     * @return The string at the specified location or the default value if it is not found at that location, could not
     *         be parsed, or isn't a string
     */
    public static final String getString(final Context context, final String name, final String defaultValue) {
        try {
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getString(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Returns a double stored at the specified location, default package
     * 
     * @return The double at the specified location or the default value if it is not found at that location, could not
     *         be parsed, or isn't a double
     */
    public static final double getDouble(final Context context, final String name, final double defaultValue) {
        try {
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getDouble(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Return the integer value stored at the specified location, default package
     * 
     * @return The integer at the specified location or the default value if it is not found at that location, could not
     *         be parsed, or isn't an integer
     */
    public static final int getInt(final Context context, final String name, final int defaultValue) {
        try {
            final JSONObject result = getRaw(context, name);
            return result == null ? defaultValue : result.getInt(VALUE_KEY);
        } catch (final JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Looks up the caller's own package.
     */
    public static Time getModifiedAt(final Context context, final String name) {
        final String packageName = context.getPackageName();
        return getModifiedAt(context, packageName, name);
    }

    /**
     * Returns the stored modification time in UTC. A missing row or column yields the epoch (0
     * ms), not null; null comes only when no cursor is returned.
     */
    public static Time getModifiedAt(final Context context, final String packageName, final String name) {
        final ContentResolver resolver = context.getContentResolver();

        final String[] projection = new String[] { Columns.MODIFIED_AT };
        final String selection = String.format("%s==?", Columns.NAME);
        final String[] selectionArgs = new String[] { name };

        final Uri uri = uriForPackage(packageName);
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        if (cursor == null) {
            Log.e(TAG, String.format("getModifiedAt~ no cursor for package: %s, name: %s", packageName, name));
            return null;
        }

        if (cursor.getCount() > 1) {
            cursor.close();
            throw new SQLException(String.format("Multiple results returned for package: %s, name: %s", packageName,
                    name));
        }

        // 0 stays the result when nothing is read, so the returned Time is the epoch.
        Long modifiedAt = new Long(0);
        if (cursor.moveToFirst()) {
            final int contentIndex = cursor.getColumnIndex(Columns.MODIFIED_AT);
            if (contentIndex != -1) {
                modifiedAt = cursor.getLong(contentIndex);
            } else {
                Log.e(TAG, String.format("getModifiedAt~ no content for package: %s, name: %s", packageName, name));
            }
        }

        cursor.close();

        final Time modified = new Time(Time.TIMEZONE_UTC);
        modified.set(modifiedAt);
        return modified;
    }

    /**
     * Returns all of this package's JSON objects in raw form, except the data_feed entry, each with its modification
     * time added.
     */
    public static ArrayList<JSONObject> getAllRaw(final Context context) {
        final String packageName = context.getPackageName();
        return getAllRaw(context, packageName, null);
    }

    /**
     * Returns all of this package's JSON objects modified after the specified time in raw form, except the data_feed
     * entry, each with its modification time added.
     */
    public static ArrayList<JSONObject> getAllRaw(final Context context, final Time modifiedSince) {
        final String packageName = context.getPackageName();
        return getAllRaw(context, packageName, modifiedSince);
    }

    /**
     * Returns all JSON objects of the given package in raw form, except the data_feed entry, optionally only those
     * modified after the specified time, each with its modification time added.
     */
    public static ArrayList<JSONObject> getAllRaw(final Context context, final String packageName,
            final Time modifiedSince) {
        // Excludes the row named data_feed. With modifiedSince, only rows modified strictly after
        // it match, so a row stored at exactly that millisecond is left out. Returns null only
        // when no cursor comes back; no matches give an empty list.
        final ContentResolver resolver = context.getContentResolver();

        final String[] projection = new String[] { Columns.CONTENT, Columns.MODIFIED_AT };
        String selection = String.format("%s != ?", Columns.NAME);
        if (modifiedSince != null) {
            // The first clause is parenthesised so AND joins both conditions as wholes.
            // selectionArgs must follow the placeholder order: name first, then time.
            selection = String.format("(%s) AND %s > ?", selection, Columns.MODIFIED_AT);
        }
        final String[] selectionArgs = modifiedSince == null ? new String[] { "data_feed" }
                : new String[] { "data_feed", Long.toString(modifiedSince.toMillis(true)) };

        final Uri uri = uriForPackage(packageName);
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        if (cursor == null) {
            Log.e(TAG, String.format("getAllRaw~ no cursor for package: %s", packageName));
            return null;
        }

        JSONObject rawContent = null;
        final ArrayList<JSONObject> prefs = new ArrayList<JSONObject>();
        if (cursor.moveToFirst()) {
            final int contentIndex = cursor.getColumnIndex(Columns.CONTENT);
            final int modifiedAtIndex = cursor.getColumnIndex(Columns.MODIFIED_AT);
            Time modifiedAt;

            if (contentIndex != -1) {

                // A row whose content fails to parse is logged and skipped, so one bad row does
                // not drop the others.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    try {
                        rawContent = new JSONObject(cursor.getString(contentIndex));
                        modifiedAt = new Time(Time.TIMEZONE_UTC);
                        modifiedAt.set(cursor.getLong(modifiedAtIndex));
                        // Added as an RFC 3339 string in UTC.
                        rawContent.put(MODIFIED_AT_KEY, modifiedAt.format3339(false));
                    } catch (final JSONException e) {
                        Log.e(TAG, String.format("getRaw~ could not parse JSON for content: %s",
                                cursor.getString(contentIndex)));
                        rawContent = null;
                    }
                    if (rawContent != null) {
                        prefs.add(rawContent);
                    }
                }

            } else {
                Log.e(TAG, String.format("getRaw~ no content for package: %s", packageName));
            }
        }

        cursor.close();
        return prefs;
    }

    /**
     * Store some arbitrary JSON, must include a value property, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putRaw(final Context context, final String name, final JSONObject content) {
        final String packageName = context.getPackageName();
        final Time now = new Time(Time.TIMEZONE_UTC);
        now.setToNow();

        return putRaw(context, packageName, name, content, now);
    }

    /**
     * Store some arbitrary JSON, must include a value property; stored with the current time as modification time
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putRaw(final Context context, final String packageName, final String name,
            final JSONObject content) {
        final Time now = new Time(Time.TIMEZONE_UTC);
        now.setToNow();

        return putRaw(context, packageName, name, content, now);
    }

    /**
     * Store some arbitrary JSON, must include a value property; keys other than name and value are removed from the
     * content before storing it with the given modification time
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putRaw(final Context context, final String packageName, final String name,
            final JSONObject content, final Time modifiedAt) {

        // Writes content under name with modifiedAt in milliseconds. The caller's content object
        // is changed in place: every key except name and value is removed first. For example,
        // {"name":"a","value":1,"modified_at":"..."} is stored as {"name":"a","value":1}. Nothing
        // checks that value is present. Returns true when the provider returns a Uri.
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = uriForPackage(packageName);
        final ContentValues values = new ContentValues();
        values.put(Columns.NAME, name);

        // Removing through the keys iterator drops the key from content itself.
        final Iterator<String> keyIterator = content.keys();
        while (keyIterator.hasNext()) {
            final String key = keyIterator.next();
            if (!VALUE_KEY.equals(key) && !NAME_KEY.equals(key)) {
                Log.d(TAG, String.format("putRaw~ removing key: %s", key));
                keyIterator.remove();
            }
        }

        values.put(Columns.CONTENT, content.toString());
        values.put(Columns.MODIFIED_AT, new Long(modifiedAt.toMillis(true)));

        Log.d(TAG, String.format("putRaw~ inserting values: %s at: %s", values.toString(), uri));

        return resolver.insert(uri, values) != null;
    }

    /**
     * Store some arbitrary JSON, unless the stored modification time equals the given one
     * 
     * @return True if the content was written, false if it was skipped
     */
    public static final boolean putRawIfNotModifiedAt(final Context context, final String packageName,
            final String name, final JSONObject content, final Time modifiedAt) {
        // Skips only when the stored time matches the given one exactly. A missing row reads as
        // the epoch, so a given time of 0 ms is skipped too.
        final Time wasModifiedAt = getModifiedAt(context, packageName, name);
        if (wasModifiedAt != null && Time.compare(wasModifiedAt, modifiedAt) == 0) {
            Log.d(TAG, String.format("putRawIfNotModifiedAt~ NOT updating pref, old mod date: %s, new mod date: %s",
                    wasModifiedAt.format3339(false), modifiedAt.format3339(false)));
            return false;
        } else {
            Log.d(TAG, String.format("putRawIfNotModifiedAt~ updating pref, old mod date: %s, new mod date: %s",
                    wasModifiedAt == null ? null : wasModifiedAt.format3339(false), modifiedAt.format3339(false)));
            return putRaw(context, packageName, name, content, modifiedAt);
        }
    }

    /**
     * Store some arbitrary JSON, only if the given modification time is later than the stored one
     * 
     * @return True if the content was written, false if it was skipped
     */
    public static final boolean putRawIfModified(final Context context, final String packageName, final String name,
            final JSONObject content, final Time modifiedAt) {
        // Writes only when the stored time is strictly before the given one; equal times are
        // skipped. A missing row reads as the epoch, so any later time is written.
        final Time wasModifiedAt = getModifiedAt(context, packageName, name);
        if (wasModifiedAt != null && !wasModifiedAt.before(modifiedAt)) {
            Log.d(TAG, String.format("putRawIfModified~ NOT updating pref, old mod date: %s, new mod date: %s",
                    wasModifiedAt.format3339(false), modifiedAt.format3339(false)));
            return false;
        } else {
            Log.d(TAG, String.format("putRawIfModified~ updating pref, old mod date: %s, new mod date: %s",
                    wasModifiedAt == null ? null : wasModifiedAt.format3339(false), modifiedAt.format3339(false)));
            return putRaw(context, packageName, name, content, modifiedAt);
        }
    }

    /**
     * Store a JSON Array, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putJSONArray(final Context context, final String name, final JSONArray content) {
        final String packageName = context.getPackageName();
        return putJSONArray(context, packageName, name, content);

    }

    /**
     * Store a JSON Array
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putJSONArray(final Context context, final String packageName, final String name,
            final JSONArray content) {
        try {
            // The stored form is {"name": name, "value": content}. A null content makes org.json
            // drop the value key, so later reads return their default. The other typed puts follow
            // the same pattern.
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);

        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Store a JSONObject, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putJSONObject(final Context context, final String name, final JSONObject content) {
        final String packageName = context.getPackageName();
        return putJSONObject(context, packageName, name, content);
    }

    /**
     * Store a JSONObject
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putJSONObject(final Context context, final String packageName, final String name,
            final JSONObject content) {
        try {
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);
        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Store a boolean, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putBoolean(final Context context, final String name, final boolean content) {
        final String packageName = context.getPackageName();
        return putBoolean(context, packageName, name, content);
    }

    /**
     * Store a boolean
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putBoolean(final Context context, final String packageName, final String name,
            final boolean content) {
        try {
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);
        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Store a double, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putDouble(final Context context, final String name, final double content) {
        final String packageName = context.getPackageName();
        return putDouble(context, packageName, name, content);
    }

    /**
     * Store a double
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putDouble(final Context context, final String packageName, final String name,
            final double content) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, so those values return
            // false.
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);
        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Store a String, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putString(final Context context, final String name, final String content) {
        final String packageName = context.getPackageName();
        return putString(context, packageName, name, content);
    }

    /**
     * Store a String
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putString(final Context context, final String packageName, final String name,
            final String content) {
        try {
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);

        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Stores an integer, current package
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putInt(final Context context, final String name, final int content) {
        final String packageName = context.getPackageName();
        return putInt(context, packageName, name, content);
    }

    /**
     * Stores an integer
     * 
     * @return True if the content has been successfully stored
     */
    public static final boolean putInt(final Context context, final String packageName, final String name,
            final int content) {
        try {
            final JSONObject wrapper = wrapperForName(name);
            wrapper.put(VALUE_KEY, content);
            return putRaw(context, packageName, name, wrapper);
        } catch (final JSONException e) {
            return false;
        }
    }

    public static final Uri uriForPackage(final String packageName) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(SyncPreference.SCHEME);
        builder.authority(SyncPreference.AUTHORITY);
        builder.appendPath(packageName);
        return builder.build();
    }

    /**
     * The wrapper carries the name, so the stored JSON holds its own key.
     */
    private static final JSONObject wrapperForName(final String name) throws JSONException {
        final JSONObject wrapper = new JSONObject();
        wrapper.put(NAME_KEY, name);
        return wrapper;
    }

}
