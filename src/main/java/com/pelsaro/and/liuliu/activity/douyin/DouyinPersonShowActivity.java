/*
 * Shows the profile page in a WebView and routes its register_js calls. toAdd opens
 * DouyinPersonSubmitActivity, toChange opens DouyinPersonChangeListActivity, and reload refreshes
 * the page. Each return to this screen reloads the page, so records added or changed on those
 * screens appear.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class DouyinPersonShowActivity extends BaseActivity {
    private WebView wv;
    /**
     * Lets the first onResume skip a reload, since it comes right after the load in onCreate;
     * every later resume reloads.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_show);

        wv = findViewById(R.id.douyin_person_show_webview);
        AppUtil.setWebview(wv);

        // The ts parameter gives each launch a distinct URL.
        String url = LoginInfo.getUrl(
                this,
                "https://h5.reader-app.example/topspeed/html/douyin/douyin_person_show.html",
                "ts=" + System.currentTimeMillis()
        );
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toAdd() {
                Intent intent = new Intent(DouyinPersonShowActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                DouyinPersonShowActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toChange() {
                Intent intent = new Intent(DouyinPersonShowActivity.this.getActivity(), DouyinPersonChangeListActivity.class);
                DouyinPersonShowActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void reload() {
                // Bridge calls arrive off the main thread, where WebView.reload must run, so it is
                // posted there.
                DouyinPersonShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouyinPersonShowActivity.this.wv.reload();
                    }
                });
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: back from the submit screen, refresh is 1 and the page reloads.
        if (refresh == 1) {
            wv.reload();
        }
        refresh = 1;
    }
}
