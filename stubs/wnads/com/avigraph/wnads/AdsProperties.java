// Stand-in for the WNAds web ad library (com.avigraph.wnads): which ad to put into a page, and when.
package com.avigraph.wnads;

public class AdsProperties {
    String adsId;
    long delay;

    public AdsProperties(int platform, String adsId) {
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

    /** The placeholder ad is the same on every platform. */
    public AdsProperties platform(int platform) {
        return this;
    }
}
