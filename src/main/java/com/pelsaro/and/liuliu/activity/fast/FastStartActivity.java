/*
 * Start screen for a task whose steps come from an H5 page in wv. The bridge exposes tid and the
 * task JSON, opens the target app (toFast), moves to FastSubmitActivity, and gives the task up.
 * When the task's attention value is "2", a second WebView loads the user's link (user_fast_link,
 * or user_fast_link2 if the first is blank) and reads its html after it finishes.
 * InJavaScriptLocalObj then sorts that html into a saved result or a status code through SPUtil.
 * The ui flag makes the next onResume after toFast open FastSubmitActivity.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FastStartActivity extends Fast {
    /**
     * The link chosen from the task, stored with the scraped html; it stays null unless attention
     * is "2".
     */
    private String userLink;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_start);

        initTask();

        //快手登录账号相关
        if ("2".equals(task.optString("attention"))) {
            // Reached only when attention is "2"; optString returns "" for a missing key, so a
            // task without it never gets here.
            WebView webView = findViewById(R.id.webview);

            webView.getSettings().setJavaScriptEnabled(true);
            // Enables JavaScript and DOM storage for the loaded profile page, and allows mixed
            // content from API 21, where the setting exists.
            webView.getSettings().setDomStorageEnabled(true);
            try {
                webView.getSettings().setBlockNetworkImage(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(
                            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A plain WebChromeClient so the page's dialogs and progress are handled by WebView
            // defaults.
            webView.setWebChromeClient(new WebChromeClient());
            // Below API 19 there is no evaluateJavascript, so the page reports its html back
            // through the local_obj interface.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            }
            webView.setWebViewClient(new MyWebViewClient());

            userLink = task.optString("user_fast_link");
            // Falls back to user_fast_link2 only when the first link is blank; if both are blank
            // nothing loads and showSource is never called.
            if (AppUtil.isNotBlank(userLink)) {
                webView.loadUrl(userLink);
            } else {
                userLink = task.optString("user_fast_link2");
                if (AppUtil.isNotBlank(userLink)) {
                    webView.loadUrl(userLink);
                }
            }
        }

        wv= findViewById(R.id.fast_start_webview);
        AppUtil.setWebview(wv);
        String url = "https://h5.reader.example/topspeed/html/fast/fast_start.html";
        // Adds a ts parameter with the current time in milliseconds.
        url = LoginInfo.getUrl(getActivity(),url,"ts="+System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {


            @JavascriptInterface
            public String getTid() {
                // tid and task come from Fast via initTask.
                return tid;
            }


            @JavascriptInterface
            public String getTask() {
                // Hands the page the whole task as JSON text.
                return task.toString();
            }

            @JavascriptInterface
            public void toFast() {
                // Set before the launch, so the next resume opens FastSubmitActivity even if the
                // launch throws.
                ui = 2;
                try {
                    AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmitActivity() {
                // Goes to submission immediately, without leaving for the other app.
                go(task,FastSubmitActivity.class);
            }

            @JavascriptInterface
            public void dropTask(){
                giveupTask(api("/v4/kuaishou/drop_kuaishou_task"));
            }


        }, "register_js");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with ui at 2 opens FastSubmitActivity once; setting ui to 1 stops it
        // repeating.
        if (ui == 2) {
            go(task, FastSubmitActivity.class);
            ui = 1;
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads redirects in the same view, so the final page is the one whose html gets read.
            view.loadUrl(url);//加载新的url
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // html加载完成之后，安卓调用js中的函数
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Reads the DOM 500 ms after each finished page; the value comes back JSON-quoted
                // and is decoded by jsString.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.evaluateJavascript("''+document.getElementsByTagName('html')[0].innerHTML",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        new InJavaScriptLocalObj().showSource(jsString(value));
                                    }
                                });
                    }
                }, 500);
            } else {
                // Injects a javascript: URL that waits 500 ms in the page and then passes the raw
                // html to local_obj.showSource, so no decoding is needed.
                view.loadUrl("javascript:setTimeout(function(){" +
                        "window.local_obj.showSource(''+" +
                        "document.getElementsByTagName('html')[0].innerHTML);" +
                        "}, 500)");
            }

        }

        /**
         * Returns the decoded text of a JSON string literal, or "" for any other value or a parse
         * error.
         */
        private String jsString(String value) {
            try {
                Object o = new JSONTokener(value).nextValue();
                return o instanceof String ? (String) o : "";
            } catch (Exception e) {
                return "";
            }
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {

            // Called once per finished page, so the stored value reflects the last page read.
            Log.d("html", html);
            // Results: blank html stores "-4"; html with the security-verification prompt stores
            // "-2"; html with the second marker text stores {"tid", "url", "start"}, where start
            // is the full html; anything else stores "-3". The final else belongs to the blank
            // check.
            if (AppUtil.isNotBlank(html))
                if (html.contains("请进行安全验证"))
                    SPUtil.setThirdAppHtmlFast(getActivity(), "-2");
                else if (html.contains("快手"))
                    try {
                        JSONObject result = new JSONObject();
                        result.put("tid", tid);
                        result.put("url", userLink);
                        result.put("start", html);
                        SPUtil.setThirdAppDataFast(getActivity(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else
                    SPUtil.setThirdAppHtmlFast(getActivity(), "-3");
            else
                SPUtil.setThirdAppHtmlFast(getActivity(), "-4");
        }
    }
}
