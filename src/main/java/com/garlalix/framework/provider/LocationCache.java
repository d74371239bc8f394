/*
 * Keeps a short, newest-first history of device locations in a content provider and reads the
 * latest one back. insertLocation writes one row, then calls getTimeOfRow and deleteRowsBeforeTime
 * to trim the table by time. getLastSyncSource and getLastKnownLocation both query with
 * DEFAULT_SORT_ORDER and read only the first row, so they depend on that newest-first order.
 * getLocationFromCursor rebuilds a Location from whatever columns the cursor holds.
 */
package com.garlalix.framework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

public class LocationCache {
    private static final String TAG = LocationCache.class.getSimpleName();
    /**
     * Source codes stored in the SOURCE column; UNKNOWN_SOURCE is also what getLastSyncSource
     * returns when it finds no row or no cursor.
     */
    public static final int UNKNOWN_SOURCE = 0;
    public static final int NETWORK_SOURCE = 1;
    public static final int PHONE_SOURCE   = 2;
    public static final String AUTHORITY = "com.garlalix.location";
    public static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY);
    /**
     * Newest first, so the first row of every query here is the most recent fix and the row at
     * index 9 is the tenth newest.
     */
    public static final String DEFAULT_SORT_ORDER = "time DESC";
    /**
     * Trim threshold: once a tenth row exists, rows at or before its time are deleted, so at most
     * nine rows remain after each insert.
     */
    private static final int ROW_COUNT_MAX = 10;

    public interface Columns {
        String SOURCE    = "source";
        String PROVIDER  = "provider";
        String TIME      = "time";
        String LATITUDE  = "lat";
        String LONGITUDE = "lon";
        String ALTITUDE  = "alt";
        String SPEED     = "speed";
        String BEARING   = "bearing";
        String ACCURACY  = "accuracy";
    }

    /**
     * Returns false only when the provider insert yields no Uri, and in that case no trimming is
     * done. The location's provider string is stored so getLocationFromCursor can rebuild it
     * later.
     */
    public static boolean insertLocation(ContentResolver cr, int source, Location location) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.SOURCE, source);
        cv.put(Columns.PROVIDER, location.getProvider());
        cv.put(Columns.TIME, Long.valueOf(location.getTime()));
        cv.put(Columns.LATITUDE, Double.valueOf(location.getLatitude()));
        cv.put(Columns.LONGITUDE, Double.valueOf(location.getLongitude()));
        cv.put(Columns.ALTITUDE, Double.valueOf(location.getAltitude()));
        cv.put(Columns.SPEED, Float.valueOf(location.getSpeed()));
        cv.put(Columns.BEARING, Float.valueOf(location.getBearing()));
        cv.put(Columns.ACCURACY, Float.valueOf(location.getAccuracy()));
        if (cr.insert(CONTENT_URI, cv) == null) {
            return false;
        }
        // Trimming runs after the insert so the new row is counted. With 12 rows, the tenth newest
        // time T is found and every row with time <= T is removed, leaving nine.
        deleteRowsBeforeTime(cr, getTimeOfRow(cr, ROW_COUNT_MAX));
        return true;
    }

    /**
     * Returns the time of the given row in newest-first order, or -1 when there is no cursor or
     * too few rows.
     */
    private static long getTimeOfRow(ContentResolver cr, int row) {
        String[] projection = new String[] { Columns.TIME };
        Cursor c = cr.query(CONTENT_URI, projection, null, null, DEFAULT_SORT_ORDER);

        if (c == null) {
            return -1;
        }

        long result = -1;
        // move is relative to the starting position of -1, so move(10) lands on index 9, the tenth
        // row. With only 4 rows the move fails and -1 is returned.
        if (c.move(row)) {
            result = c.getLong(c.getColumnIndex(Columns.TIME));
        }

        c.close();
        return result;
    }

    private static void deleteRowsBeforeTime(ContentResolver cr, long time) {
        // -1 means there are still fewer than ten rows, so nothing is deleted.
        if (time == -1) {
            return;
        } else {
            String select = String.format("%s<=?", Columns.TIME);
            String[] selectArgs = new String[] { Long.toString(time) };
            cr.delete(CONTENT_URI, select, selectArgs);
        }
    }

    /**
     * Retrieves the source of the last known location
     */
    public static int getLastSyncSource(ContentResolver cr) {
        String[] projection = new String[] {Columns.SOURCE};
        Cursor c = cr.query(CONTENT_URI, projection, null, null, DEFAULT_SORT_ORDER);

        if (c == null) {
            Log.e(TAG, "getLastSyncSource~ no cursor!");
            return UNKNOWN_SOURCE;
        }

        int result = UNKNOWN_SOURCE;
        // An empty table leaves the result at UNKNOWN_SOURCE.
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex(Columns.SOURCE));
        }

        c.close();
        return result;
    }

    public static Location getLastKnownLocation(ContentResolver cr) {
        Cursor c = cr.query(CONTENT_URI, null, null, null, DEFAULT_SORT_ORDER);

        if (c == null) {
            Log.e(TAG, "getLastKnownLocation~ no cursor!");
            return null;
        }

        Location result = null;
        if (c.moveToFirst()) {
            result = getLocationFromCursor(c);
        }

        c.close();

        return result;
    }

    /**
     * Reads the row at the cursor's current position. It returns null for a null cursor or for a
     * position past the last row. Each optional column is copied only if present, so absent
     * columns keep Location's defaults.
     */
    private static final Location getLocationFromCursor(Cursor c) {
        if (c == null || c.getPosition() >= c.getCount()) {
            return null;
        }

        int idx = -1;
        // Provider is required because the Location constructor takes it. Without that column no
        // object is built.
        if ((idx = c.getColumnIndex(Columns.PROVIDER)) != -1) {
            Location l = new Location(c.getString(idx));
            if ((idx = c.getColumnIndex(Columns.TIME)) != -1) {
                l.setTime(c.getLong(idx));
            }
            if ((idx = c.getColumnIndex(Columns.LATITUDE)) != -1) {
                l.setLatitude(c.getDouble(idx));
            }
            if ((idx = c.getColumnIndex(Columns.LONGITUDE)) != -1) {
                l.setLongitude(c.getDouble(idx));
            }
            if ((idx = c.getColumnIndex(Columns.ALTITUDE)) != -1) {
                l.setAltitude(c.getDouble(idx));
            }
            if ((idx = c.getColumnIndex(Columns.SPEED)) != -1) {
                l.setSpeed(c.getFloat(idx));
            }
            if ((idx = c.getColumnIndex(Columns.BEARING)) != -1) {
                l.setBearing(c.getFloat(idx));
            }
            if ((idx = c.getColumnIndex(Columns.ACCURACY)) != -1) {
                l.setAccuracy(c.getFloat(idx));
            }
            return l;
        } else {
            Log.e(TAG, "Missing PROVIDER!");
            return null;
        }
    }
}
