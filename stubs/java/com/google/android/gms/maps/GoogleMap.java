/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps).
 * Google Maps is a renderer that cannot be had here; this keeps the markers and camera that the
 * stand-in MapView draws.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget;
    float cameraZoom = 2f;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        view.invalidate();
    }
}
