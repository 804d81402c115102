// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): the dislike choice on an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
