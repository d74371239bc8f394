/*
 * Reads device facts on demand: the serial number and platform version come from system
 * properties, the display metrics from the window manager, and the charger and battery state from
 * the sticky battery broadcast. Only the display metrics are cached, on first use. The static
 * helper rescales a raw battery reading so that the first 10% reads as empty.
 */
package com.garlalix.framework;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garlalix.framework.android.SystemBridge;

public class WimmDevice {
    /**
     * This fraction of the battery is subtracted from what calculateVisibleBatteryLevel reports.
     */
    public static final float BATTERY_RESERVED_FOR_PASSIVE_MODE = 0.10F;
    public static final float BATTERY_RESERVED_FOR_PRESERVATION_MODE = 0.0F;
    
    private final Context mContext;
    /**
     * This stays null until the first getDisplayMetrics call fills it.
     */
    private DisplayMetrics mMetrics = null;
    
    public WimmDevice(Context context) {
        mContext = context;
    }
    
    public String getSerialNumber() {
        return SystemBridge.getSystemProperty("ro.serialno", null);
    }
    public SoftwareVersion getPlatformVersion() {
        String s = SystemBridge.getSystemProperty("ro.build.version.release", "") +
                "." + SystemBridge.getSystemProperty("ro.build.version.incremental", "");
                
        return new SoftwareVersion(s);
    }

    /**
     * Later calls return the same instance, so any change a caller makes to it is seen by every
     * other caller.
     */
    public DisplayMetrics getDisplayMetrics() {
        if (null == mMetrics) {
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            
            mMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(mMetrics);
        }
        
        return mMetrics;
    }
    
    public ViewGroup.LayoutParams getFullScreenLayout() {
       DisplayMetrics metrics = getDisplayMetrics();
       return new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels);
    }
    
    public boolean isPluggedIn() {
        // Passing a null receiver registers nothing and returns the current sticky battery intent,
        // which can be null.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
    
    public boolean isBatteryLow() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        return battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }
    
    /**
     * Divides level by scale, then maps the range from 10% to 100% onto 0 to 1. For example, 55
     * out of 100 gives 0.55, then (0.55 - 0.10) / 0.9 = 0.5. Any reading below 10% clamps to 0.
     */
    public static final float calculateVisibleBatteryLevel(int level, int scale) {
        float actualLevel = (float)level / (float)scale;
        float visibleLevel = (actualLevel - BATTERY_RESERVED_FOR_PASSIVE_MODE) / (1 - BATTERY_RESERVED_FOR_PASSIVE_MODE);
        
        if (visibleLevel < 0)
            visibleLevel = 0;
        
        return visibleLevel;
    }
}
