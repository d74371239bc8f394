/*
 * Checks NetworkService, built on the Robolectric application, by reading what it sends to the
 * platform. A network request becomes a started service, and a takedown postponement becomes a
 * broadcast; both carry the app's package name. Network availability follows a sticky broadcast.
 */
package com.garlalix.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NetworkService network = new NetworkService(app);

    @Test
    public void asksThePlatformForTheNetwork() {
        network.requestNetworkConnection();
        // Takes the intent from Robolectric's record of services the app has started.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(NetworkService.NETWORK_SERVICE, request.getAction());
        assertEquals(app.getPackageName(), request.getStringExtra(NetworkService.EXTRA_PACKAGE));

        network.postponeNetworkTakedown();
        // The postponement is the first broadcast the app sends in this test.
        Intent postpone = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(NetworkService.ACTION_NETWORK_POSTPONE_TAKEDOWN, postpone.getAction());
        assertEquals(app.getPackageName(), postpone.getStringExtra(NetworkService.EXTRA_PACKAGE));
    }

    @Test
    public void networkIsAvailableOnceTheStickyBroadcastIsSent() {
        // The network counts as unavailable until a sticky ACTION_NETWORK_AVAILABLE is sent, and
        // afterwards it counts as available with no further call to the service.
        assertFalse(network.isNetworkAvailable());
        app.sendStickyBroadcast(new Intent(NetworkService.ACTION_NETWORK_AVAILABLE));
        assertTrue(network.isNetworkAvailable());
    }
}
