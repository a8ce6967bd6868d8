/*
 * Stand-in for the Google Mobile Ads SDK mediation API
 * (com.google.android.gms.ads.mediation.customevent), which cannot be had here: how a banner
 * custom event reports back to mediation.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
