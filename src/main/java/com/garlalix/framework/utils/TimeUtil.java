package com.garlalix.framework.utils;

import android.text.format.Time;

public final class TimeUtil {
    /**
     * Returns a UTC Time set to msec, or null for 0, which callers read as "no time".
     */
    public static Time getUtcTimeFromMsec(long msec) {
        if (msec == 0) {
            return null;
        }
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(msec);
        return time;
    }
}
