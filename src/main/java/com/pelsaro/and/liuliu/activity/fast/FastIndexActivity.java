/*
 * Web-based KS task home. A hosted page is loaded in a WebView with login parameters and a
 * millisecond timestamp, and it is wrapped with ads when the starting intent sets openAdvert. The
 * page calls back through the register_js bridge, whose methods either parse a task and open
 * FastStartActivity, or open the audit, history, teaching and profile screens. The page is
 * reloaded on every resume.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import org.json.JSONObject;

public class FastIndexActivity extends Fast {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_index);
        StatisticsUtil.access(getActivity(), 2);
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = "https://h5.app.example/topspeed/html/fast/fast_index.html";
        // The timestamp gives each load a distinct query string.
        String query = "ts=" + System.currentTimeMillis();
        url = LoginInfo.getUrl(this, url, query);

        // The extra defaults to false, so ads are added only when the caller sets it.
        if(getIntent().getBooleanExtra("openAdvert", false)){
            new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("fast"), new WebViewClient() {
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
        // The page loads before the bridge is added, and a WebView exposes an added interface only
        // on a later load, such as the reload in onResume that follows onCreate.
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {

            @JavascriptInterface
            public void startTask(String task_str){
                try{
                    JSONObject task = new JSONObject(task_str);
                    FastIndexActivity.this.go(task, FastStartActivity.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toAudit(){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastAuditActivity.class);
                FastIndexActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toHistory(){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastHistoryList.class);
                FastIndexActivity.this.startActivity(intent);
            }


            @JavascriptInterface
            public void toHistory1(){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastHistoryListActivity.class);
                FastIndexActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toCancelTeach(String toUrl){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), WebViewActivity.class);
                // The page-supplied URL is handed to WebViewActivity under the url extra.
                intent.putExtra("url", toUrl);
                FastIndexActivity.this.startActivity(intent);
            }
            @JavascriptInterface
            public void toPerson(){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastPersonSubmitActivity.class);
                FastIndexActivity.this.startActivity(intent);
            }
            @JavascriptInterface
            public void toShowPerson(){
                Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastPersonShowActivity.class);
                FastIndexActivity.this.startActivity(intent);
            }
        }, "register_js");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the page after the user returns from any screen the
        // bridge opened.
        wv.reload();
    }
}
