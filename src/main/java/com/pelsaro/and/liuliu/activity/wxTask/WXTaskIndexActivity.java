/*
 * Hosts the WeChat task home page in a WebView and lets its script drive native actions through
 * the register_js bridge. Those actions open the task history, start a task in
 * WXVideoStartActivity, or fetch a read or subscribe link from the API and share it through
 * WeixinUtil. When the launching intent sets openAdvert, ads are inflated into the same WebView
 * before the page loads. The page is reloaded on each resume, so it shows state changed in the
 * activities it opened.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class WXTaskIndexActivity extends WXVideo {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxtask);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/topspeed/html/wxtask/wx_index.html", "ts="+System.currentTimeMillis());
        // openAdvert defaults to false, so an intent without this extra shows no ads.
        boolean openAdvert = getIntent().getBooleanExtra("openAdvert", false);
        if (openAdvert) {
            // Links to the app's own pages load in the same WebView; others, such as those in the ad
            // content, open in the browser, away from the page's bridge. Returning true stops the
            // default handling of the URL.
            new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("read"), new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("https://h5.taskapp.example/")) view.loadUrl(url);
                    else AppUtil.openUrl(getActivity(), url);
                    return true;
                }
            }, null);
        }
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(WXTaskIndexActivity.this.getActivity(), WXTaskHistoryActivity.class);
                WXTaskIndexActivity.this.startActivity(intent);
            }
            @JavascriptInterface
            public void startTask(String task) {
                // startTask expects a JSON object string; malformed input is only logged with
                // printStackTrace, and no activity is started.
                try {
                    JSONObject task_json = new JSONObject(task);
                    // Hands the parsed task and the start screen class to the inherited go.
                    WXTaskIndexActivity.this.go(task_json, WXVideoStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @JavascriptInterface
            public void toRead() {
                // The link is fetched from the path built by api(), and the share happens in the
                // if100000 callback, which reads data.url from the response.
                HttpTool.get(WXTaskIndexActivity.this.getActivity(), WXTaskIndexActivity.this.api("/v4/version/url_read"), new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        String url = json.getJSONObject("data").getString("url");
                        WeixinUtil.share(WXTaskIndexActivity.this.getActivity(), "优质文章推荐\n点开，读文章" + url);
                        // This runs only after the share call returns; a missing data or url field
                        // throws before the share and before this call.
                        SomeTask.lastTaskDay(WXTaskIndexActivity.this.getActivity());
                    }
                });
            }
            @JavascriptInterface
            public void toSubscribe() {
                // Same flow as toRead, but with the subscribe endpoint and a different share text.
                HttpTool.get(WXTaskIndexActivity.this.getActivity(), WXTaskIndexActivity.this.api("/v4/version/url_subscribe"), new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        String url = json.getJSONObject("data").getString("url");
                        WeixinUtil.share(WXTaskIndexActivity.this.getActivity(), "优质公众号推荐\n点开，去看看" + url);
                        SomeTask.lastTaskDay(WXTaskIndexActivity.this.getActivity());
                    }
                });
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one right after onCreate, so the page is reloaded
        // again just after its first load starts.
        wv.reload();
    }
}
