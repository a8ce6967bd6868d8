/*
 * Stand-in for the ADX ad SDK's GDPR consent part (com.adxcorp.gdpr), which cannot be had here:
 * the consent state reported with ADX initialization.
 */
package com.adxcorp.gdpr;

public final class ADXGDPR {

    public enum ADXConsentState {
        UNKNOWN,
        NOT_REQUIRED
    }

    private ADXGDPR() {
    }
}
