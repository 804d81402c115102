/*
 * Platform-neutral handle that callers receive in onRewardVideoAdLoaded and use to start the
 * video.
 */
package com.pelsaro.and.liuliu.util.ads;

public interface IRewardVideoAd {
    void playAdVideo();
}
