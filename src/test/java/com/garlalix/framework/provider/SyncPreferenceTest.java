/*
 * Exercises SyncPreference through a stub content provider that is registered before each test.
 * Typed puts and gets act on the app's own package. The raw calls take an explicit package plus a
 * modification time, and those times decide both conditional writes and which rows getAllRaw
 * lists. Row bodies are JSON objects holding a name and a value. Times are built as UTC Time
 * objects from milliseconds, so the comparisons do not depend on the default zone.
 */
package com.garlalix.framework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.text.format.Time;

import com.garlalix.stubs.SyncPreferenceProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncPreferenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The typed helpers read this package's rows, as getInt on a putRaw row shows.
     */
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SyncPreferenceProvider.class, SyncPreferenceProvider.AUTHORITY);
    }

    private static Time utc(long millis) {
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(millis);
        return time;
    }

    /**
     * Builds a raw row body whose name matches the key passed to putRaw alongside it.
     */
    private static JSONObject pref(String name, Object value) throws Exception {
        return new JSONObject().put(SyncPreference.NAME_KEY, name).put(SyncPreference.VALUE_KEY, value);
    }

    @Test
    public void storesAndReadsEachType() throws Exception {
        // putBoolean reports whether the write succeeded.
        assertTrue(SyncPreference.putBoolean(app, "b", true));
        SyncPreference.putString(app, "s", "metric");
        SyncPreference.putInt(app, "i", 7);
        SyncPreference.putDouble(app, "d", 2.5);
        SyncPreference.putJSONObject(app, "o", new JSONObject("{\"k\": 1}"));
        SyncPreference.putJSONArray(app, "a", new JSONArray("[1, 2]"));
        // Writing i a second time replaces 7 with 8.
        SyncPreference.putInt(app, "i", 8);

        assertTrue(SyncPreference.getBoolean(app, "b", false));
        assertEquals("metric", SyncPreference.getString(app, "s", null));
        assertEquals(8, SyncPreference.getInt(app, "i", 0));
        assertEquals(2.5, SyncPreference.getDouble(app, "d", 0), 0);
        assertEquals(1, SyncPreference.getJSONObject(app, "o", null).getInt("k"));
        assertEquals(2, SyncPreference.getJSONArray(app, "a", null).length());
        // The per-package URI is the content authority followed by a slash and the package name.
        assertEquals(Uri.parse(SyncPreference.CONTENT_AUTHORITY + "/" + pkg), SyncPreference.uriForPackage(pkg));
    }

    @Test
    public void givesTheDefaultForAMissingNameOrAnotherType() {
        SyncPreference.putString(app, "s", "metric");
        // A missing name and a name holding a string both return the given default; getJSONArray
        // on the string also returns its null default.
        assertEquals(3, SyncPreference.getInt(app, "missing", 3));
        assertEquals(3, SyncPreference.getInt(app, "s", 3));
        assertNull(SyncPreference.getJSONArray(app, "s", null));
    }

    @Test
    public void keepsModificationTimesAndListsNewerRowsWithoutTheDataFeed() throws Exception {
        SyncPreference.putRaw(app, pkg, "old", pref("old", 1), utc(1000));
        SyncPreference.putRaw(app, pkg, "new", pref("new", 2), utc(5000));
        // The data_feed row is left out of getAllRaw, so only old and new from this package are
        // listed.
        SyncPreference.putRaw(app, pkg, "data_feed", pref("data_feed", 3), utc(9000));
        // Rows stored under another package are not listed for the app.
        SyncPreference.putRaw(app, "other.package", "x", pref("x", 4), utc(9000));

        assertEquals(5000, SyncPreference.getModifiedAt(app, "new").toMillis(true));
        // A missing name gives a time of 0 ms rather than null.
        assertEquals(0, SyncPreference.getModifiedAt(app, "missing").toMillis(true));
        ArrayList<JSONObject> all = SyncPreference.getAllRaw(app);
        assertEquals(2, all.size());
        // The test does not rely on getAllRaw's order and picks the old row by its name.
        JSONObject old = all.get(0).getString(SyncPreference.NAME_KEY).equals("old") ? all.get(0) : all.get(1);
        // Each listed row carries its modification time as RFC 3339 text.
        assertEquals(utc(1000).format3339(false), old.getString(SyncPreference.MODIFIED_AT_KEY));
        // Listing after time 1000 keeps only rows modified strictly later: old at 1000 is left out
        // and new at 5000 stays.
        ArrayList<JSONObject> newer = SyncPreference.getAllRaw(app, utc(1000));
        assertEquals(1, newer.size());
        assertEquals("new", newer.get(0).getString(SyncPreference.NAME_KEY));
    }

    @Test
    public void conditionalPutsSkipOrWriteByTime() throws Exception {
        SyncPreference.putRaw(app, pkg, "p", pref("p", 1), utc(5000));

        // putRawIfModified refuses a time equal to the stored 5000 and writes with the later 6000.
        assertFalse(SyncPreference.putRawIfModified(app, pkg, "p", pref("p", 2), utc(5000)));
        assertTrue(SyncPreference.putRawIfModified(app, pkg, "p", pref("p", 3), utc(6000)));
        assertEquals(3, SyncPreference.getInt(app, "p", 0));

        // putRawIfNotModifiedAt refuses when the given time equals the stored 6000, but writes
        // with 2000, which also moves the stored time back to 2000.
        assertFalse(SyncPreference.putRawIfNotModifiedAt(app, pkg, "p", pref("p", 4), utc(6000)));
        assertTrue(SyncPreference.putRawIfNotModifiedAt(app, pkg, "p", pref("p", 5), utc(2000)));
        assertEquals(5, SyncPreference.getInt(app, "p", 0));
        assertEquals(2000, SyncPreference.getModifiedAt(app, "p").toMillis(true));
    }
}
