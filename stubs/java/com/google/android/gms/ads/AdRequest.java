/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is a network service
 * that cannot be had here: an ad request carries nothing, as there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The request went through but the network had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
