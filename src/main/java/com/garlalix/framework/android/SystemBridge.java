package com.garlalix.framework.android;

import android.os.SystemProperties;

/**
 * Reaches the platform's hidden system properties.
 */
public final class SystemBridge {
    /**
     * Returns the system property named key, or def when it is absent (empty, as on the platform).
     */
    public static String getSystemProperty(String key, String def) {
        String value = SystemProperties.get(key);
        return value.isEmpty() ? def : value;
    }
}
