/*
 * Stand-in for the platform's rule on service intents, as a Robolectric shadow of ContextImpl:
 * the platform accepts implicit service intents from its apps, which target SDK 10, while
 * Robolectric refuses them for every target. Named in robolectric.properties' shadows.
 */
package com.garlalix.stubs;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPlatformContextImpl extends ShadowContextImpl {
    /**
     * Android's ContextImpl throws IllegalArgumentException here for an implicit service intent
     * from an app that targets Lollipop or later.
     */
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Implicit intents are let through, as on the platform.
    }
}
