package com.garlalix.framework.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * <pre>
 * This is NOT the network service. It is a convenience class that manages the
 * interactions with the network service.
 * It is intended that the app call requestNetworkConnection()
 * and then postponeNetworkTakedown() anytime it is about to go into a code block that
 * will likely use the network for more than a few seconds.
 * </pre>
 */
public class NetworkService {
    public static final String NETWORK_SERVICE = "com.garlalix.action.NETWORK_SERVICE";

    public static final String ACTION_NETWORK_AVAILABLE = "com.garlalix.action.NETWORK_AVAILABLE";
    public static final String ACTION_NETWORK_TAKEDOWN = "com.garlalix.action.NETWORK_TAKEDOWN";
    public static final String ACTION_NETWORK_POSTPONE_TAKEDOWN = "com.garlalix.action.NETWORK_POSTPONE_TAKEDOWN";

    public static final String PERMISSION_NETWORK = "com.garlalix.permission.NETWORK";

    public static final String EXTRA_PACKAGE = "package";

    private final Context mContext;

    /**
     * The context is kept for the object's lifetime and supplies the package name and every
     * framework call.
     */
    public NetworkService(final Context context) {
        mContext = context;
    }

    // ////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    // ////////////////////////////////////////////////////////////////

    /**
     * Call this to request that the framework bring up the network.
     */
    public void requestNetworkConnection() {
        Intent intent = new Intent(NetworkService.NETWORK_SERVICE);
        // Both requests carry the caller's package name under EXTRA_PACKAGE.
        intent.putExtra(NetworkService.EXTRA_PACKAGE, mContext.getPackageName());
        mContext.startService(intent);
    }

    /**
     * Call this when you want the framework to keep the network connection up for longer.
     */
    public void postponeNetworkTakedown() {
        // This is a broadcast, not a service start, so it reaches only receivers already
        // registered and cannot bring the network up by itself.
        Intent intent = new Intent(NetworkService.ACTION_NETWORK_POSTPONE_TAKEDOWN);
        intent.putExtra(NetworkService.EXTRA_PACKAGE, mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Checks whether the network connection is up.
     *
     * @return true if the network is up.
     */
    public boolean isNetworkAvailable() {
        IntentFilter filter = new IntentFilter(NetworkService.ACTION_NETWORK_AVAILABLE);
        // With a null receiver nothing is registered; the call only returns the current sticky
        // ACTION_NETWORK_AVAILABLE broadcast, so non-null means one is still held.
        return mContext.registerReceiver(null, filter) != null;
    }
}
