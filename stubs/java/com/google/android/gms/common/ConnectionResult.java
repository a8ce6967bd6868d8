/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common).
 * Play services is a program on the device that cannot be had here; this carries a status code.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_UPDATING = 18;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorCode == SUCCESS ? null : "Google Play services error " + errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
