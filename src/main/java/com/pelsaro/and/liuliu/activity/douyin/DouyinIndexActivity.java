/*
 * Shows the Douyin task home as a web page and lets that page call back into the app. The page URL
 * carries login data and a timestamp, and an ad layer is added when the openAdvert extra is true.
 * A JavaScript bridge named register_js lets the page start a task from JSON or open the audit,
 * privacy, history and profile screens. Each resume reloads the page.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

public class DouyinIndexActivity extends Douyin {


    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_index);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        // The ts value changes on each launch, so each launch requests a URL that differs from the
        // one before.
        String url = "https://h5.app.example/topspeed/html/douyin/douyin_index.html";

        // 带有 登陆信息的url
        url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
        if (this.getIntent().getBooleanExtra("openAdvert", false)) {
            // 加载广告
            new WNAds().inflateAds(wv,AdvertUtil.getAdsProperties("douyin"), new WebViewClient() {
                // Links to the app's own pages load in this WebView; others, such as those in the ad
                // content, open in the browser, away from the page's bridge.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("https://h5.app.example/")) view.loadUrl(url);
                    else AppUtil.openUrl(getActivity(), url);
                    return true;
                }
            }, null);
        }

        // The bridge is added after this load, and a WebView exposes a newly added interface only
        // to pages loaded later. The reload in onResume, which always runs after onCreate, makes
        // register_js available to the page.
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {

            @JavascriptInterface
            public void startTask(String taskJson) {
                // Malformed JSON from the page is caught and printed, and no screen is opened.
                try {
                    JSONObject task = new JSONObject(taskJson);
                    DouyinIndexActivity.this.go(task, DouyinStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toAudit() {
                Intent intent = new Intent(DouyinIndexActivity.this.getActivity(), DouyinAuditActivity.class);
                DouyinIndexActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toSecretSet() {
                Intent intent = new Intent(DouyinIndexActivity.this.getActivity(), DouyinSetActivity.class);
                DouyinIndexActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(DouyinIndexActivity.this.getActivity(), DouyinHistoryListActivity.class);
                DouyinIndexActivity.this.startActivity(intent);
            }


            @JavascriptInterface
            public void toPerson() {
                Intent intent = new Intent(DouyinIndexActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                DouyinIndexActivity.this.startActivity(intent);
            }


            @JavascriptInterface
            public void toShowPerson() {
                Intent intent = new Intent(DouyinIndexActivity.this.getActivity(), DouyinPersonShowActivity.class);
                DouyinIndexActivity.this.startActivity(intent);
            }
        }, "register_js");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page is reloaded on every return to this screen, so its data is fetched again.
        wv.reload();
    }
}
