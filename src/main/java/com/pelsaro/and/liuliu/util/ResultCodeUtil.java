/*
 * Tests a server response JSON for a given "code" value, through named shortcuts that each pass
 * one fixed code string to verifyCode.
 */
package com.pelsaro.and.liuliu.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeUtil {
    public static boolean is200002(JSONObject res) {
        return verifyCode(res, "200002");
    }

    public static boolean is100000(JSONObject res) {
        return verifyCode(res, "100000");
    }

    public static boolean is100001(JSONObject res) {
        return verifyCode(res, "100001");
    }

    public static boolean is100002(JSONObject res) {
        return verifyCode(res, "100002");
    }

    public static boolean is100003(JSONObject res) {
        return verifyCode(res, "100003");
    }

    public static boolean is100004(JSONObject res) {
        return verifyCode(res, "100004");
    }

    public static boolean is100005(JSONObject res) {
        return verifyCode(res, "100005");
    }

    public static boolean is100006(JSONObject res) {
        return verifyCode(res, "100006");
    }

    public static boolean is100007(JSONObject res) {
        return verifyCode(res, "100007");
    }

    public static boolean is100008(JSONObject res) {
        return verifyCode(res, "100008");
    }

    public static boolean is100009(JSONObject res) {
        return verifyCode(res, "100009");
    }

    /**
     * Compares as strings: Android's getString coerces a numeric 100000 to "100000", so both forms
     * match. A missing "code" field returns false through the caught JSONException, but a null res
     * is not caught.
     */
    public static boolean verifyCode(JSONObject res, String codeStr) {
        String code = null;
        try {
            code = res.getString("code");
            if (codeStr.equals(code)) {
                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }
}
