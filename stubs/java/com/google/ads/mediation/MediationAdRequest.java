/*
 * Stand-in for the old AdMob mediation API (com.google.ads.mediation), which cannot be had here:
 * the request handed to a custom event.
 */
package com.google.ads.mediation;

public class MediationAdRequest {
}
