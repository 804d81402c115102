/*
 * Checks and saves a profile link for the record picked on the list screen, which is named by the
 * id and duid extras. The visible WebView wv hosts the app's form and calls in through
 * register_js, while webView only loads the user's link so its HTML can be read. getHtmlLink
 * fetches the link and checks that the body contains the page's verify text. If it does, the link
 * is loaded into webView, and MyWebViewClient sends the finished page's HTML to
 * InJavaScriptLocalObj.showSource. showSource hands the Base64 markup to saveLink in wv; a loading
 * dialog made through mHandler covers the whole check.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

import androidx.annotation.NonNull;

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

public class DouyinPersonChangeActivity extends BaseActivity {
    private WebView wv, webView;
    /**
     * Assigned only by mHandler's message 1 on the main thread, and null until openDialog or
     * getHtmlLink has queued that message.
     */
    private Dialog dialog;
    private String id, duid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_change);

        // getStringExtra gives null when the launching intent lacks the extra, and getId and
        // getDuid then return null to the page.
        id = getIntent().getStringExtra("id");
        duid = getIntent().getStringExtra("duid");
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        /* 设置安全来源为all */
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // MIXED_CONTENT_ALWAYS_ALLOW lets an https page load http subresources; the setter
                // exists only from API 21, hence the check.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());

        wv = findViewById(R.id.douyin_person_change);
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(
                this,
                "https://h5.reader-app.example/topspeed/html/douyin/douyin_person_change.html",
                "ts=" + System.currentTimeMillis()
        );
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public String getId() {
                return DouyinPersonChangeActivity.this.id;
            }

            @JavascriptInterface
            public String getDuid() {
                return DouyinPersonChangeActivity.this.duid;
            }

            @JavascriptInterface
            public void openDialog() {
                // Bridge calls run on a WebView background thread, so the dialog is built by
                // message 1 on mHandler's main-thread queue instead of here.
                DouyinPersonChangeActivity.this.mHandler.sendEmptyMessage(1);
            }

            @JavascriptInterface
            public void closeDialog() {
                if (DouyinPersonChangeActivity.this.dialog != null) {
                    DouyinPersonChangeActivity.this.dialog.dismiss();
                }
            }

            @JavascriptInterface
            public String getLink(String str) {
                String link = AppUtil.regUrlFromStr(str);
                return link == null ? "" : link;
            }

            @JavascriptInterface
            public void getHtmlLink(String link, String title, String verify) {
                // Message 1 is queued before the runOnUiThread runnable or mHandler.post below,
                // and the main looper runs them in order, so dialog is set before either branch
                // dismisses it.
                DouyinPersonChangeActivity.this.mHandler.sendEmptyMessage(1);

                String url = AppUtil.regUrlFromStr(link);
                if (url != null) {
                    DouyinPersonChangeActivity.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new HttpGet(url) {
                                @Override
                                protected void after(String result) {
                                    // Only a body containing the page-supplied verify text lets
                                    // the link load into webView, where
                                    // MyWebViewClient.onPageFinished carries on.
                                    if (!result.contains(verify)) {
                                        alert("请输入正确的个人中心链接");
                                        DouyinPersonChangeActivity.this.dialog.dismiss();
                                    } else {
                                        DouyinPersonChangeActivity.this.webView.loadUrl(url);
                                    }
                                }
                            }.go();
                        }
                    });
                } else {
                    DouyinPersonChangeActivity.this.mHandler.post(() -> {
                        alert("请输入正确的个人中心链接");
                        DouyinPersonChangeActivity.this.dialog.dismiss();
                    });
                }
            }
        }, "register_js");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued dialog messages and posted runnables so none of them runs after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Built during construction on the main thread, so it uses the main looper; returning false
     * also lets Handler's own empty handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 1:
                    if (getActivity() != null) {
                        dialog = Alert.loading(getActivity(), "正在验证中...", null);
                    }
                    break;
            }
            return false;
        }
    });

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // evaluateJavascript exists only from API 19 (KITKAT); older systems get an alert
            // naming their SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    final JSONObject res = new JSONObject();
                    // [\W\w]* also spans line breaks and is greedy, so "<p/><div
                    // a>x</div><b/><div>y</div>" yields "<div a>x</div><b/><div>y</div>"; with no
                    // match res stays {} and saveLink still gets called.
                    Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); // 匹配的模式
                    Matcher m = pattern.matcher(html);
                    if (m.find()) {
                        res
                            .put(
                                "html",
                                Base64.encodeToString(m.group().getBytes("UTF-8"), Base64.DEFAULT)
                            );
                    }

                    // WebView calls must be made on the main thread, so saveLink is run in wv from
                    // there.
                    DouyinPersonChangeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wv.evaluateJavascript(
                                    "(saveLink)(" + res.toString() + ")",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    }
                            );
                            dialog.dismiss();
                            SPUtil.setThirdAppDataDouyin2(DouyinPersonChangeActivity.this.getActivity(), null);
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

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every navigation in the same view keeps the link's redirects inside webView,
            // so their pages also reach onPageFinished.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each finished load in webView; the 500 ms delay lets page scripts build
            // the DOM before the html element's innerHTML goes to showSource.
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
        }
    }
}
