/*
 * Stand-in for the Naver AdPost ad SDK (com.nbpcorp.mobilead.sdk), which is a network service that
 * cannot be had here: the outcome of a request, 0 meaning an ad was received.
 */
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
    void onReceive(int errorCode);
}
