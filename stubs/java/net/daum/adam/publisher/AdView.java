/*
 * Stand-in for the Daum Adam ad SDK (net.daum.adam.publisher), which is a network service that
 * cannot be had here: a banner view that requests an ad once it is attached to a window with a
 * client id set, and whose request always fails with "no ad", later on the main thread.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends FrameLayout {

    private static final String TAG = "AdamAdView";

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    private String clientId;
    private int requestInterval = 30;
    private boolean destroyed;
    private Runnable pendingRequest;
    private OnAdFailedListener onAdFailedListener;
    private OnAdWillLoadListener onAdWillLoadListener;
    private OnAdLoadedListener onAdLoadedListener;
    private OnAdClickedListener onAdClickedListener;
    private OnAdClosedListener onAdClosedListener;

    public AdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        if (isAttachedToWindow()) {
            request();
        }
    }

    /** Seconds between requests; kept only, as a request that finds no ad is not repeated. */
    public void setRequestInterval(int seconds) {
        this.requestInterval = seconds;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        this.onAdFailedListener = listener;
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
        this.onAdWillLoadListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        this.onAdClickedListener = listener;
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
        this.onAdClosedListener = listener;
    }

    public void destroy() {
        destroyed = true;
        cancelRequest();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        request();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRequest();
        super.onDetachedFromWindow();
    }

    private void request() {
        if (destroyed || clientId == null || pendingRequest != null) {
            return;
        }
        Log.d(TAG, "request " + clientId + ": no Adam server, reporting no ad");
        pendingRequest = () -> {
            pendingRequest = null;
            OnAdFailedListener listener = onAdFailedListener;
            if (!destroyed && listener != null) {
                listener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_NOAD, "No ad available");
            }
        };
        new Handler(Looper.getMainLooper()).post(pendingRequest);
    }

    private void cancelRequest() {
        if (pendingRequest != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(pendingRequest);
            pendingRequest = null;
        }
    }
}
