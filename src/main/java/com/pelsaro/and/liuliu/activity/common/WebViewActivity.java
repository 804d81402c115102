/*
 * Shows an arbitrary URL in a WebView, with a title in the action bar. go stores the url and the
 * title, substituting a fixed default when the title is blank. onCreate reads both back,
 * configures the WebView through AppUtil.setWebview and attaches a WebViewClient via
 * WNAds.inflateAds. onResume loads the url and binds a RegisterJs subclass as register_js, whose
 * toStart and toSubmit open ShotStart or ShotSubmit with a JSON payload sent by the page. The back
 * key walks the WebView history before leaving the screen.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.activity.shot.ShotSubmit;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

/**
 * <p>
 * 用于展示普通的WebView
 */
public class WebViewActivity extends BaseTaskActivity {
    /**
     * url is read once in onCreate but loaded on every onResume.
     */
    private String title, url;
    private WebView wv;

    /**
     * @param url 网址
     */
    public static void go(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", AppUtil.isBlank(title) ? "66联盟" : title);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString("url");
            title = b.getString("title");
        }
        // title can be null here when the activity was started without going through go, since
        // only go supplies the default.
        setActionBarTitle(title);

        //加载Web View
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        WNAds wnAds = new WNAds();
        // Links passed to shouldOverrideUrlLoading are loaded into this same WebView and reported
        // as handled by returning true.
        wnAds.inflateAds(wv, AdvertUtil.getAdsProperties("fast"), new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //加载URL
        wv.loadUrl(url);
        // Because this runs in onResume, each return to the activity reloads the url and binds the
        // interface again under the same name.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {

            @JavascriptInterface
            public void toStart(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The parsed object and target class go to the instance go overload with two
                    // arguments, not the static go above. A malformed JSON string only logs the
                    // exception.
                    WebViewActivity.this.go(object, ShotStart.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmit(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    WebViewActivity.this.go(object, ShotSubmit.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "register_js");


    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does default handling
        // take over.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both BaseTaskActivity hooks are overridden as no-ops here.
     */
    @Override
    protected void setTaskRequire(JSONObject json) {}

    @Override
    protected void toIndex() {}
}
