package com.garlalix.example;

import android.os.Bundle;

import com.garlalix.framework.app.SyncAppActivity;
import com.garlalix.framework.app.SyncAppService;

import java.util.ArrayList;
import java.util.List;

/**
 * The example sync app's activity: keeps the data and prefs it receives.
 */
public class ExampleSyncActivity extends SyncAppActivity {
    public final List<Bundle> data = new ArrayList<Bundle>();
    public final List<Bundle> prefs = new ArrayList<Bundle>();

    @Override
    protected void onReceiveAppData(SyncAppService.PushReason reason, Bundle bundle) {
        data.add(bundle);
    }

    @Override
    protected void onReceiveAppPrefs(SyncAppService.PushReason reason, Bundle bundle) {
        prefs.add(bundle);
    }
}
