/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads.nativeads), which is a network service that cannot
 * be had here: a loaded native ad. None is ever loaded.
 */
package com.adxcorp.ads.nativeads;

public class NativeAd {
}
