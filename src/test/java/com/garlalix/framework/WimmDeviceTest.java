package com.garlalix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class WimmDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WimmDevice device = new WimmDevice(app);

    @Test
    public void readsSerialNumberAndPlatformVersionFromSystemProperties() {
        ShadowSystemProperties.override("ro.serialno", "W1234");
        ShadowSystemProperties.override("ro.build.version.release", "2.3");
        ShadowSystemProperties.override("ro.build.version.incremental", "45");

        assertEquals("W1234", device.getSerialNumber());
        SoftwareVersion version = device.getPlatformVersion();
        assertEquals("2.3.45", version.toString());
        assertEquals(45, version.revision());
        assertFalse(version.official());
    }

    @Test
    public void serialNumberIsNullWhenAbsent() {
        ShadowSystemProperties.override("ro.serialno", null);
        assertNull(device.getSerialNumber());
    }

    @Test
    @Config(qualifiers = "w320dp-h290dp-mdpi")
    public void fullScreenLayoutHasTheDisplaySize() {
        ViewGroup.LayoutParams params = device.getFullScreenLayout();
        assertEquals(320, params.width);
        assertEquals(290, params.height);
    }

    @Test
    public void readsPluggedInAndBatteryLowFromTheStickyBatteryBroadcast() {
        assertFalse(device.isPluggedIn());
        assertFalse(device.isBatteryLow());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_BATTERY_LOW, true));
        assertTrue(device.isPluggedIn());
        assertTrue(device.isBatteryLow());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(device.isPluggedIn());
        assertFalse(device.isBatteryLow());
    }

    @Test
    public void visibleBatteryLevelHidesTheReserve() {
        assertEquals(0.5f, WimmDevice.calculateVisibleBatteryLevel(55, 100), 1e-6f);
        assertEquals(1.0f, WimmDevice.calculateVisibleBatteryLevel(100, 100), 1e-6f);
        assertEquals(0.0f, WimmDevice.calculateVisibleBatteryLevel(5, 100), 1e-6f);
    }
}
