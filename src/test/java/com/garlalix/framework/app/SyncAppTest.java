package com.garlalix.framework.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.garlalix.example.ExampleSyncActivity;
import com.garlalix.example.ExampleSyncService;
import com.garlalix.framework.utils.ApplicationPreferencesWrapper;
import com.garlalix.stubs.SyncServiceProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String id = app.getPackageName();
    private ExampleSyncService service;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SyncServiceProvider.class, SyncServiceProvider.AUTHORITY);
        service = Robolectric.buildService(ExampleSyncService.class).create().get();
        // The host's part: binding the example service answers with its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExampleSyncService.class),
                service.onBind(new Intent(SyncAppService.SERVICE_INTERFACE)));
    }

    private void writeSynced(String name, String json) throws IOException {
        File file = new File(SyncServiceProvider.folder(app), id + "/" + name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(json);
        writer.close();
    }

    private ExampleSyncActivity startActivity() {
        ExampleSyncActivity activity = Robolectric.buildActivity(ExampleSyncActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void syncComplete(long feedTime, long prefTime) {
        service.onHandleIntent(new Intent("com.garlalix.syncservice.action.NOTIFY_SYNC_COMPLETE")
                .putExtra(id + "/feed", feedTime).putExtra(id + "/pref", prefTime));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void activityReceivesTheSyncedDataAndPrefsAndOnlyNewerFeeds() throws IOException {
        writeSynced("data.json", "{\"temp\": 21}");
        writeSynced("prefs.json", "{\"units\": \"metric\"}");
        ExampleSyncActivity activity = startActivity();

        assertEquals(1, activity.data.size());
        assertEquals("21", activity.data.get(0).getString("temp"));
        assertEquals("PUSHREASON_APP", activity.data.get(0).getString(SyncAppService.KEY_PUSHREASON));
        assertEquals("metric", activity.prefs.get(0).getString("units"));

        syncComplete(2000, 2000);
        assertEquals(2, activity.data.size());
        assertEquals(2000, activity.data.get(1).getLong(SyncAppService.KEY_FEEDTIME));

        // An older feed with newer prefs reaches only onReceiveAppPrefs.
        syncComplete(1000, 3000);
        assertEquals(2, activity.data.size());
        assertEquals(3, activity.prefs.size());
    }

    @Test
    public void syncCompleteReparsesOnlyForNewerTimes() throws IOException {
        writeSynced("data.json", "{\"temp\": 21}");
        ExampleSyncActivity activity = startActivity();

        syncComplete(2000, 2000);
        assertEquals(2, activity.data.size());
        assertEquals(2000, ApplicationPreferencesWrapper.getApplicationPreferences(app)
                .getLong("SyncAppService.PREFS_KEY_LASTFEED", 0));

        syncComplete(2000, 2000);
        assertEquals(2, activity.data.size());
        assertEquals(2, activity.prefs.size());
    }

    @Test
    public void eachPushClosesTheSyncedFiles() throws IOException {
        writeSynced("data.json", "{\"temp\": 21}");
        writeSynced("prefs.json", "{\"units\": \"metric\"}");
        ExampleSyncActivity activity = startActivity();
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            activity.sendMessageToAppService(SyncAppService.MSG_REQUEST_PARSE_DATA, null);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(11, activity.prefs.size());
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    private int syncRequests() {
        int count = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if ("com.garlalix.syncservice.action.REQUEST_SYNC".equals(started.getAction())) count++;
        }
        return count;
    }

    @Test
    public void withoutFilesAnAppRequestStartsOneSyncPerBind() {
        ExampleSyncActivity activity = startActivity();
        activity.sendMessageToAppService(SyncAppService.MSG_REQUEST_PARSE_DATA, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, syncRequests());
        assertEquals(0, activity.data.size());

        service.onBind(new Intent(SyncAppService.SERVICE_INTERFACE));
        activity.sendMessageToAppService(SyncAppService.MSG_REQUEST_PARSE_DATA, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, syncRequests());
    }

    @Test
    public void pushPrefAsksTheSyncServiceToStoreIt() throws Exception {
        SyncAppService.pushPref(app, id, new JSONObject("{\"units\": \"metric\"}"));

        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.garlalix.syncservice.action.REQUEST_PREFS_MOD", request.getAction());
        assertEquals(id, request.getStringExtra("app_id"));
        assertEquals("{\"units\":\"metric\"}", request.getStringExtra("prefs_json"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void pushPrefRefusesAnEmptyAppId() throws Exception {
        SyncAppService.pushPref(app, "", new JSONObject());
    }
}
