package com.pelsaro.and.liuliu.util;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Holds the one CSJ TTAdManager that all of the app's ad code shares. It is made on first use.
 */
public class TTAdManagerHolder {
    private static TTAdManager sAdManager;

    public static synchronized TTAdManager get() {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }
}
