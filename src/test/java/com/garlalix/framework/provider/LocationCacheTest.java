/*
 * Runs LocationCache's static helpers against a stub content provider that is registered under
 * LocationProvider.AUTHORITY before each test. Twelve fixes are inserted with alternating provider
 * names and sync sources. The test then checks how many rows remain and that the last known
 * location carries every field of the newest fix. A separate test checks the results for an empty
 * cache.
 */
package com.garlalix.framework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Location;

import com.garlalix.stubs.LocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LocationProvider.class, LocationProvider.AUTHORITY);
    }

    /**
     * Every field is derived from i, so a swapped column shows up as a mismatch; fix(12), for
     * example, is network, time 12000, latitude 60, longitude 14, altitude 42, speed 12, bearing
     * 22 and accuracy 17.
     */
    private static Location fix(int i) {
        Location location = new Location(i % 2 == 0 ? "network" : "gps");
        location.setTime(1000L * i);
        location.setLatitude(48 + i);
        location.setLongitude(2 + i);
        location.setAltitude(30 + i);
        location.setSpeed(i);
        location.setBearing(10 + i);
        location.setAccuracy(5 + i);
        return location;
    }

    @Test
    public void keepsTheNewestFixesAndGivesTheLastOne() {
        for (int i = 1; i <= 12; i++) {
            // Even fixes are tagged PHONE_SOURCE and odd ones NETWORK_SOURCE, so the newest, fix
            // 12, carries PHONE_SOURCE.
            assertTrue(LocationCache.insertLocation(cr, i % 2 == 0 ? LocationCache.PHONE_SOURCE : LocationCache.NETWORK_SOURCE, fix(i)));
        }

        Cursor rows = cr.query(LocationCache.CONTENT_URI, null, null, null, null);
        // Twelve inserts leave only nine rows.
        assertEquals(9, rows.getCount());
        rows.close();
        // Must match fix 12, the one with the latest time, field by field.
        Location last = LocationCache.getLastKnownLocation(cr);
        Location expected = fix(12);
        assertEquals(expected.getProvider(), last.getProvider());
        assertEquals(expected.getTime(), last.getTime());
        assertEquals(expected.getLatitude(), last.getLatitude(), 0);
        assertEquals(expected.getLongitude(), last.getLongitude(), 0);
        assertEquals(expected.getAltitude(), last.getAltitude(), 0);
        assertEquals(expected.getSpeed(), last.getSpeed(), 0);
        assertEquals(expected.getBearing(), last.getBearing(), 0);
        assertEquals(expected.getAccuracy(), last.getAccuracy(), 0);
        assertEquals(LocationCache.PHONE_SOURCE, LocationCache.getLastSyncSource(cr));
    }

    @Test
    public void emptyCacheHasNoLocationAndAnUnknownSource() {
        // With no rows, the location is null and the source is UNKNOWN_SOURCE.
        assertNull(LocationCache.getLastKnownLocation(cr));
        assertEquals(LocationCache.UNKNOWN_SOURCE, LocationCache.getLastSyncSource(cr));
    }
}
