/*
 * Stand-in for the Google Mobile Ads SDK mediation API (com.google.android.gms.ads.mediation),
 * which cannot be had here: the request handed to a custom event.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
