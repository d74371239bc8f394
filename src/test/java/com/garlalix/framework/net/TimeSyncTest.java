/*
 * Checks TimeSync.updateTime against a local SNTP stub whose clock runs one day ahead, plus a
 * stubbed geocoder that turns any position into a Tokyo address carrying a time-zone extra. The
 * expected clock is the real time plus the server's lead plus the offset passed in, checked within
 * five seconds. The time zone changes only when a location is given. After each test the JVM
 * default zone is restored, because updateTime can change it.
 */
package com.garlalix.framework.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import com.garlalix.stubs.ShadowPlatformGeocoder;
import com.garlalix.stubs.SntpServer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * One-minute offset passed to updateTime; the tests expect it added on top of the server's
     * time.
     */
    private static final long OFFSET = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final Location location = new Location("network");

    @Before
    public void setUp() {
        Address tokyo = new Address(Locale.US);
        tokyo.setLocality("Tokyo");
        Bundle extras = new Bundle();
        // The expected zone comes from this extra under TimeSync's key.
        extras.putString(TimeSync.TIME_ZONE_EXTRA, "Asia/Tokyo");
        tokyo.setExtras(extras);
        ShadowPlatformGeocoder.setFromLocation(List.of(tokyo));
        location.setLatitude(35.68);
        location.setLongitude(139.69);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultZone);
    }

    private void updateTimeFromServerADayAhead(Location location) throws IOException {
        // try-with-resources closes the stub server after the call, even if updateTime throws.
        try (SntpServer server = new SntpServer(DAY)) {
            TimeSync.updateTime(app, OFFSET, location);
        }
    }

    @Test
    public void setsTheClockFromNtpAndTheTimeZoneFromTheLocation() throws IOException {
        updateTimeFromServerADayAhead(location);
        // Expected to be real time plus one day plus one minute, with five seconds of slack for
        // the exchange.
        assertEquals(System.currentTimeMillis() + DAY + OFFSET, ShadowSystem.currentTimeMillis(), 5000);
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }

    @Test
    public void withoutALocationOnlyTheClockChanges() throws IOException {
        updateTimeFromServerADayAhead(null);
        assertEquals(System.currentTimeMillis() + DAY + OFFSET, ShadowSystem.currentTimeMillis(), 5000);
        assertEquals(defaultZone, TimeZone.getDefault());
    }

    @Test
    public void withNoServerAnsweringNothingChanges() {
        long before = ShadowSystem.currentTimeMillis();
        // No stub server is running here, so the call must leave both the clock and the zone as
        // they were and throw nothing.
        TimeSync.updateTime(app, OFFSET, location);
        assertEquals(before, ShadowSystem.currentTimeMillis());
        assertEquals(defaultZone, TimeZone.getDefault());
    }
}
