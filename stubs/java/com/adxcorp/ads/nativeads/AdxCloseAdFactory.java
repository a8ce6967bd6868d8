/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads.nativeads), which is a network service that cannot
 * be had here: the close (quit) ad. Preloading finds no ad, so there is never one to show.
 */
package com.adxcorp.ads.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public final class AdxCloseAdFactory {

    private static final String TAG = "AdxCloseAdFactory";

    private AdxCloseAdFactory() {
    }

    public static void init(Context context, String adUnitId, String message) {
        Log.d(TAG, "init " + adUnitId);
    }

    public static void preloadAd() {
        Log.d(TAG, "preloadAd: no ADX server, nothing loaded");
    }

    public static void showCloseAd(Activity activity, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        Log.d(TAG, "showCloseAd: no close ad loaded");
    }

    public static void destroy() {
    }
}
