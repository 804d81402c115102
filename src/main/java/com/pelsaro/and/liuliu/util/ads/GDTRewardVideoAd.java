/*
 * Lets callers play a GDT reward video at most once, and only after caching. playAdVideo shows the
 * ad only when the shared flag is true and the SDK reports it not yet shown; otherwise the call
 * does nothing.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GDTRewardVideoAd implements IRewardVideoAd {
    private RewardVideoAD ad;
    private CacheStateAccess access;

    public GDTRewardVideoAd(RewardVideoAD ad, CacheStateAccess access) {
        this.ad = ad;
        this.access = access;
    }

    @Override
    public void playAdVideo() {
        if (access != null && access.isCached() && !ad.hasShown()) {
            ad.showAD();
        }
    }
}
