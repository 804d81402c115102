/*
 * Loads one native express ad into a caller-supplied FrameLayout for a named page. A static table
 * maps each page key to per-platform slot IDs. showAd or showAd2 checks the stored ad switch,
 * looks up the page's entry, asks getPt which platform to use and dispatches to that platform's
 * loader. Each loader requests a single ad asynchronously, and its callbacks clear the container
 * and add the rendered view. The loader for GUANGDIANTONG keeps its last view in a static field so
 * that view can be destroyed before the next one replaces it.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.avigraph.wnads.AdsProperties;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.pelsaro.and.liuliu.ui.DislikeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertUtil {

    /**
     * Page keys form the outer keys of adMap; callers pass one of them as the page argument to
     * showAd, showAd2 or getAdsProperties.
     */
    public static final String page_fast = "fast";
    public static final String page_huoshan = "huoshan";
    public static final String page_douyin = "douyin";
    public static final String page_book = "book";
    public static final String page_pdd = "pdd";
    public static final String page_read = "read";
    public static final String page_user_index = "user_index";
    public static final String page_msg = "msg";
    public static final String page_news = "news";
    public static final String page_open = "open";
    public static final String page_newshare = "new_share";

    /**
     * This is also an adMap key, with its own set of slot IDs.
     */
    public static final String page_new = "new";


    // ad list
    private static final String GUANGDIANTONG = "1";
    /**
     * Platform keys are the inner keys of each page's map, and getPt returns one of them to choose
     * the loader in showAd2.
     */
    private static final String CHUANSHANJIA = "2";
    private static final String BAIDU = "3";

    /**
     * Maps page key to a map of platform key to slot ID. It is filled once in the static
     * initializer and only read afterwards; showAd2 returns without loading for a page that has no
     * entry here.
     */
    private static Map<String, Map<String, String>> adMap;

    static {
        // Each brace block below builds one page's inner map with all three platform keys. An
        // exception while building is printed and leaves adMap holding only the entries put before
        // it.
        try {
            adMap = new HashMap<>();
            {
                // 抖音
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "3051003120859301");
                map.put(CHUANSHANJIA, "945073066");
                map.put(BAIDU, "6962425");
                adMap.put(page_douyin, map);
            }

            {
                // 极速版
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "5061600130851302");
                map.put(CHUANSHANJIA, "945072909");
                map.put(BAIDU, "6962612");
                adMap.put(page_fast, map);
            }

            {
                // huoshan
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "3081813243367674");
                map.put(CHUANSHANJIA, "945174615");
                map.put(BAIDU, "6962612");
                adMap.put(page_huoshan, map);
            }

            {
                // 小说
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "1001802160155305");
                map.put(CHUANSHANJIA, "945073768");
                map.put(BAIDU, "6962615");
                adMap.put(page_book, map);
            }

            {
                // 拼多多
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "1071904160855344");
                map.put(CHUANSHANJIA, "945073766");
                map.put(BAIDU, "6962613");
                adMap.put(page_pdd, map);
            }

            {
                // read
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "9011408100025357");
                map.put(CHUANSHANJIA, "945073767");
                map.put(BAIDU, "6962614");
                adMap.put(page_read, map);
            }

            {
                // user_index
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "9091507441169038");
                map.put(CHUANSHANJIA, "945089473");
                map.put(BAIDU, "6966168");
                adMap.put(page_user_index, map);
            }

            {
                // msg
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "6041605441469037");
                map.put(CHUANSHANJIA, "945089469");
                map.put(BAIDU, "6966167");
                adMap.put(page_msg, map);
            }

            {
                // news
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "8041813542278456");
                map.put(CHUANSHANJIA, "945228136");
                map.put(BAIDU, "6966167");
                adMap.put(page_news, map);
            }

            {
                // new
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "6011315524760359");
                map.put(CHUANSHANJIA, "945225272");
                map.put(BAIDU, "6966167");
                adMap.put(page_new, map);
            }

            {
                // share
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "8071823172519520");
                map.put(CHUANSHANJIA, "945327554");
                map.put(BAIDU, "6966167");
                adMap.put(page_newshare, map);
            }


            {
                // 开机广告
                Map<String, String> map = new HashMap<>();
                map.put(GUANGDIANTONG, "7091924092114906");
                map.put(CHUANSHANJIA, "887344959");
                map.put(BAIDU, "6966167");
                adMap.put(page_open, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the entry point for activities. It goes on only when the stored ad switch is "0" and
     * the activity was started with the boolean extra openAdvert set to true; a missing extra
     * counts as false, so no ad is shown.
     */
    public static void showAd(Activity context, String page, FrameLayout layout) {
        if (!SPUtil.getAdvertShow(context).equals("0")) return;

        try {
            if (!context.getIntent().getBooleanExtra("openAdvert", false)) return;

            // showAd2 repeats the switch check, so calling it directly skips only the intent gate.
            showAd2(context, page, layout);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * 展示广告
     *
     * @param context 上下文
     * @param page    广告页面
     * @param layout  广告容器
     */
    public static void showAd2(Context context, String page, FrameLayout layout) {
        if (!SPUtil.getAdvertShow(context).equals("0")) return;

        try {
            Map<String, String> map = adMap.get(page);
            if (map == null) return;

            // getPt returns CHUANSHANJIA, so of the three branches below only the loadExpressAd
            // one runs.
            String pt = getPt();
            String adParam = map.get(pt);
            // A platform with no slot ID for this page loads nothing.
            if (adParam != null) {
                if (pt.equals(GUANGDIANTONG)) {
                    // 广点通
                    refreshAd(context, adParam, layout);
                }
                if (pt.equals(CHUANSHANJIA)) {
                    // 穿山甲
                    loadExpressAd(context, adParam, layout);
                }
                if (pt.equals(BAIDU)) {
                    // 百度
                    bindBannerView(context, adParam, layout);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 广告参数
     *
     * @param page 广告页面
     */
    public static AdsProperties getAdsProperties(String page) {
        // Precondition: page must be a key of adMap; otherwise adMap.get returns null and the
        // chained get throws a NullPointerException. Only the CHUANSHANJIA slot ID is used,
        // whatever getPt returns.
        String slotId = adMap.get(page).get(CHUANSHANJIA);
        return new AdsProperties(1, slotId);
    }

    /**
     * 广点通
     */
    private static void refreshAd(Context ctx, String adParam, FrameLayout layout) {
        // Requests one full-width, auto-height express ad for slot adParam. Results arrive in the
        // listener below, not in this method.
        NativeExpressAD adm = new NativeExpressAD(ctx, getMyADSize(), "YOUR_GDT_APP_ID", adParam, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("gdterr", adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The static field holds the view shown previously by any page. Destroying it
                // first keeps at most one live view from this loader.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                // Only the first ad is used, matching the count of 1 passed to loadAD.
                nativeExpressADView = list.get(0);
                // Clearing before adding leaves the container holding just this ad, and render is
                // called only after the view is attached.
                layout.removeAllViews();
                layout.addView(nativeExpressADView);
                nativeExpressADView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i("guanggao", "1111");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        adm.loadAD(1);
    }
    private static ADSize getMyADSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /**
     * Holds the last ad view shown by refreshAd. It is shared by all pages and replaced on each
     * successful load.
     */
    private static NativeExpressADView nativeExpressADView;

    /**
     * 穿山甲
     */
    private static void loadExpressAd(Context ctx, String adParam, FrameLayout layout) {
        // A fresh TTAdNative is created from the given context on every call.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);
        TTAdManagerHolder.get().requestPermissionIfNecessary(ctx);

        // Requests one ad for slot adParam, with an accepted express size of 640 x 200 dp.
        mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(adParam)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 200) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 200)
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("csjerr", message);
                // On failure the container is emptied, so an ad from an earlier load does not stay
                // on screen.
                layout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                final TTNativeExpressAd ad = ads.get(0);
                // The container is emptied here, but the new view is added only later in
                // bindAdListener's onRenderSuccess, so it stays empty in between.
                layout.removeAllViews();

                // bindAdListener runs before render so the listener that attaches the view is in
                // place when rendering finishes.
                bindAdListener(ad, layout);
                ad.render();
                // When an option is picked in the dislike dialog, the ad view is detached from
                // whatever ViewGroup holds it, which after a successful render is layout.
                DislikeDialog.attach(ctx, ad, word -> {
                    if (ad.getExpressAdView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) ad.getExpressAdView().getParent()).removeView(ad.getExpressAdView());
                    }
                });
            }
        });
    }



    /**
     * Follows the same flow as loadExpressAd, but with an express height of 0 and no dislike hook.
     */
    private static void loadBannerAd(Context ctx, String adParam, FrameLayout layout) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(ctx);
        TTAdManagerHolder.get().requestPermissionIfNecessary(ctx);
        mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(adParam)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 200)
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("banner err", message);
                layout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                final TTNativeExpressAd ad = ads.get(0);
                layout.removeAllViews();
                bindAdListener(ad, layout);
                ad.render();
            }
        });
    }

    /**
     * 绑定trackView
     */
    private static void bindAdListener(TTNativeExpressAd mTTAd, FrameLayout adView) {
        // Only onRenderSuccess acts: it replaces the container's contents with the rendered view,
        // which is how a loaded ad becomes visible.
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                adView.removeAllViews();
                adView.addView(view);

            }
        });
        if (mTTAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //可选，下载监听设置

    }

    private static void bindBannerView(Context ctx, String adParam, FrameLayout layout) {

    }

    // 选择哪个平台
    private static String getPt() {
        // The choice is fixed, so every showAd2 call with a known page dispatches to
        // loadExpressAd.
        return CHUANSHANJIA;
    }

}
