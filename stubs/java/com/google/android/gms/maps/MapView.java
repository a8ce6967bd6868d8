/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps).
 * Google Maps is a renderer that cannot be had here; this view shows a placeholder: a plain
 * background with each marker drawn as a red circle and its title beside it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 216));
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * density;
        // Pixels per degree at the camera zoom (256-pixel world at zoom 0), so a marker at the
        // camera target sits at the view centre.
        double scale = 256 * density * Math.pow(2, map.cameraZoom) / 360.0;
        for (Marker marker : map.markers) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            LatLng target = map.cameraTarget;
            LatLng pos = marker.getPosition();
            if (target != null && pos != null) {
                x += (float) ((pos.longitude - target.longitude) * scale);
                y -= (float) ((pos.latitude - target.latitude) * scale);
            }
            canvas.drawCircle(x, y, radius, circlePaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }
}
