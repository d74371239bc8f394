package com.garlalix.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ApplicationPreferencesWrapper {
    /**
     * Returns the app's own shared preferences.
     */
    public static SharedPreferences getApplicationPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
