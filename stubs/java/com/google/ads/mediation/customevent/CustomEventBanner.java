/*
 * Stand-in for the old AdMob mediation API (com.google.ads.mediation.customevent), which cannot be
 * had here: a banner custom event. Nothing here calls it, since no mediation runs without the ad
 * server.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
            Object customEventExtra);

    void destroy();
}
