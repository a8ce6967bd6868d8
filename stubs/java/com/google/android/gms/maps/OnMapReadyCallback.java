/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps).
 * Google Maps is a renderer that cannot be had here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
