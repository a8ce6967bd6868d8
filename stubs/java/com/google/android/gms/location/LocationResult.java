/*
 * Stand-in for Google Play services' LocationResult (com.google.android.gms.location).
 * Play services is a program on the device that cannot be had here; this wraps one fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "LocationResult[" + location + "]";
    }
}
