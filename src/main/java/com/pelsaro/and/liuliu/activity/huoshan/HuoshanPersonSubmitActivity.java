/*
 * Lets the user add a personal-center link by fetching and checking the page it points to. wv
 * shows the app's submit form and exposes register_js, and webView is a second browser used only
 * to load the user's link. getHtmlLink shows a loading dialog, extracts a URL, downloads it with
 * HttpGet and, when the response contains the verify text, loads it into webView. When that page
 * finishes, injected script passes its HTML to local_obj.showSource, which Base64-encodes the div
 * markup and calls saveLink in wv. The dialog field and mHandler tie these asynchronous steps
 * together.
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

public class HuoshanPersonSubmitActivity extends BaseActivity {

    /**
     * webView only loads the submitted link for scraping; wv is the visible form that gets the
     * result through saveLink.
     */
    private WebView webView, wv;
    /**
     * Null until mHandler processes message 1 on the main thread; each later message replaces it
     * with a new loading dialog.
     */
    private Dialog dialog;
    private Handler mHandler ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_submit);


        // Built in onCreate on the main thread, so messages sent from bridge threads are handled
        // on the UI thread, where the dialog can be created.
        mHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        if (getActivity() != null) {
                            HuoshanPersonSubmitActivity.this.dialog = Alert.loading(getActivity(), "正在验证中...", null);
                        }
                    }
                    return false;
                }
            });

        webView = findViewById(R.id.webview);
        // Needed so the delayed script from onPageFinished can run and reach window.local_obj.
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


        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(HuoshanPersonSubmitActivity.this,
            "https://h5.app.example/topspeed/html/huoshan/huoshan_person.html",
            "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(HuoshanPersonSubmitActivity.this, wv) {

                @JavascriptInterface
                public void openDialog(){
                    // Queues the request; the dialog appears only once the main thread handles
                    // message 1.
                    mHandler.sendEmptyMessage(1);
                }

                @JavascriptInterface
                public void closeDialog(){
                    // Guards against a close that comes before the first dialog exists.
                    if (HuoshanPersonSubmitActivity.this.dialog != null) {
                        HuoshanPersonSubmitActivity.this.dialog.dismiss();
                    }
                }

                @JavascriptInterface
                public String getLink(String str) {
                    String url = AppUtil.regUrlFromStr(str);
                    // The page receives an empty string, never null, when no URL is found.
                    return url == null ? "" : url;
                }

                @JavascriptInterface
                public void getHtmlLink(String link, String title, final String verify) {
                    // Queued ahead of both branches, so the dialog exists before the failure
                    // runnable posted below tries to dismiss it.
                    mHandler.sendEmptyMessage(1);

                    final String url = AppUtil.regUrlFromStr(link);
                    if (url != null) {
                        HuoshanPersonSubmitActivity.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new HttpGet(url){
                                        @Override
                                        protected void after(String result) {
                                            // A simple contains check on the downloaded text: with
                                            // verify "abc", a body holding "xabcx" passes, while a
                                            // body without "abc" shows the alert.
                                            if (!result.contains(verify)) {
                                                alert("请输入正确的个人中心链接");
                                                HuoshanPersonSubmitActivity.this.dialog.dismiss();
                                            } else {
                                                // The page load ends in
                                                // MyWebViewClient.onPageFinished, which sends the
                                                // HTML to showSource.
                                                HuoshanPersonSubmitActivity.this.webView.loadUrl(url);
                                            }
                                        }
                                    }.go();
                                }
                            });
                    } else {
                        // Runs on the main thread after the queued dialog creation, so the alert
                        // and the dismiss happen in that order.
                        mHandler.post(() -> {
                            alert("请输入正确的个人中心链接");
                            HuoshanPersonSubmitActivity.this.dialog.dismiss();
                        });
                    }
                }

            }, "register_js");
    }

    /**
     * Called by the injected script with the HTML of webView's page. It runs on a bridge thread,
     * so the saveLink call is posted to the UI thread.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(final String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    final JSONObject res = new JSONObject();
                    // Any character, newlines included, up to the last </div>. For "<div
                    // a>1</div>x<div b>2</div>" the whole string matches, from the first "<div "
                    // to the final tag.
                    String regex = "<div [\\W\\w]*</div>";
                    Pattern pat = Pattern.compile(regex);
                    Matcher mat = pat.matcher(html);
                    // With no match res stays {}, and saveLink still receives that empty object.
                    if (mat.find()) {
                        // The markup is UTF-8 encoded before Base64. The line breaks that
                        // Base64.DEFAULT adds are escaped when the JSON is serialized.
                        res.put("html", Base64.encodeToString(mat.group().getBytes("UTF-8"), Base64.DEFAULT));
                    }

                    HuoshanPersonSubmitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Builds a script such as (saveLink)({"html":"..."}), which calls
                                // saveLink with the object.
                                String call = "(saveLink)(" + res.toString() + ")";
                                wv.evaluateJavascript(call, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {}
                                    });
                                // Closes the dialog opened by getHtmlLink once the result is
                                // handed to the form page.
                                dialog.dismiss();
                                // Stores null through SPUtil.setThirdAppDataDouyin2 after each
                                // hand-off.
                                SPUtil.setThirdAppDataDouyin2(HuoshanPersonSubmitActivity.this.getActivity(), null);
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
     * Loads every navigation in webView itself, so redirects stay there and onPageFinished fires
     * for the page they reach.
     */
    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Each page that finishes loading in webView starts its own delayed showSource call.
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
        // Removes pending dialog messages and posted runnables, so they cannot run on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }


}
