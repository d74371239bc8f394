/*
 * Stand-in for the platform's weather provider (authority com.garlalix.weather): one row per city
 * and day, with the columns of Weather.Columns and _id.
 */
package com.garlalix.stubs;

public class WeatherProvider extends TableProvider {
    public static final String AUTHORITY = "com.garlalix.weather";

    public WeatherProvider() {
        super("weather", "_id INTEGER PRIMARY KEY AUTOINCREMENT, city_uid TEXT, name TEXT, tz TEXT,"
                + " latitude INTEGER, longitude INTEGER, night_cond INTEGER, day_cond INTEGER, date INTEGER,"
                + " low INTEGER, high INTEGER, night_text TEXT, day_text TEXT");
    }
}
