/*
 * Lets the user replace a stored personal-center link for the entry named by the id and duid
 * intent extras. Two WebViews cooperate: wv shows the app's form page and exposes register_js, and
 * webView is a second browser that loads the link the user entered. getHtmlLink shows a loading
 * dialog, fetches the link with HttpGet and, if the response contains the verify text, loads it
 * into webView. When that page finishes, injected script sends its HTML to local_obj.showSource,
 * which extracts the div markup, Base64-encodes it and calls saveLink in wv. mHandler moves dialog
 * work to the main thread, and all these steps share the dialog field.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HuoshanPersonChangeActivity extends BaseActivity {

    /**
     * webView loads and scrapes the user's link; wv hosts the form page that receives the result.
     */
    private WebView webView, wv;
    private Handler mHandler;
    /**
     * Assigned only when mHandler handles message 1, so it stays null until the first openDialog
     * or getHtmlLink call has been processed on the main thread.
     */
    private Dialog dialog;

    /**
     * Read back by the page through getId and getDuid; either is null when the starting intent
     * lacks that extra.
     */
    private String id, duid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_change);

        this.id = getIntent().getStringExtra("id");
        this.duid = getIntent().getStringExtra("duid");

        // Created on the main thread, so its messages and posted runnables run there, and bridge
        // methods use it to build the dialog on the UI thread. Returning false lets Handler's own
        // handleMessage run as well.
        mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        if (getActivity() != null) {
                            HuoshanPersonChangeActivity.this.dialog = Alert.loading(getActivity(), "正在验证中...", null);
                        }
                    }
                    return false;
                }
            });
        webView = findViewById(R.id.webview);
        // JavaScript must be on in webView, or the script injected by onPageFinished could not run
        // and call local_obj.
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //允许https页面加载http内容
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name local_obj must match window.local_obj in the script that MyWebViewClient
        // injects.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());


        wv = findViewById(R.id.douyin_person_change);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(HuoshanPersonChangeActivity.this,
            "https://h5.app.example/topspeed/html/huoshan/huoshan_person_change.html",
            "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(HuoshanPersonChangeActivity.this, wv) {

                @JavascriptInterface
                public String getId() {
                    return HuoshanPersonChangeActivity.this.id;
                }

                @JavascriptInterface
                public String getDuid() {
                    return HuoshanPersonChangeActivity.this.duid;
                }

                @JavascriptInterface
                public void openDialog(){
                    // Only queues message 1; the dialog is built later on the main thread, so it
                    // can still be null right after this returns.
                    mHandler.sendEmptyMessage(1);
                }

                @JavascriptInterface
                public void closeDialog(){
                    // The null check covers a close request that arrives before any dialog has
                    // been created.
                    if (HuoshanPersonChangeActivity.this.dialog != null) {
                        HuoshanPersonChangeActivity.this.dialog.dismiss();
                    }
                }

                @JavascriptInterface
                public String getLink(String str) {
                    String url = AppUtil.regUrlFromStr(str);
                    // The page gets an empty string, never null, when no URL is found in its
                    // input.
                    return url == null ? "" : url;
                }

                @JavascriptInterface
                public void getHtmlLink(String link, String title, final String verify) {
                    // Message 1 is queued before either branch below, so the main thread creates
                    // the dialog before the posted failure runnable dismisses it.
                    mHandler.sendEmptyMessage(1);

                    final String url = AppUtil.regUrlFromStr(link);
                    if (url != null) {
                        // HttpGet is started from the UI thread, and its after callback receives
                        // the response body as text.
                        HuoshanPersonChangeActivity.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new HttpGet(url){
                                        @Override
                                        protected void after(String result) {
                                            // This is a plain substring test. With verify "abc", a
                                            // response containing "xabcx" passes and one without
                                            // that text fails.
                                            if (!result.contains(verify)) {
                                                alert("请输入正确的个人中心链接");
                                                HuoshanPersonChangeActivity.this.dialog.dismiss();
                                            } else {
                                                // Loading into webView leads to
                                                // MyWebViewClient.onPageFinished, which continues
                                                // the flow in showSource.
                                                HuoshanPersonChangeActivity.this.webView.loadUrl(url);
                                            }
                                        }
                                    }.go();
                                }
                            });
                    } else {
                        // Posting through mHandler runs the alert and the dismiss on the main
                        // thread, after the queued dialog creation.
                        mHandler.post(() -> {
                            alert("请输入正确的个人中心链接");
                            HuoshanPersonChangeActivity.this.dialog.dismiss();
                        });
                    }
                }

            }, "register_js");
    }

    /**
     * Receives the page HTML from the script injected into webView. Bridge methods run off the
     * main thread, so the WebView call is posted with runOnUiThread.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(final String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    final JSONObject res = new JSONObject();
                    // [\\W\\w] matches any character, newlines included, and the greedy * runs to
                    // the last </div>. For "<p>a</p><div x>1</div><b>2</b><div y>3</div>", the
                    // match is "<div x>1</div><b>2</b><div y>3</div>".
                    String regex = "<div [\\W\\w]*</div>";
                    Pattern pat = Pattern.compile(regex);
                    Matcher mat = pat.matcher(html);
                    // Without a match res stays empty, so saveLink still runs, with {}.
                    if (mat.find()) {
                        // Base64.DEFAULT splits its output into lines. JSONObject.toString escapes
                        // those newlines, so the call string stays one valid script expression.
                        res.put("html", Base64.encodeToString(mat.group().getBytes("UTF-8"), Base64.DEFAULT));
                    }

                    HuoshanPersonChangeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Produces a call such as (saveLink)({"html":"..."}), which passes
                                // the JSON object as saveLink's argument.
                                String call = "(saveLink)(" + res.toString() + ")";
                                // evaluateJavascript is available from API 19, which is why the
                                // branch checks KITKAT; the returned value is ignored.
                                wv.evaluateJavascript(call, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {}
                                    });
                                dialog.dismiss();
                                // Stores null through SPUtil.setThirdAppDataDouyin2 after each
                                // hand-off to saveLink.
                                SPUtil.setThirdAppDataDouyin2(HuoshanPersonChangeActivity.this.getActivity(), null);
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Alert.alert(getActivity(), "版本不支持：" + Build.VERSION.SDK_INT);
                dialog.dismiss();
            }
        }

    }

    /**
     * Keeps every navigation inside webView, so redirects of the fetched link load there too, and
     * onPageFinished fires for the page they land on.
     */
    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Fires for each page that finishes in webView, so each one triggers its own
            // showSource call.
            super.onPageFinished(view, url);
            // 延时把页面HTML交给local_obj.showSource
            view.loadUrl("javascript:setTimeout(function(){" +
                "window.local_obj.showSource('' + " +
                "document.getElementsByTagName('html')[0].innerHTML);}, 500)");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued dialog messages and posted failure runnables, so none of them run after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
