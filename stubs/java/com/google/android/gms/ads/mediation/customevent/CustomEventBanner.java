/*
 * Stand-in for the Google Mobile Ads SDK mediation API
 * (com.google.android.gms.ads.mediation.customevent), which cannot be had here: a banner custom
 * event. Nothing here calls it, since no mediation runs without the ad server.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
            AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
