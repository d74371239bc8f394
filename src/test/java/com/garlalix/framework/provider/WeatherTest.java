/*
 * Fills a stub weather provider with three forecast rows, each dated at noon local time in its own
 * city's zone, then checks the Weather helpers that read them back. The clock is fixed at 03:00
 * UTC on June 15. Which row counts as today therefore depends on judging the date in each city's
 * own zone, and city order depends on insertion order.
 */
package com.garlalix.framework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.SystemClock;

import com.garlalix.stubs.WeatherProvider;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private static final String LA = "America/Los_Angeles";
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
        // 2026-06-15 03:00 UTC is still June 14 in Los Angeles.
        SystemClock.setCurrentTimeMillis(ZonedDateTime.of(2026, 6, 15, 3, 0, 0, 0, ZoneId.of("UTC")).toInstant().toEpochMilli());
        // The la rows go in out of date order, June 15 before June 14, with paris between them.
        insert("la", "Los Angeles", LA, 15, 25);
        insert("paris", "Paris", "Europe/Paris", 15, 18);
        insert("la", "Los Angeles", LA, 14, 30);
    }

    private void insert(String uid, String name, String tz, int day, int high) {
        ContentValues values = new ContentValues();
        values.put(Weather.Columns.CITY_UID, uid);
        values.put(Weather.Columns.NAME, name);
        values.put(Weather.Columns.TIMEZONE, tz);
        // DATE is the epoch second of noon on that day in the row's own zone.
        values.put(Weather.Columns.DATE, ZonedDateTime.of(2026, 6, day, 12, 0, 0, 0, ZoneId.of(tz)).toEpochSecond());
        values.put(Weather.Columns.TEMP_HIGH, high);
        cr.insert(Weather.CONTENT_URI, values);
    }

    @Test
    public void todaysWeatherForTheFirstCityIsJudgedInItsOwnTimeZone() {
        // The first city is la, where today is June 14, so the high of 30 comes from the June 14
        // row rather than 25 from June 15.
        Weather.WeatherInfo today = Weather.getFirstCityWeatherForToday(cr);
        assertEquals("Los Angeles", today.cityName);
        assertEquals(30, today.highTemp);
    }

    @Test
    public void listsCitiesOnceInFirstSeenOrderAndTheirForecasts() {
        assertEquals(List.of("la", "paris"), Weather.getCityTokens(cr));

        // Both la rows are returned, and the first entry is the June 15 row with high 25, the one
        // inserted first.
        Weather.WeatherInfo[] forecast = Weather.getWeatherForCity(cr, "la");
        assertEquals(2, forecast.length);
        assertEquals(25, forecast[0].highTemp);
        assertEquals(LA, forecast[1].timeZone);
        // An empty city token gives null rather than an empty array.
        assertNull(Weather.getWeatherForCity(cr, ""));
    }
}
