/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is a network service
 * that cannot be had here: initialization and request configuration are only recorded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize: no ad server");
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d("MobileAds", "request configuration " + configuration);
    }
}
