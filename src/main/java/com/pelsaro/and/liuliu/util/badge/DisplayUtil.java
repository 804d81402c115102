/*
 * Multiplies dp by the screen density and adds 0.5 before truncating, so 16dp at density 2.75
 * gives 44.5 and then 44px.
 */
package com.pelsaro.and.liuliu.util.badge;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
