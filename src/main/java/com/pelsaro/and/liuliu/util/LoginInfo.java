/*
 * Keeps the signed-in user's four credential strings in the static li cache, backed by shared
 * preferences through SPUtil. isLogin(Context) loads the cache on first use, login writes the
 * preferences, and logout clears both. The URL helpers append uid and login_token query parameters
 * built from the cache.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;

import com.pelsaro.and.liuliu.MainActivity;

import java.net.URLEncoder;

public class LoginInfo {
    public String uid;
    public String unionid;
    public String uid_code;
    public String login_token;

    public static LoginInfo li;

    public LoginInfo(String uid, String unionid, String uid_code, String login_token) {
        this.uid = uid;
        this.unionid = unionid;
        this.uid_code = uid_code;
        this.login_token = login_token;
    }

    public static String getUid(Context context) {

        if (isLogin(context)) {
            return li.uid;
        }

        return null;
    }

    /**
     * Logged in means all four fields are non-null; empty strings still count.
     */
    public boolean isLogin() {
        return uid != null && unionid != null && uid_code != null && login_token != null;
    }

    public static boolean isLogin(Context context) {
        if (li == null) {
            readLoginInfo(context);
        }
        return li != null && li.isLogin();
    }

    private static final String key_uid = "uid_20190508";
    private static final String key_unionid = "unionid_20190508";
    private static final String key_uid_code = "uid_code_20190508";
    private static final String key_login_token = "login_token_20190508";

    /**
     * Reads stop at the first missing key: with no stored uid, the other three stay null without
     * being read. li is non-null afterwards even when nothing is stored, so later isLogin(Context)
     * calls reuse it instead of reading again.
     */
    public static void readLoginInfo(Context context) {
        try {
            String uid = SPUtil.read(context, key_uid);
            String unionid = uid == null?null:SPUtil.read(context, key_unionid);
            String uid_code = unionid == null?null:SPUtil.read(context, key_uid_code);
            String login_token = uid_code == null?null:SPUtil.read(context, key_login_token);
            li = new LoginInfo(uid, unionid, uid_code, login_token);
        }catch (Exception e) {
            li = null;
        }
    }

    /**
     * Writes only when all four values are present, and leaves li untouched.
     */
    public static void login(Activity context, LoginInfo info) {
        if (info.isLogin()) {
            SPUtil.write(context, key_uid, info.uid);
            SPUtil.write(context, key_unionid, info.unionid);
            SPUtil.write(context, key_uid_code, info.uid_code);
            SPUtil.write(context, key_login_token, info.login_token);
        }
    }

    public static void logout(Activity context) {
        li = null;
        SPUtil.remove(context, key_uid);
        SPUtil.remove(context, key_unionid);
        SPUtil.remove(context, key_uid_code);
        SPUtil.remove(context, key_login_token);
        SPUtil.setIsBindPush(context, 2);
    }

    /**
     * Uses only the cached li and never loads it, so it returns an empty string until
     * isLogin(Context) or readLoginInfo has filled the cache. Only the token is URL-encoded:
     * uid_code "42" with token "a b" gives "?uid=42&login_token=a+b".
     */
    public static String getLoginParam(Context context) {
        if (li == null || !li.isLogin()) {
            return "";
        }
        try {
            return "?uid=" + li.uid_code + "&login_token=" + URLEncoder.encode(li.login_token, "UTF-8");
        } catch (Exception e) {
           li = null;
           AppUtil.redirectToActivity(context, MainActivity.class);
        }
        return null;
    }

    public static String getUrl(Context context, String url, String params) {
        if (AppUtil.isBlank(params)) {
            params = "";
        }else if (params.length() > 1 && !params.startsWith("&")) {
            params = "&" + params;
        }
        return url + getLoginParam(context) + params;
    }

    public static String url(Activity context, String url, String... params) {
        // The varargs are joined with & and prefixed by one more, so ("p=1", "q=2") adds
        // "&p=1&q=2" after the login query.
        String paramStr = params != null && params.length > 0 ? "&" + AppUtil.join(params, "&") : "";
        return url + getLoginParam(context) + paramStr;
    }
}
