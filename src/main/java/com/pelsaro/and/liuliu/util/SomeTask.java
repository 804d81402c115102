package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remembers the day (yyyyMMdd) on which the user last took a task.
 */
public class SomeTask {

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void lastTaskDay(Activity activity) {
        SPUtil.setLastTaskDay(activity, today());
    }

    public static void lastTaskDay2(Activity activity) {
        SPUtil.setLastTaskDay2(activity, today());
    }
}
