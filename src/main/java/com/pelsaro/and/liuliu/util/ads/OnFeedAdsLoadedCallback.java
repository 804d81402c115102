/*
 * Receives a feed load's result. The list holds raw SDK objects whose type depends on the platform
 * and the method, so receivers must check types.
 */
package com.pelsaro.and.liuliu.util.ads;

import java.util.List;

public interface OnFeedAdsLoadedCallback {
    void onFeedAdsLoaded(List<Object> feedList);

    void onError(int code, String msg);
}
