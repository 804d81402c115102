/*
 * Holds the base URL for requests. getApi builds it once from the stored host index through
 * Cfg.host, and url prefixes paths with it. changeApi advances the index and drops the instance,
 * so the next getApi call recomputes host.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;

public class Api {
    private static String host;
    private static Api api;

    private Api(Context ctx) {
        host = Cfg.host(
                SPUtil.getHostIndex(ctx), ctx);
    }

    public static String url(String url) {
        return host + url;
    }

    public static Api getApi(Context ctx) {
        if (api == null) {
            api = new Api(ctx);
        }
        return api;
    }

    public static void changeApi(Activity ctx){
        SPUtil.setHostIndex(ctx, SPUtil.getHostIndex(ctx) + 1);
        Api.api=null;
    }
}
