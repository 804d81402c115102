/*
 * Picks an ad platform for each request and falls back from one platform to the other. One shared
 * instance holds a CSJ factory and a GDT factory. Feed, express-feed and large-image loads try the
 * main factory first. Inside that factory's onError they start the same request on the other
 * factory, so the caller hears either the first platform's success or the second platform's
 * result. Reward videos get no fallback: an int selects the factory. Every forward to the caller
 * checks for a null callback, so callers may pass null.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.List;

public class AdsController {
   public static String TAG = "AdsController";
    /**
     * Created lazily by getInstance. Only the first call's context reaches the constructor; later
     * calls return this same object whatever context they pass.
     */
    private static AdsController sInstance;
    /**
     * Both factories are built once per controller and reused by every call through the shared
     * instance, so any state a factory keeps in fields is shared across requests.
     */
    private AdsFactory mCSJFactory = new CSJAdsFactory();
    private AdsFactory mGDTFactory = new GDTAdsFactory();

    private AdsController(Context context) {

    }

    public static AdsController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdsController.class) {
                // The second null test inside the lock stops two threads that both saw null
                // outside it from each creating an instance.
                if (sInstance == null) {
                    sInstance = new AdsController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Tries CSJ with csjAdsId first. On a CSJ error the message is logged and the same loadCount
     * is requested from GDT with gdtAdsId. The CSJ code never reaches the caller; if GDT also
     * fails, the caller gets GDT's code and message.
     */
    public void loadFeedAdsList(Context context, String csjAdsId, String gdtAdsId
            , int loadCount, OnFeedAdsLoadedCallback callback) {
        mCSJFactory.loadFeedAdsList(context, csjAdsId, loadCount, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                loadFeedByGDTPlatform(context, gdtAdsId, loadCount, callback);
            }

            @Override
            public void onFeedAdsLoaded(List<Object> feedList) {
                if (callback != null) callback.onFeedAdsLoaded(feedList);
            }
        });
    }

    /**
     * Second and last attempt for feed ads, so its error goes straight to the caller.
     */
    private void loadFeedByGDTPlatform(Context context, String gdtAdsId, int loadCount, OnFeedAdsLoadedCallback callback) {
        mGDTFactory.loadFeedAdsList(context, gdtAdsId, loadCount, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                if (callback != null) callback.onError(code, message);
            }

            @Override
            public void onFeedAdsLoaded(List<Object> feedList) {
                if (callback != null) callback.onFeedAdsLoaded(feedList);
            }
        });
    }

    /**
     * CSJ is the main platform and GDT the backup; each id stays paired with its own platform's
     * factory.
     */
    public void loadSingleLargeImageAdAndCSJ2Main(Context context, String csjAdsId, String gdtAdsId,
                                                  OnLargeImageAdLoadedCallback callback) {
        loadSingleLargeImageAd(mCSJFactory, mGDTFactory, context, csjAdsId, gdtAdsId, callback);
    }

    public void loadSingleLargeImageAdAndGDT2Main(Context context, String csjAdsId, String gdtAdsId,
                                                  OnLargeImageAdLoadedCallback callback) {
        // Both the factories and the ids are swapped, so gdtAdsId goes to the GDT main attempt and
        // csjAdsId to the CSJ backup.
        loadSingleLargeImageAd(mGDTFactory, mCSJFactory, context, gdtAdsId, csjAdsId, callback);
    }

    /**
     * With a null backupAdsFactory, the main error goes straight to the caller. Otherwise the main
     * error is only logged and the backup decides the outcome.
     */
    private void loadSingleLargeImageAd(AdsFactory mainAdsFactory, AdsFactory backupAdsFactory, Context context, String mainAdsId,
                                        String backupAdsId, OnLargeImageAdLoadedCallback callback) {
        mainAdsFactory.loadSingleLargeImageAd(context, mainAdsId, new OnLargeImageAdLoadedCallback() {
            @Override
            public void onAdLoaded(View ad) {
                if (callback != null) callback.onAdLoaded(ad);
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                if (backupAdsFactory == null) {
                    if (callback != null) callback.onError(code, message);
                } else {
                    backupAdsFactory.loadSingleLargeImageAd(context, backupAdsId, new OnLargeImageAdLoadedCallback() {
                        @Override
                        public void onAdLoaded(View ad) {
                            if (callback != null) callback.onAdLoaded(ad);
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, message);
                            if (callback != null) callback.onError(code, message);
                        }
                    });
                }
            }
        });
    }

    public void loadRewardVideoAd(Context context, int preferPlatformType, String adsId, boolean dialog
            , OnRewardVideoLoadedCallback callback) {
        // 0 selects CSJ; every other value, for example 1 or -1, selects GDT. The single adsId
        // goes to whichever platform is chosen, and a failure there is not retried elsewhere.
        if (preferPlatformType == 0) {
            mCSJFactory.loadRewardVideoAd(context, adsId, dialog, callback);
        } else {
            mGDTFactory.loadRewardVideoAd(context, adsId, dialog, callback);
        }
    }

    /**
     * Same CSJ-then-GDT order as loadFeedAdsList, but the CSJ failure is not logged. Its code and
     * message are dropped, and only GDT's outcome reaches the caller.
     */
    public void loadNativeExpressFeedAdsList(Context context, String codeId, String gdtId, int loadCount
            , OnFeedAdsLoadedCallback callback) {
        mCSJFactory.loadExpressNativeFeedAdsList(context, codeId, loadCount, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String msg) {
                //加载穿山甲广告失败，加载广点通广告
                mGDTFactory.loadExpressNativeFeedAdsList(context, gdtId, loadCount, new OnFeedAdsLoadedCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) callback.onError(code, msg);
                    }

                    @Override
                    public void onFeedAdsLoaded(List<Object> feedList) {
                        if (callback != null) callback.onFeedAdsLoaded(feedList);
                    }
                });
            }

            @Override
            public void onFeedAdsLoaded(List<Object> feedList) {
                if (callback != null) callback.onFeedAdsLoaded(feedList);
            }
        });
    }

}
