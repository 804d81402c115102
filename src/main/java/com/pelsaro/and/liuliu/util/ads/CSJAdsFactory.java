/*
 * Loads CSJ ads through the SDK's TTAdNative, creating a fresh one from TTAdManagerHolder on every
 * call. Each method builds an AdSlot, starts the asynchronous load and translates the SDK listener
 * into this package's callbacks, copying the typed SDK lists into List<Object>. The large-image
 * path renders the first express ad and reports success only from the render callback. The reward
 * path wraps the loaded ad in CSJRewardVideoAd, which uses the load listener itself as the cache
 * flag.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelsaro.and.liuliu.ui.DislikeDialog;
import com.pelsaro.and.liuliu.util.TTAdManagerHolder;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CSJAdsFactory extends BaseAdsFactory {

    @Override
    public void loadFeedAdsList(Context context, String adsId, int loadCount
            , OnFeedAdsLoadedCallback callback) {
        // loadCount is passed to the SDK unchanged; the feed ads come back as TTFeedAd objects.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdCount(loadCount)
                .setCodeId(adsId)
                .setSupportDeepLink(true)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(context);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if(callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if(callback != null) {
                    // The copy is needed because a List<TTFeedAd> cannot be passed where
                    // List<Object> is expected; receivers must cast each element back to TTFeedAd.
                    callback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }
        });
    }

    @Override
    public void loadSingleLargeImageAd(Context context, String csjAdsId, OnLargeImageAdLoadedCallback callback) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(csjAdsId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640, 200) //期望模板广告view的size
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) callback.onError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is reported as onError with code 0.
                if (ads == null || ads.size() == 0) {
                    if (callback != null) callback.onError(0, "error");
                    return;
                }
                // Only the first ad is used; the slot asks for one anyway via setAdCount(1).
                final TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure also counts as an error, so AdsController starts the
                        // backup platform even though the load itself succeeded.
                        if (callback != null) callback.onError(code, msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Success is reported here rather than in onNativeExpressAdLoad, so
                        // callers only ever receive a view that rendered.
                        if (callback != null) callback.onAdLoaded(view);
                    }
                });
                //渲染广告，结果通过上面的监听回调
                ad.render();
                // The instanceof test is false for a null parent, so if the view was never added
                // to a layout, a dislike choice removes nothing.
                DislikeDialog.attach(context, ad, s ->  {
                    //用户选择不喜欢原因后，移除广告展示
                    if (ad.getExpressAdView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) ad.getExpressAdView().getParent()).removeView(ad.getExpressAdView());
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardVideoAd(Context context, String csjAdsId, boolean needDownload, OnRewardVideoLoadedCallback callback) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(csjAdsId) //广告位id
                .setRewardAmount(1)  //奖励的数量
                .setRewardName("穿山甲视频奖励") //奖励的名称
                .setSupportDeepLink(true)
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(2) //期望视频的播放方向
                .build();
        // Inside this anonymous listener, "this" is the listener itself; it is both the SDK's load
        // listener and the CacheStateAccess handed to the wrapper.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNativeRewardVideoAdListenerAdapter() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) callback.onError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (callback != null) {
                    // The wrapper is created only when a callback exists; it shares the listener's
                    // cache flag, which onRewardVideoCached later sets.
                    callback.onRewardVideoAdLoaded(new CSJRewardVideoAd(context, ad, this, callback));
                }
            }

            @Override
            public void onRewardVideoCached() {
                // The flag is set before the callback runs, so a callback that calls playAdVideo
                // inside onVideoCached finds the video ready.
                setCached(true);
                if (callback != null) callback.onVideoCached();
            }
        });
    }

    @Override
    public void loadExpressNativeFeedAdsList(Context context, String adsId, int loadCount, OnFeedAdsLoadedCallback callback) {
        // The accepted size is the full screen width in pixels by 100 dp converted through
        // DisplayUtil, the same size GDT's express feed uses.
        int expressViewWidth = context.getResources().getDisplayMetrics().widthPixels;
        int expressViewHeight = DisplayUtil.dp2px(context, 100F);
        AdSlot adSlot = new AdSlot.Builder()
                .setAdCount(loadCount)
                .setCodeId(adsId)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setSupportDeepLink(true)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(context);
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if(callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if(callback != null) {
                    // Nothing here calls render; the receiver gets the TTNativeExpressAd objects
                    // as loaded, copied into List<Object>.
                    callback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }
        });
    }
}
