/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads), which is a network service that cannot be had
 * here: initialization cannot reach the ADX servers, so it always reports failure, later on the
 * main thread.
 */
package com.adxcorp.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adxcorp.gdpr.ADXGDPR;

public class ADXSdk {

    private static final String TAG = "ADXSdk";
    private static final ADXSdk INSTANCE = new ADXSdk();

    public interface OnInitializedListener {
        void onCompleted(boolean success, ADXGDPR.ADXConsentState state);
    }

    private ADXSdk() {
    }

    public static ADXSdk getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, ADXConfiguration configuration, OnInitializedListener listener) {
        Log.d(TAG, "initialize " + (configuration == null ? null : configuration.getAppId())
                + ": no ADX server, init fails");
        // Consent was declared not required, so that is the state there is to report.
        ADXGDPR.ADXConsentState state = configuration != null
                && configuration.getGdprType() == ADXConfiguration.GdprType.DIRECT_NOT_REQUIRED
                ? ADXGDPR.ADXConsentState.NOT_REQUIRED : ADXGDPR.ADXConsentState.UNKNOWN;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCompleted(false, state);
            }
        });
    }
}
