/*
 * Reads city weather forecasts from a weather content provider and turns rows into WeatherInfo
 * objects. getCityTokens lists the distinct city uids in _id order. getWeatherForCity fetches
 * every row for one uid through query and getWeatherInfoFromCursor. getFirstCityWeatherForToday
 * chains those two calls and picks the entry whose date falls on the current calendar day in that
 * city's time zone.
 */
package com.garlalix.framework.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Weather {
    private static final String TAG = Weather.class.getSimpleName();

    public static final String AUTHORITY = "com.garlalix.weather";

    public static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;

    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY);

    /**
     * Row order by _id decides which city getCityTokens lists first, and so which city
     * getFirstCityWeatherForToday reports.
     */
    public static final String DEFAULT_SORT_ORDER = "_id";

    public interface Columns {
        String CITY_UID = "city_uid";

        String NAME = "name";

        String TIMEZONE = "tz";

        String LATITUDE = "latitude";

        String LONGITUDE = "longitude";

        String NIGHT_CONDITION = "night_cond";

        String DAY_CONDITION = "day_cond";

        // Day date in seconds
        String DATE = "date";

        String TEMP_LOW = "low";

        String TEMP_HIGH = "high";

        String NIGHT_TEXT = "night_text";

        String DAY_TEXT = "day_text";
    }

    /**
     * Plain holder for one forecast row. Fields whose column is absent from the cursor keep the
     * constructor's empty or zero values.
     */
    public static class WeatherInfo {

        public String cityName;

        public String timeZone;

        public long latitude;

        public long longitude;

        public int nightCondition;

        public int dayCondition;

        // Day date in seconds since the epoch
        public long date;

        public int lowTemp;

        public int highTemp;

        public String dayText;

        public String nightText;

        public String uid;

        public WeatherInfo() {
            cityName = "";
            timeZone = "";
            latitude = 0;
            longitude = 0;
            nightCondition = 0;
            dayCondition = 0;
            date = 0;
            lowTemp = 0;
            highTemp = 0;
            dayText = "";
            nightText = "";
            uid = "";
        }

    }

    public static final Cursor query(final ContentResolver cr, final String[] projection) {
        return cr.query(CONTENT_URI, projection, null, null, DEFAULT_SORT_ORDER);
    }

    /**
     * A null orderBy falls back to DEFAULT_SORT_ORDER, so callers passing null still get rows in
     * _id order.
     */
    public static final Cursor query(final ContentResolver cr, final String[] projection, final String where,
            final String[] whereArgs, final String orderBy) {
        return cr.query(CONTENT_URI, projection, where, whereArgs, orderBy == null ? DEFAULT_SORT_ORDER : orderBy);
    }

    /**
     * Uses the row at the cursor's current position and returns null for a null cursor or a
     * position past the end. Each column is looked up by name, so a partial projection still
     * yields an object with defaults for the missing fields.
     */
    public static final WeatherInfo getWeatherInfoFromCursor(final Cursor c) {
        if (c == null || c.getPosition() >= c.getCount()) {
            return null;
        }

        final WeatherInfo wi = new WeatherInfo();

        int idx = -1;
        if ((idx = c.getColumnIndex(Columns.NAME)) != -1) {
            wi.cityName = c.getString(idx);
        }

        if ((idx = c.getColumnIndex(Columns.TIMEZONE)) != -1) {
            wi.timeZone = c.getString(idx);
        }

        if ((idx = c.getColumnIndex(Columns.LATITUDE)) != -1) {
            wi.latitude = c.getLong(idx);
        }

        if ((idx = c.getColumnIndex(Columns.LONGITUDE)) != -1) {
            wi.longitude = c.getLong(idx);
        }

        if ((idx = c.getColumnIndex(Columns.NIGHT_CONDITION)) != -1) {
            wi.nightCondition = c.getInt(idx);
        }

        if ((idx = c.getColumnIndex(Columns.DAY_CONDITION)) != -1) {
            wi.dayCondition = c.getInt(idx);
        }

        if ((idx = c.getColumnIndex(Columns.DATE)) != -1) {
            wi.date = c.getLong(idx);
        }

        if ((idx = c.getColumnIndex(Columns.TEMP_LOW)) != -1) {
            wi.lowTemp = c.getInt(idx);
        }

        if ((idx = c.getColumnIndex(Columns.TEMP_HIGH)) != -1) {
            wi.highTemp = c.getInt(idx);
        }

        if ((idx = c.getColumnIndex(Columns.DAY_TEXT)) != -1) {
            wi.dayText = c.getString(idx);
        }

        if ((idx = c.getColumnIndex(Columns.NIGHT_TEXT)) != -1) {
            wi.nightText = c.getString(idx);
        }

        if ((idx = c.getColumnIndex(Columns.CITY_UID)) != -1) {
            wi.uid = c.getString(idx);
        }

        return wi;
    }

    /**
     * Retrieves a list of city tokens that the provider has information for.
     * 
     * @return A list of city tokens
     */
    public static final List<String> getCityTokens(final ContentResolver cr) {
        // Returned as an empty list, not null, when the provider has no rows. Null is reserved for
        // a missing cursor.
        final List<String> result = new ArrayList<String>();

        final String[] projection = new String[] { Columns.CITY_UID };
        final Cursor c = query(cr, projection);

        if (c == null) {
            Log.e(TAG, "getCityTokens~ no cursor!");
            return null;
        }

        if (c.moveToFirst()) {
            do {
                // Index 0 is CITY_UID because the projection holds only that column.
                final String cityUid = c.getString(0);
                // One uid appears on many forecast rows, so duplicates are skipped. The first
                // appearance keeps its _id order.
                if (!result.contains(cityUid)) {
                    result.add(cityUid);
                }
            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * @param cr
     *            The content resolver to query
     * @param cityUid
     *            The uid returned by {@link #getCityTokens(ContentResolver)} for a city that you want info for.
     * @return An array of weather info for a city or null if a problem occurred
     */
    public static final WeatherInfo[] getWeatherForCity(final ContentResolver cr, final String cityUid) {
        // A null or empty uid returns null before any query is made.
        if (cityUid == null || cityUid.length() == 0) {
            return null;
        }

        final String where = String.format("%s==?", Columns.CITY_UID);
        final String[] whereArgs = new String[] { cityUid };

        final Cursor c = query(cr, null, where, whereArgs, null);

        if (c == null) {
            Log.e(TAG, "getWeatherForCity~ no cursor! " + cityUid);
            return null;
        }

        final List<WeatherInfo> result = new ArrayList<WeatherInfo>();

        WeatherInfo w;
        // A valid cursor with no matching rows yields an empty array rather than null.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            w = getWeatherInfoFromCursor(c);
            if (w != null) {
                result.add(w);
            }
        }

        c.close();

        return result.toArray(new WeatherInfo[result.size()]);
    }

    /**
     * Returns the first city in the database's weather for today in the city's timezone.
     * 
     * @return Either the first city's weather for today, or null if it doesn't exist
     */
    public static final WeatherInfo getFirstCityWeatherForToday(final ContentResolver cr) {
        // Get first city and its weather entries. Filter it down to the info for today
        final List<String> cities = Weather.getCityTokens(cr);
        // Null from getCityTokens (no cursor) and an empty list both end here with null.
        if (cities == null || cities.size() == 0) {
            return null;
        }

        final WeatherInfo weather[] = Weather.getWeatherForCity(cr, cities.get(0));
        if (weather == null || weather.length == 0) {
            return null;
        }

        // Qualify "today" by the time zone of the first city's first entry
        final Time now = new Time();
        now.setToNow();

        // The zone comes from the first entry only. Later entries are assumed to share it.
        final Time targetTime = new Time(weather[0].timeZone);
        // The copy takes targetTime's time zone, so the forecast dates below are broken into
        // fields in the same zone as today.
        final Time compareTime = new Time(targetTime);

        // Normalize target time to midnight in the first city's time zone
        targetTime.set(now.toMillis(false));
        targetTime.allDay = true;
        targetTime.hour = 0;
        targetTime.minute = 0;
        targetTime.second = 0;
        targetTime.normalize(true);

        WeatherInfo wi;
        for (int i = 0; i < weather.length; i++) {
            wi = weather[i];
            // The date is in seconds and set takes milliseconds. For example, 1,700,000,000 s
            // becomes 1,700,000,000,000 ms.
            compareTime.set(wi.date * 1000L);

            // Only year and day of year are compared, so the time of day in either value does not
            // affect the match. The first entry in _id order that matches is returned.
            if (targetTime.year == compareTime.year && targetTime.yearDay == compareTime.yearDay) {
                return wi;
            }
        }

        // Reached when none of the city's entries falls on today's date.
        return null;
    }

}
