/*
 * Loads GDT ads; each call builds its own SDK ad object from the app id and the caller's ad id,
 * then translates the SDK listener into this package's callbacks. The feed path keeps its
 * NativeUnifiedAD engine in a field, while the other paths keep theirs in locals. When the SDK
 * reports no AdError, a fixed code is sent instead: 0 for feed and large image, -1 for express
 * feed. The reward path hands its wrapper to the caller before loading starts.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * GDT implementation. mADEngine and mCallback are fields shared by all calls on this instance;
 * each load's listener still answers the callback of its own call.
 */
public class GDTAdsFactory extends BaseAdsFactory {
    private NativeUnifiedAD mADEngine;
    private OnFeedAdsLoadedCallback mCallback;

    @Override
    public void loadFeedAdsList(Context context, String adsId, int loadCount, OnFeedAdsLoadedCallback callback) {
        // The listener reads the callback parameter, not the mCallback field, so two loads started
        // before either returns each get their own results.
        mADEngine = new NativeUnifiedAD(context, "YOUR_GDT_APP_ID", adsId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                if (callback != null) {
                    // The caller gets NativeUnifiedADData objects copied into List<Object>, so
                    // receivers cast them back.
                    callback.onFeedAdsLoaded(new ArrayList<>(ads));
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (callback != null) {
                    if (adError != null) {
                        callback.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        // A null AdError becomes code 0 with message "error".
                        callback.onError(0, "error");
                    }
                }
            }
        });
        // Loading starts only after the engine exists with its listener attached; loadCount is
        // passed to loadData, not to the constructor.
        mADEngine.loadData(loadCount);
        this.mCallback = callback;
    }

    @Override
    public void loadSingleLargeImageAd(Context context, String adsId, OnLargeImageAdLoadedCallback callback) {
        NativeExpressAD nativeExpressAD;
        // The requested size is the full screen width in pixels by 300 dp converted through
        // DisplayUtil, taller than the 100 dp used for express feeds.
        nativeExpressAD = new NativeExpressAD(context, new ADSize(context.getResources().getDisplayMetrics().widthPixels, DisplayUtil.dp2px(context, 300F)),
                "YOUR_GDT_APP_ID", adsId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // Only the first ad is rendered, and onAdLoaded comes later from onRenderSuccess.
                // An empty list, a render exception or a failed render becomes onError with code 0.
                if (ads != null && !ads.isEmpty()) {
                    try {
                        ads.get(0).render();
                    } catch (Exception e) {
                        if (callback != null) callback.onError(0, "error");
                    }
                } else {
                    if (callback != null) callback.onError(0, "error");
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                if (callback != null) callback.onAdLoaded(view);
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                // The SDK gives no code on render failure, so 0 is sent; as an error it also
                // triggers AdsController's backup platform.
                if (callback != null) callback.onError(0, "error");
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView view) {
            }

            @Override
            public void onNoAD(AdError adError) {
                if (callback != null) {
                    if (adError != null) {
                        callback.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        callback.onError(0, "error.");
                    }
                }
            }
        });
        // Exactly one ad is requested, matching the single view that onADLoaded renders.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void loadRewardVideoAd(Context context, String adsId, boolean dialog, OnRewardVideoLoadedCallback callback) {
        // The adapter is both the RewardVideoAD listener and the cache flag that GDTRewardVideoAd
        // reads before showing.
        final RewardVideoADListenerAdapter adapter = new RewardVideoADListenerAdapter(callback);
        RewardVideoAD ad = new RewardVideoAD(context, "YOUR_GDT_APP_ID", adsId, adapter, true);
        if (callback != null) {
            // The wrapper reaches the caller synchronously, before loadAD runs. For GDT,
            // onRewardVideoAdLoaded therefore comes before any load result, and playback must wait
            // for onVideoCached.
            callback.onRewardVideoAdLoaded(new GDTRewardVideoAd(ad, adapter));
        }
        // With a null callback the ad still loads; the adapter's own null checks drop the results.
        ad.loadAD();
    }

    @Override
    public void loadExpressNativeFeedAdsList(Context context, String adsId, int loadCount, OnFeedAdsLoadedCallback callback) {
        // The same full-width by 100 dp size as CSJ's express feed.
        int expressViewWidth = context.getResources().getDisplayMetrics().widthPixels;
        int expressViewHeight = DisplayUtil.dp2px(context, 100F);
        NativeExpressAD ad = new NativeExpressAD(context, new ADSize(expressViewWidth, expressViewHeight),
                "YOUR_GDT_APP_ID", adsId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                if (callback != null) {
                    // The views are handed on as loaded; nothing here calls render, and the render
                    // callbacks below do nothing.
                    callback.onFeedAdsLoaded(new ArrayList(ads));
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView ad) {

            }

            @Override
            public void onRenderFail(NativeExpressADView ad) {
            }

            @Override
            public void onADExposure(NativeExpressADView ad) {
            }

            @Override
            public void onADClicked(NativeExpressADView ad) {
            }

            @Override
            public void onADClosed(NativeExpressADView ad) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView ad) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView ad) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView ad) {
            }

            @Override
            public void onNoAD(AdError adError) {
                if (callback != null) {
                    if (adError != null) {
                        callback.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        // -1 here, unlike the 0 that the other GDT paths send for a missing
                        // AdError.
                        callback.onError(-1, "error");
                    }
                }
            }
        });
        ad.loadAD(loadCount);

    }
}
