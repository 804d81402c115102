/*
 * Follows one reward video through load, cache and reward. Playing the delivered handle works only
 * after onVideoCached, and onReward follows the SDK's reward event.
 */
package com.pelsaro.and.liuliu.util.ads;

public interface OnRewardVideoLoadedCallback {
    //加载失败
    void onError(int code, String message);

    //加载到视频
    void onRewardVideoAdLoaded(IRewardVideoAd ad);

    //视频加载完毕
    void onVideoCached();

    //获得奖励
    void onReward();
}
