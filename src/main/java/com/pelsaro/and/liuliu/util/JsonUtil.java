/*
 * Reads one field from an org.json JSONObject and returns null instead of throwing. This covers a
 * missing key, a value of the wrong type, or a null obj.
 */
package com.pelsaro.and.liuliu.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static String getString(JSONObject obj, String name) {
        try {
            return obj.getString(name);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a boxed Integer so null can signal failure; callers must check for null before
     * unboxing.
     */
    public static Integer getInt(JSONObject obj, String name) {
        try {
            return obj.getInt(name);
        }catch (Exception e) {
            return null;
        }
    }

    public static Double getDouble(JSONObject obj, String name) {
        try {
            return obj.getDouble(name);
        }catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject obj, String name) {
        try {
            return obj.getJSONObject(name);
        }catch (Exception e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject obj, String name) {
        try {
            return obj.getJSONArray(name);
        }catch (Exception e) {
            return null;
        }
    }

}
