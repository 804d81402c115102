/*
 * Empty implementation of the SDK reward-video listener, so subclasses override only the callbacks
 * they need while also extending CacheStateAccess.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class TTAdNativeRewardVideoAdListenerAdapter extends CacheStateAccess implements TTAdNative.RewardVideoAdListener {

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

    }

    @Override
    public void onRewardVideoCached() {

    }
}
