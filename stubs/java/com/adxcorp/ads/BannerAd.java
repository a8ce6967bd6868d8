/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads), which is a network service that cannot be had
 * here: a banner view whose every request ends with a no-ad error, later on the main thread.
 */
package com.adxcorp.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.adxcorp.ads.common.AdConstants;

public class BannerAd extends FrameLayout {

    private static final String TAG = "BannerAd";

    /** Error code reported when there is no ad to give. */
    private static final int ERROR_NO_FILL = 3;

    public interface BannerListener {
        void onAdLoaded();

        void onAdError(int errorCode);

        void onAdClicked();
    }

    private final String adUnitId;
    private final AdConstants.BANNER_AD_SIZE adSize;
    private BannerListener bannerListener;
    private boolean destroyed;

    public BannerAd(Context context, String adUnitId, AdConstants.BANNER_AD_SIZE adSize) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize + ": no ADX server, reporting no ad");
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerListener listener = bannerListener;
            if (!destroyed && listener != null) {
                listener.onAdError(ERROR_NO_FILL);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        bannerListener = null;
    }
}
