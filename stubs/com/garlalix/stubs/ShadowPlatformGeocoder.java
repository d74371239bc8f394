/*
 * Stand-in for the platform's geocoder, as a Robolectric shadow of Geocoder named in
 * robolectric.properties' shadows: every Geocoder answers with the addresses the test gives.
 * (Robolectric's own shadow keeps its answer per instance, out of reach of a Geocoder that the
 * code makes itself.)
 */
package com.garlalix.stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class ShadowPlatformGeocoder {
    private static List<Address> sAddresses = new ArrayList<Address>();

    public static void setFromLocation(List<Address> addresses) {
        sAddresses = addresses;
    }

    /**
     * Ignores latitude and longitude and never checks them, whereas Android's Geocoder throws
     * IllegalArgumentException for a latitude outside -90..90 or a longitude outside -180..180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
    }

    @Resetter
    public static void reset() {
        sAddresses = new ArrayList<Address>();
    }
}
