/*
 * Stand-in for Google Play services' LocationCallback (com.google.android.gms.location).
 * Play services is a program on the device that cannot be had here; subclasses receive results.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
