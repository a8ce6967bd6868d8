/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api).
 * Play services is a program on the device that cannot be had here; this only names an API.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
