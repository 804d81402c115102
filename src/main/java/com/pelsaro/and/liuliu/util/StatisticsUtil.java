package com.pelsaro.and.liuliu.util;

import android.content.Context;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts visits per entry id for the current day, e.g. {"day":"20240501","8":3,"15":1}. A new day
 * starts the counts over.
 */
public class StatisticsUtil {

    public static void access(Context context, int id) {
        try {
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            JSONObject data = SPUtil.getStatisticsAccess(context);
            if (!day.equals(data.optString("day"))) {
                data = new JSONObject();
                data.put("day", day);
            }
            String key = String.valueOf(id);
            data.put(key, data.optInt(key) + 1);
            SPUtil.setStatisticsAccess(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
