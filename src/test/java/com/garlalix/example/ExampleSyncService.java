package com.garlalix.example;

import android.os.Bundle;

import com.garlalix.framework.app.SyncAppService;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The example sync app's service: hands the synced data and prefs to the activity field by field.
 */
public class ExampleSyncService extends SyncAppService {
    @Override
    protected void parseAppData(JSONObject json, Bundle bundle) {
        copy(json, bundle);
    }

    @Override
    protected void parseAppPrefs(JSONObject json, Bundle bundle) {
        copy(json, bundle);
    }

    private static void copy(JSONObject json, Bundle bundle) {
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
    }
}
