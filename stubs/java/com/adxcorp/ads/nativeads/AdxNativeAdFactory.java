/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads.nativeads), which is a network service that cannot
 * be had here: no native ad is ever loaded, so there is none to return.
 */
package com.adxcorp.ads.nativeads;

public final class AdxNativeAdFactory {

    private AdxNativeAdFactory() {
    }

    public static NativeAd getNativeAd(String adUnitId) {
        return null;
    }
}
