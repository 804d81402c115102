/*
 * Hosts the task home web page in a WebView and turns its register_js calls into native screen
 * changes. On start it builds the page address through LoginInfo.getUrl with a timestamp
 * parameter. When the openAdvert extra is true it fills the same WebView with ads. It then loads
 * the page and attaches the bridge. Task calls carry a JSON string that is parsed and passed to
 * the inherited go with the target activity class, while the other calls start an activity with a
 * bare intent or show the inherited data explanation. After setup it checks that two packages are
 * installed, and every resume reloads the page.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

public class HuoshanIndex extends Huoshan {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_index);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The ts value is the current time in milliseconds, so each onCreate produces a different
        // request address.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/topspeed/html/huoshan/huoshan_index.html", "ts=" + System.currentTimeMillis());
        System.out.println(url);

        // A missing extra reads as false, so ads appear only when the caller sets openAdvert to
        // true.
        boolean openAdvert = getIntent().getBooleanExtra("openAdvert", false);
        if (openAdvert) {
            // Ads go into the same WebView that then loads the page. The supplied client returns
            // true for every URL, so no navigation reaches the default handling.
            new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("huoshan"), new WebViewClient() {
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

        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {

            @JavascriptInterface
            public void toStart(String taskJson) {
                try {
                    JSONObject data = new JSONObject(taskJson);
                    HuoshanIndex.this.go(data, HuoshanStart.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmit(String taskJson) {
                try {
                    JSONObject data = new JSONObject(taskJson);
                    HuoshanIndex.this.go(data, HuoshanSubmit.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(HuoshanIndex.this.getActivity(), HuoshanHistoryList.class);
                HuoshanIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toHistory1() {
                Intent intent = new Intent(HuoshanIndex.this.getActivity(), HuoshanHistoryListActivity.class);
                HuoshanIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toPerson() {
                Intent intent = new Intent(HuoshanIndex.this.getActivity(), HuoshanPersonSubmitActivity.class);
                HuoshanIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowPerson() {
                Intent intent = new Intent(HuoshanIndex.this.getActivity(), HuoshanPersonShowActivity.class);
                HuoshanIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toAudit() {
                Intent intent = new Intent(HuoshanIndex.this.getActivity(), HuoshanAudit.class);
                HuoshanIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void showDatainfo() {
                HuoshanIndex.this.alertDataExplain();
            }

        }, "register_js");

        isAppInstall();
    }

    /**
     * Checks the two package names in order and stops at the first one that is missing, so each
     * call shows at most one alert. That alert's action opens the matching website through
     * AppUtil.openUrl. Returns true only when both packages are present.
     */
    private boolean isAppInstall() {
        if (!AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.live")) {
            Alert.alert(getActivity(), "您还没有安装“爆音HS版”，请先安装！", new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.openUrl(getActivity(), "https://www.huoshanzhibo.com/");
                    }
                });
            return false;
        }

        if (!AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme")) {
            Alert.alert(getActivity(), "您还没有安装“爆音”，请先安装！", new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.openUrl(getActivity(), "https://www.douyin.com/");
                    }
                });
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the page loads
        // again with register_js already attached.
        wv.reload();
    }

}
