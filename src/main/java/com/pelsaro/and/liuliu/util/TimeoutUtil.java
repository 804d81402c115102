package com.pelsaro.and.liuliu.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay on the main thread, like setTimeout in a page.
 */
public class TimeoutUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void setTimeout(long delayMillis, Runnable r) {
        handler.postDelayed(r, delayMillis);
    }
}
