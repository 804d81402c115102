/*
 * Builds a bottom share panel entirely in code: a row of two equally wide items wired to the
 * caller's listener, and a full-width cancel row that only dismisses. Construction itself dims the
 * activity to half alpha, and the dismiss listener brings it back to 1 however the window closes.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

/**
 * Bottom share panel with "微信好友" (R.id.weixinghaoyou) and "朋友圈" (R.id.pengyouquan); both go
 * to the given listener. The activity behind is dimmed while it shows.
 */
public class SharePopwindow extends PopupWindow {

    public SharePopwindow(final Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        // 16dp in pixels, for example 48px at density 3, used as padding on every side of each
        // item.
        int pad = DisplayUtil.dp2px(activity, 16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 makes the two items split the row evenly.
        items.addView(item(activity, R.id.weixinghaoyou, "微信好友", pad, itemsOnClick),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        items.addView(item(activity, R.id.pengyouquan, "朋友圈", pad, itemsOnClick),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(items);

        // NO_ID and its own listener keep the cancel row apart from the caller's listener, which
        // never sees it.
        TextView cancel = item(activity, View.NO_ID, "取消", pad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key close the window and outside touches close it as well; the
        // transparent background is what older platform versions need for that outside dismissal.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        backgroundAlpha(activity, 0.5f);
    }

    private static TextView item(Activity activity, int id, String text, int pad, View.OnClickListener l) {
        TextView tv = new TextView(activity);
        tv.setId(id);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(l);
        return tv;
    }

    /**
     * Sets the alpha of the activity's window: below 1 dims it, 1 restores it.
     */
    public void backgroundAlpha(Activity activity, float alpha) {
        // Window alpha covers everything in the activity, not only its content view.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
