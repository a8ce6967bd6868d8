/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api).
 * Play services is a program on the device that cannot be had here; connecting always succeeds
 * and is reported on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is served by the same plain connection. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final Runnable reportConnected = this::finishConnect;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<>(builder.callbacks);
    }

    /** Starts connecting; onConnected(null) follows on the main thread. */
    public synchronized void connect() {
        if (connected || connecting) return;
        connecting = true;
        mainHandler.post(reportConnected);
    }

    public synchronized void disconnect() {
        mainHandler.removeCallbacks(reportConnected);
        connecting = false;
        connected = false;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    private void finishConnect() {
        synchronized (this) {
            if (!connecting) return;
            connecting = false;
            connected = true;
        }
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }
}
