/*
 * Runs a form page in one WebView (wv) and uses a second WebView (webView) to fetch and read a
 * profile page whose link the form supplies. The form calls getHtmlLink through the "register_js"
 * bridge. The link is pulled out of the pasted text by AppUtil.regUrlFromStr and fetched with
 * HttpGet, and if the response contains the caller's tip text it is loaded into webView. After
 * each page in webView finishes, MyWebViewClient reads its html and InJavaScriptLocalObj hands it
 * to the form's saveLink function, then closes the shared loading dialog. That dialog is created
 * only through handler message 1, so openDialog or getHtmlLink must run before anything dismisses
 * it.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class FastPersonChangeActivity extends BaseActivity {
    /**
     * Filled from the "id" and "duid" Intent extras, which FastPersonChangeListActivity.toChange
     * sets; either is null if the extra is missing, and the page receives it unchanged through
     * getId and getDuid.
     */
    private String id,duid;

    /**
     * wv shows the form page and owns the bridge; webView, below, loads the checked link and is
     * the source of the html that is read.
     */
    private WebView wv;
    /**
     * The loading dialog is null until the first message 1 is handled; the dismiss calls without a
     * null check rely on openDialog or getHtmlLink having queued that message first.
     */
    private Dialog dialog;

    private WebView webView;

    /**
     * Built during field initialisation on the main thread, so it runs on the main looper. Bridge
     * methods run on a WebView background thread and send message 1 here so the dialog is built on
     * the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If getActivity returns null no dialog is made and the field keeps its
                    // previous value.
                    if (getActivity() != null) {
                        dialog = Alert.loading(getActivity(),"正在验证中...",null);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_person_change);

        id = getIntent().getStringExtra("id");
        duid = getIntent().getStringExtra("duid");


        webView = findViewById(R.id.webview);

        // JavaScript must be on for evaluateJavascript to read the DOM. setMixedContentMode exists
        // only from API 21, hence the version check. A failure in these settings is logged and
        // setup carries on.
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps every navigation in webView so that each finished page is read.
        webView.setWebViewClient(new MyWebViewClient());


        wv= findViewById(R.id.fast_person_change);
        AppUtil.setWebview(wv);
        String url = "https://h5.reader.example/topspeed/html/fast/fast_person_change.html";
        // LoginInfo.getUrl gets the base URL plus a ts parameter set to the current time in
        // milliseconds, so each visit asks for a distinct URL.
        url = LoginInfo.getUrl(this,url,"ts="+ System.currentTimeMillis());
        wv.loadUrl(url);
        // The anonymous RegisterJs subclass adds these screen-specific methods to the object that
        // the page sees as register_js.
        wv.addJavascriptInterface(new RegisterJs(FastPersonChangeActivity.this,wv){
            @JavascriptInterface
            public String getId(){
                return id;
            }

            @JavascriptInterface
            public String getDuid(){
                return  duid;
            }

            // Called from the bridge thread, so it only queues message 1 and the dialog appears
            // once the main thread handles it.
            @JavascriptInterface
            public void openDialog() {
                mHandler.sendEmptyMessage(1);
            }

            // Dismisses only a dialog that already exists; a message 1 still queued will open a
            // new one afterwards.
            @JavascriptInterface
            public void closeDialog() {
                if (dialog != null) dialog.dismiss();
            }

            // Returns "" instead of null when no link is found, so the page always gets a string.
            @JavascriptInterface
            public String getLink(String url) {
                url = AppUtil.regUrlFromStr(url);
                return url != null ? url : "";
            }


            // Shows the dialog, then checks the link. Three outcomes follow. If the fetched html
            // contains tip, the link is loaded into webView and the dialog stays open until
            // showSource closes it. If it contains the security-verification prompt, the user is
            // asked to copy the link again. Anything else is rejected as a wrong link. In both
            // error cases the dialog is closed.
            @JavascriptInterface
            public void getHtmlLink(final String url, final String duid, final  String tip) {
                mHandler.sendEmptyMessage(1);
                final String link = AppUtil.regUrlFromStr(url);
                if (link != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // HttpGet is constructed and started on the UI thread; after receives
                            // the response body.
                            new HttpGet(link) {
                                @Override
                                protected void after(String html) {
                                    // The success path depends on evaluateJavascript, which needs
                                    // API 19. Below that only a version alert is shown and the
                                    // dialog is not dismissed here.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        try {
                                            // A null html throws here; the catch only logs it and
                                            // the dialog stays open.
                                            if (html.contains(tip)) {
                                                webView.loadUrl(link);
                                            } else if (html.contains("请进行安全验证")){
                                                alert("请重新复制个人中心链接再来填写");
                                                dialog.dismiss();
                                            }else {
                                                alert("请输入正确的个人中心链接！");
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else alert("版本不支持：" + Build.VERSION.SDK_INT);
                                }
                            }.go();
                        }
                    });
                } else {
                    // Posted through the same handler as message 1, so it runs after the dialog is
                    // created, provided getActivity was not null.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alert("请输入正确的个人中心链接！");
                            dialog.dismiss();
                        }
                    });
                }
            }


        },"register_js");

    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps redirects in webView, so
            // onPageFinished also fires for the final page.
            view.loadUrl(url);//加载新的url
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // html加载完成之后，安卓调用js中的函数
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after onPageFinished to give the page's scripts time. Below API
                    // 19 showSource gets null, which leads to the version alert.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Prefixing '' makes the result a string. evaluateJavascript hands it back
                        // JSON-encoded, for example "\"<head>…\"", which jsString then decodes.
                        view.evaluateJavascript("''+document.getElementsByTagName('html')[0].innerHTML",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        new InJavaScriptLocalObj().showSource(jsString(value));
                                    }
                                });
                    } else {
                        new InJavaScriptLocalObj().showSource(null);
                    }
                }
            }, 500);

        }

        /**
         * JSONTokener.nextValue turns a JSON string literal back into raw text. A non-string
         * result, such as the JSONObject.NULL from "null", or a parse error gives "".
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

    /**
     * Created fresh for each read and called directly; it keeps no state of its own.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                try {
                    // Wrapping the html in {"html": …} lets res.toString() escape quotes and
                    // newlines into a valid JavaScript literal. A null html removes the key and
                    // gives {}.
                    final JSONObject res = new JSONObject();
                    res.put("html",html);

                    System.out.println(html);

                    // Ensures wv.evaluateJavascript runs on the UI thread, whatever thread calls
                    // showSource.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Evaluates, for example, (saveLink)({"html":"<head>…"}); the return
                            // value is ignored.
                            wv.evaluateJavascript("(saveLink)("+res.toString()+")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                            // Runs once for every page that finishes in webView, including
                            // intermediate redirects.
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Reached only below API 19.
                Alert.alert(getActivity(), "版本不支持：" + Build.VERSION.SDK_INT);
                dialog.dismiss();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued message 1 and any posted alerts, so nothing touches the dialog after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
