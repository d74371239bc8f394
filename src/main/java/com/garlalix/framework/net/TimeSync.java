/*
 * Sets the device clock from an NTP server and, when a location is given, sets the system time
 * zone from the geocoded address of that location. updateTime queries the NTP server over the
 * active network, corrects the reply for elapsed time plus a caller offset, and writes the system
 * clock. It then reads a time zone extra from the first address and applies it through
 * AlarmManager. A failure at any step leaves the steps after it undone.
 */
package com.garlalix.framework.net;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.SntpClient;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

public final class TimeSync {
    private static final String TAG = TimeSync.class.getSimpleName();
    private static final String NTP_SERVER = "pool.ntp.org";
    /**
     * Converted to milliseconds where the request is made.
     */
    private static final int NTP_TIMEOUT = 10; // s
    public static String TIME_ZONE_EXTRA = "timezone";

    public static void updateTime(Context context, long offset/*ms*/, Location location) {
        Log.d(TAG, "updateTime~ requesting ntp");

        SntpClient ntp = new SntpClient();
        boolean isNTPSuccess = false;
        try {
            isNTPSuccess = ntp.requestTime(InetAddress.getByName(NTP_SERVER), SntpClient.STANDARD_NTP_PORT, NTP_TIMEOUT * 1000,
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork());
        } catch (UnknownHostException e) {
            // An unknown server counts as an NTP failure.
        }
        if (!isNTPSuccess) return;

        // Network time at the reply, plus time elapsed since it, plus the offset. For example, NTP
        // 1,000,000 with reference 5,000, elapsed realtime now 7,000 and offset 500 gives
        // 1,002,500.
        long now = ntp.getNtpTime() + SystemClock.elapsedRealtime() - ntp.getNtpTimeReference() + offset;
        SystemClock.setCurrentTimeMillis(now);

        Time time = new Time();
        time.set(now); time.normalize(true);
        Log.d(TAG, String.format("updateTime~ set system clock to %d %s", now, time.toString()));
        // Re-reads the clock so the log shows whether the write took effect.
        time.setToNow();
        Log.d(TAG, "updateTime~ actual system clock " + time.toString());

        // Without a location the time zone is left as it is.
        if (location == null) return;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            Log.e(TAG, "updateTime~ missing service: ALARM");
            return;
        }

        // check default time zone by location
        String defaultTimeZone = null;
        Geocoder geocoder = new Geocoder(context, Locale.US);
        try {
            // Asks for at most one address, so only the first match is used.
            List<Address> addrList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addrList.size() == 0) {
                Log.w(TAG, "updateTime~ no city for location");
                return;
            }
            Address addr = addrList.get(0);
            if (addr != null && addr.getExtras() != null) {
                defaultTimeZone = addr.getExtras().getString(TIME_ZONE_EXTRA);
                Log.d(TAG, "updateTime~ " + addr.getLocality() + "; " + defaultTimeZone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set system time zone from the location's address details
        if (defaultTimeZone != null) {
            alarm.setTimeZone(defaultTimeZone);
        }
    }
}
