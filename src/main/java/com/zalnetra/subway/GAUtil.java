/*
 * Analytics helper: sendHitEvent logs a Firebase Analytics event named by name, with the value
 * under "action" and the label under "label"; the activity start and stop hooks have empty bodies.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GAUtil {
    public static void sendHitEvent(Context context, String name, String commandOrValue, String label) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("action", commandOrValue);
        bundle.putString("label", label);
        firebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * Has an empty body, so BrowserActivity's calls to it and to activityStop have no effect.
     */
    public static void activityStart(Activity context) {
    }

    public static void activityStop(Activity context) {
    }
}
