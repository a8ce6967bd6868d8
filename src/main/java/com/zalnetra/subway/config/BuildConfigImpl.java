/*
 * Supplies constant build values for BuildConfig: a market name and a share link carrying it.
 */
package com.zalnetra.subway.config;

public class BuildConfigImpl implements BuildConfig{
    @Override
    public String getMarketName() {
        return "tstore";
    }

    @Override
    public String getShareLink() {
        // The link's src query parameter matches the market name returned above.
        return "http://apps.maker.example/subway/apps.php?src=tstore";
    }
}
