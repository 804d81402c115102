/*
 * Wraps background GETs made through HttpGet in two callback styles. simpleGet parses the body
 * into a BaseData subtype and checks for code 100000. get hands a raw JSONObject to the hooks of a
 * Run object in a fixed order. The system-message methods build their URLs from the Api base plus
 * the login query from LoginInfo, then delegate to simpleGet.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syvalio.api.Logger;
import com.pelsaro.and.liuliu.bean.BaseData;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.thread.HttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTool {

    public static String TAG = "HttpTool";

    /**
     * Api.getApi runs first and its return value is discarded; only Api.url builds the address.
     */
    private static String api(Activity activity, String endPoint) {
        Api.getApi(activity);
        return Api.url(endPoint);
    }

    public static void getNIMSystemBroadcastData(final Activity activity, final HttpCallback<NIMSystemBroadcastMessage> callback) {
        simpleGet(LoginInfo.getUrl(activity, api(activity, "/v4/user/get_site_message"), null),
                NIMSystemBroadcastMessage.class, callback);
    }

    public static void markNIMSystemBroadcastMessageRead(String url, HttpCallback<BaseData> callback) {
        simpleGet(url, BaseData.class, callback);
    }

    /**
     * With no result class and no callback, simpleGet only logs the response body.
     */
    public static void markClickNIMSystemBroadcastMessage(String url) {
        simpleGet(url, null, null);
    }

    public static <T extends BaseData> void simpleGet(String url, final Class<T> resultClazz, final HttpCallback<T> callback) {
        new HttpGet(url) {
            @Override
            protected void after(String body) {
                // A null class means no parsing is wanted, so the body is logged and nothing else
                // runs.
                if (resultClazz == null) {
                    Logger.d(TAG, body);
                    return;
                }
                T result = GsonUtil.objectFromJson(body, resultClazz);
                // Success needs three things: a parsed object, a code of exactly 100000, and a
                // callback. A parse that yields null, or any other code, goes to onError; with no
                // callback nothing is reported.
                if (result != null && result.code == 100000 && callback != null) {
                    callback.onSuccess(result);
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        }.go();
    }

    /**
     * Hooks for get, each with a default: run returns true, nullResultAndContinue returns false,
     * and both result hooks do nothing. Subclasses override only what they need.
     */
    public static abstract class Run {
        public boolean run() {
            return true;
        }

        public boolean nullResultAndContinue(Context context) {
            return false;
        }

        public void if100000(JSONObject obj) throws Exception {

        }

        public void ifelse(JSONObject obj) throws Exception {

        }

        private boolean needReportError;

        /**
         * Returns this so the flag can be set while chaining on a new subclass instance.
         */
        public Run setNeedReportError(boolean needReportError) {
            this.needReportError = needReportError;
            return this;
        }

        private boolean isNeedReportError() {
            return needReportError;
        }
    }

    public static void get(final Context context, final String url, final Run callback) {
        new HttpGet(url) {
            @Override
            protected void after(String body) {
                Log.d("url=", url);

                if(callback == null) {
                    return ;
                }

                // run is checked before the body is looked at, so returning false drops the
                // response entirely.
                if(!callback.run()) {
                    return ;
                }

                // A blank body stops here unless nullResultAndContinue returns true. In that case
                // it goes on to the parser below, and any failure there is caught.
                if(AppUtil.isBlank(body) && !callback.nullResultAndContinue(context)) {
                    return ;
                }

                try {
                    JSONObject obj = new JSONObject(body);
                    if (ResultCodeUtil.is100000(obj)) {
                        callback.if100000(obj);
                    }else {
                        callback.ifelse(obj);
                    }

                }catch (JSONException e) {
                    // This block also catches a JSONException thrown inside if100000 or ifelse,
                    // since both hooks run inside the try.
                    Toast.makeText(context, "JSON解析异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback.isNeedReportError()) {
                        AppUtil.reportError(e, url, body);
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "未知异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback.isNeedReportError()) {
                        AppUtil.reportError(e, url, body);
                    }
                }
            }
        }.go();
    }

    public interface HttpCallback<T> {
        void onSuccess(T result);

        void onError();
    }
}
