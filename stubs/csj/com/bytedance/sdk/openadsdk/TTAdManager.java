// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): the SDK's entry object.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in reads no device data, so it needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
