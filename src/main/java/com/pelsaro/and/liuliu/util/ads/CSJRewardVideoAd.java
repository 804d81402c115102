/*
 * Wraps one loaded CSJ reward video so callers can play it through IRewardVideoAd. The constructor
 * registers the wrapper as the ad's interaction and download listener, so the SDK's reward
 * verification comes back here and is forwarded as onReward. Whether playback starts depends on
 * the cache flag that CSJAdsFactory's load listener sets when the video is cached.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class CSJRewardVideoAd implements IRewardVideoAd, TTRewardVideoAd.RewardAdInteractionListener
        , TTAppDownloadListener {
    public static String TAG = "CSJRewardVideoAd";
    private final Context context;
    private TTRewardVideoAd ad;
    private final CacheStateAccess access;
    private final OnRewardVideoLoadedCallback callback;

    public CSJRewardVideoAd(Context context, TTRewardVideoAd csjAd, CacheStateAccess cache, OnRewardVideoLoadedCallback callback) {
        this.ad = csjAd;
        this.access = cache;
        this.context = context;
        this.callback = callback;
        // These registrations happen only here, so reward events reach the callback only for ads
        // wrapped by this class.
        csjAd.setRewardAdInteractionListener(this);
        csjAd.setDownloadListener(this);
    }

    @Override
    public void playAdVideo() {
        if (access != null) {
            if (access.isCached()) {
                // Shows only once the shared flag is set; before that the call returns without
                // showing. The stored context must be an Activity, or the cast throws
                // ClassCastException.
                ad.showRewardVideoAd((Activity)context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "66read");
            }
        } else {
            Log.w(TAG, "视频未加载完毕");
        }
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // Only a verified reward calls onReward. A failed verification is logged and the callback
        // hears nothing.
        if (rewardVerify) {
            if (callback != null) callback.onReward();
        } else {
            Log.e(TAG, "奖励验证失败");
        }
    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String name, String appName) {

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String name, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String name, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }

    @Override
    public void onIdle() {

    }
}
