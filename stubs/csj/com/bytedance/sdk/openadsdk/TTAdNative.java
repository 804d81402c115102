// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): loads placeholder ads, answering on the main looper; System property csj.noFill=true makes every load come back empty.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class TTAdNative {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private static boolean failed(AdSlot slot, BiConsumer<Integer, String> onError) {
        if (Boolean.getBoolean("csj.noFill")) {
            onError.accept(-2, "no fill");
            return true;
        }
        if (slot.codeId != null && !slot.codeId.isEmpty()) return false;
        onError.accept(-1, "no code id");
        return true;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        main.post(() -> {
            if (failed(slot, listener::onError)) return;
            List<TTFeedAd> ads = new ArrayList<>();
            // Placeholders are empty TTFeedAd objects, at least one even when adCount is 0, unlike
            // CSJ, which fills ads from its servers.
            for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(new TTFeedAd() { });
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        main.post(() -> {
            if (failed(slot, listener::onError)) return;
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** The ad object arrives first; its video is reported cached in a later message. */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        // Answers come from a post to the main looper and never from the network, unlike CSJ,
        // which loads its ads from its servers.
        main.post(() -> {
            if (failed(slot, listener::onError)) return;
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            main.post(listener::onRewardVideoCached);
        });
    }
}
