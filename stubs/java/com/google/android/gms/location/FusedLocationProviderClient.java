/*
 * Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location).
 * Play services is a program on the device that cannot be had here; this hands on to Android's
 * LocationManager and its providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    // Shared by all clients, as the service on the device is: a callback registered through one
    // client can be removed through another.
    private static final Map<LocationCallback, CallbackListener> LISTENERS = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Completes with the newest last-known location among the providers, or null if none. */
    public Task<Location> getLastLocation() {
        Task<Location> task = new Task<>();
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            task.setResult(newest);
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }

    /** Registers the callback on every provider; a null looper means the main looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        Task<Void> task = new Task<>();
        removeListener(callback);
        CallbackListener listener = new CallbackListener(manager, callback);
        try {
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
            synchronized (LISTENERS) {
                LISTENERS.put(callback, listener);
            }
            task.setResult(null);
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            task.setException(e);
        }
        return task;
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    private static void removeListener(LocationCallback callback) {
        CallbackListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) listener.manager.removeUpdates(listener);
    }

    /** Hands each fix from the manager to the callback; remembers its manager for removal. */
    private static final class CallbackListener implements LocationListener {
        final LocationManager manager;
        final LocationCallback callback;

        CallbackListener(LocationManager manager, LocationCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(location));
        }
    }
}
