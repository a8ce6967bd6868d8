/*
 * Stand-in for Google Play services' GoogleApi (com.google.android.gms.common.api).
 * Play services is a program on the device that cannot be had here; callers only use the type.
 */
package com.google.android.gms.common.api;

public class GoogleApi {
}
