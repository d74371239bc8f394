/*
 * Stand-in for the platform's location provider (authority com.garlalix.location): one row per
 * fix, with the columns of LocationCache.Columns.
 */
package com.garlalix.stubs;

public class LocationProvider extends TableProvider {
    public static final String AUTHORITY = "com.garlalix.location";

    public LocationProvider() {
        super("locations", "source INTEGER, provider TEXT, time INTEGER, lat REAL, lon REAL, alt REAL,"
                + " speed REAL, bearing REAL, accuracy REAL");
    }
}
