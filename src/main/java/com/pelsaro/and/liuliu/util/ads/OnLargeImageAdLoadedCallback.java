/*
 * Receives one rendered large-image ad view, or an error. When this package itself, not the SDK,
 * detects the failure, the error code is 0.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.view.View;

public interface OnLargeImageAdLoadedCallback {
    /**
     * @param ad 穿山甲回调渲染完成的广告View
     *           广点通回调 NativeExpressADView
     */
    void onAdLoaded(View ad);

    void onError(int code, String msg);
}
