/*
 * Stand-in for the Naver AdPost ad SDK (com.nbpcorp.mobilead.sdk), which is a network service that
 * cannot be had here: a banner view whose start() request always ends with a no-ad error code,
 * later on the main thread.
 */
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class MobileAdView extends FrameLayout {

    private static final String TAG = "MobileAdView";

    /** Nonzero error code: the request went through but there was no ad to give. */
    private static final int ERROR_NO_AD = 101;

    private String channelId;
    private MobileAdListener listener;
    private boolean destroyed;

    public MobileAdView(Context context) {
        super(context);
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public void setListener(MobileAdListener listener) {
        this.listener = listener;
    }

    public void start() {
        Log.d(TAG, "start " + channelId + ": no AdPost server, reporting no ad");
        new Handler(Looper.getMainLooper()).post(() -> {
            MobileAdListener current = listener;
            if (!destroyed && current != null) {
                current.onReceive(ERROR_NO_AD);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
