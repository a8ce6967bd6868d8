package com.zalnetra.subway;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Positive-button handler for the location-permission prompt. It records acceptance, then starts
 * or resumes the nearest-station flow.
 */
class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    final RouteActivitySupport outer;
    final SharedPreferences prefs;

    LocationPermissionClickListener(final RouteActivitySupport p, final SharedPreferences t) {
        outer = p;
        this.prefs = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The acceptance is saved before connecting, so it persists even if the client cannot be
        // built.
        prefs.edit().putBoolean("pref_permission.accessLocation", true).apply();

        if (!outer.rbase.isConnectedGoogleApi) {
            outer.rbase.buildGoogleApiClient();
            // buildGoogleApiClient may leave the client null; in that case nothing further
            // happens.
            if (outer.rbase.mGoogleApiClient != null) {
                outer.rbase.mGoogleApiClient.connect();
                outer.rbase.setGoogleApiClientConnectionCallbackMessage("moveNearestStation");
            }
        }
        else {
           outer.moveNearestStation();
        }
    }
}
