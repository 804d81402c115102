package com.pelsaro.and.liuliu.util.ads;

/**
 * Whether a reward video has finished caching. The listener that learns it sets the flag, and the
 * ad wrapper reads it before playing.
 */
public class CacheStateAccess {
    private boolean mCached = false;

    public void setCached(boolean cached) {
        mCached = cached;
    }

    public boolean isCached() {
        return mCached;
    }
}
