package com.pelsaro.and.liuliu.util;

import com.google.gson.Gson;

/**
 * Maps JSON text onto bean classes. Blank or malformed text gives null.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T objectFromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
