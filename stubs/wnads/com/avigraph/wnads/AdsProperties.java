// Stand-in for the WNAds web ad library (com.avigraph.wnads): which ad to put into a page, and when.
package com.avigraph.wnads;

public class AdsProperties {
    int platform;
    String adsId;
    long delay;

    public AdsProperties(int platform, String adsId) {
        this.platform = platform;
        this.adsId = adsId;
    }

    public AdsProperties adsId(String adsId) {
        this.adsId = adsId;
        return this;
    }

    public AdsProperties delay(long delay) {
        this.delay = delay;
        return this;
    }

    public AdsProperties platform(int platform) {
        this.platform = platform;
        return this;
    }
}
