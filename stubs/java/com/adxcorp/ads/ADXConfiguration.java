/*
 * Stand-in for the ADX ad SDK (com.adxcorp.ads), which is a network service that cannot be had
 * here: the settings handed to ADXSdk.initialize.
 */
package com.adxcorp.ads;

public class ADXConfiguration {

    public enum GdprType {
        DIRECT_NOT_REQUIRED
    }

    private final String appId;
    private final GdprType gdprType;

    private ADXConfiguration(String appId, GdprType gdprType) {
        this.appId = appId;
        this.gdprType = gdprType;
    }

    public String getAppId() {
        return appId;
    }

    public GdprType getGdprType() {
        return gdprType;
    }

    public static class Builder {

        private String appId;
        private GdprType gdprType;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setGdprType(GdprType gdprType) {
            this.gdprType = gdprType;
            return this;
        }

        public ADXConfiguration build() {
            return new ADXConfiguration(appId, gdprType);
        }
    }
}
