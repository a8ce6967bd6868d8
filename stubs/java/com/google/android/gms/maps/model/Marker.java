/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model).
 * Google Maps is a renderer that cannot be had here; this is a marker placed on the stand-in map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
