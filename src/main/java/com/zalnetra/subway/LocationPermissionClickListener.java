/*
 * Handles the OK button of the location-permission dialog: it records consent in shared
 * preferences, then moves to the nearest station, connecting the Google API client first when it
 * is not yet connected.
 */
package com.zalnetra.subway;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    final RouteActivitySupport support;
    final SharedPreferences prefs;

    LocationPermissionClickListener(final RouteActivitySupport support, final SharedPreferences prefs) {
        this.support = support;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("pref_permission.accessLocation", true).apply();

        if (!support.rbase.isConnectedGoogleApi) {
            support.rbase.buildGoogleApiClient();
            // buildGoogleApiClient may leave the client null; only a built client is connected and
            // tagged with the moveNearestStation message so that action resumes once connected.
            if (support.rbase.mGoogleApiClient != null) {
                support.rbase.mGoogleApiClient.connect();
                support.rbase.setGoogleApiClientConnectionCallbackMessage("moveNearestStation");
            }
        }
        else {
           support.moveNearestStation();
        }
    }
}
