/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads.common), which is a network service that cannot
 * be had here: the banner sizes.
 */
package com.adxcorp.ads.common;

public final class AdConstants {

    public enum BANNER_AD_SIZE {
        AD_SIZE_320x50
    }

    private AdConstants() {
    }
}
