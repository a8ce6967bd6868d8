/*
 * Stand-in for the old AdMob mediation API (com.google.ads.mediation.customevent), which cannot be
 * had here: how a banner custom event reports back to mediation.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
