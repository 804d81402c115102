// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): a template ad whose view is a plain "ad" placeholder.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class TTNativeExpressAd {
    private final FrameLayout view;
    private final float width;
    private final float height;
    private final List<FilterWord> filterWords = Arrays.asList(new FilterWord("不感兴趣"),
            new FilterWord("屏蔽", new FilterWord("屏蔽此类广告")));
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        view = new FrameLayout(context);
        TextView label = new TextView(context);
        label.setText("ad");
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (height * context.getResources().getDisplayMetrics().density));
        label.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(view, getInteractionType());
        });
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, filterWords.get(0).getName());
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public View getExpressAdView() {
        return view;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** Reports the rendered view, then its showing, on the main looper. */
    public void render() {
        // The SDK renders the template it fetched, and rendering can fail; here nothing is
        // fetched, and onRenderFail is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(view, width, height);
            listener.onAdShow(view, getInteractionType());
        });
    }
}
