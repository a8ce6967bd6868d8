/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is a network service
 * that cannot be had here: the callbacks an AdView reports a request's outcome through.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
