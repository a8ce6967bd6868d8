/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is a network service
 * that cannot be had here: initialization and request configuration are only recorded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static boolean initialized;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
