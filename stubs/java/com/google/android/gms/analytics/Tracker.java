/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), a backend service
 * that cannot be had here: a tracker that logs each hit it is asked to send.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "send " + trackingId + " screen=" + screenName + " " + hit);
    }
}
