/*
 * Receives GDT reward-video events. It sets the inherited cache flag that GDTRewardVideoAd checks
 * before showing, and forwards caching, reward and error events to the caller's callback; other
 * events are ignored.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通激励视频广告监听，记录视频的缓存状态，缓存完成后才能播放
 */
public class RewardVideoADListenerAdapter extends CacheStateAccess implements RewardVideoADListener {
    private OnRewardVideoLoadedCallback callback;

    public RewardVideoADListenerAdapter(OnRewardVideoLoadedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onADLoad() {

    }

    @Override
    public void onVideoCached() {
        // The flag is set before the callback runs, so a callback that plays the video inside
        // onVideoCached finds it ready.
        setCached(true);
        if (callback != null) callback.onVideoCached();
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // Forwarded as is, with no further check here.
        if (callback != null) callback.onReward();
    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {

    }

    @Override
    public void onError(AdError adError) {
        // The SDK's error code and message are passed through unchanged.
        if (callback != null) callback.onError(adError.getErrorCode(), adError.getErrorMsg());
    }
}
