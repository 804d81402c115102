/*
 * Posts runnables to the main thread's message queue, at once or after a delay, through one shared
 * handler bound to the main looper.
 */
package com.pelsaro.and.liuliu.util;

import android.os.Handler;
import android.os.Looper;

public class UIThreadHandler {

    public static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 放在主线程的消息队列中执行
     */
    public static void runInUIThread(Runnable r) {
        sMainThreadHandler.post(r);
    }

    /**
     * 放在主线程的消息队列中执行
     */
    public static void runInUIThread(Runnable r, long delayMillis) {
        sMainThreadHandler.postDelayed(r, delayMillis);
    }

}
