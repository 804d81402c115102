/*
 * Platform-neutral contract that each ad platform's factory implements. Every method starts an
 * asynchronous load and reports only through the callback it is given, which implementations check
 * for null.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;

public interface AdsFactory {

    void loadFeedAdsList(Context context, String adsId, int loadCount
            , OnFeedAdsLoadedCallback callback) ;

    void loadSingleLargeImageAd(Context context, String adsId, OnLargeImageAdLoadedCallback callback);

    void loadRewardVideoAd(Context context, String adsId, boolean deepLink, OnRewardVideoLoadedCallback callback);

    void loadExpressNativeFeedAdsList(Context context, String adsId, int loadCount, OnFeedAdsLoadedCallback callback);
}
