/*
 * Shows the page with the user's personal-center entry and routes its register_js calls. toAdd
 * opens the submit screen, toChange opens the change list, and reload refreshes the page. Coming
 * back to this screen reloads it, so edits made on those screens show up without a manual refresh.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanPersonShowActivity extends BaseActivity {
    
    private WebView wv;
    /**
     * Is 0 only during the first onResume, which follows the load in onCreate.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_show);

        this.wv = findViewById(R.id.huoshan_person_show_webview);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(HuoshanPersonShowActivity.this,
            "https://h5.app.example/topspeed/html/huoshan/huoshan_person_show.html",
            "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(HuoshanPersonShowActivity.this, wv) {

                @JavascriptInterface
                public void toAdd() {
                    Intent intent = new Intent(HuoshanPersonShowActivity.this.getActivity(), HuoshanPersonSubmitActivity.class);
                    HuoshanPersonShowActivity.this.startActivity(intent);
                }

                @JavascriptInterface
                public void toChange() {
                    Intent intent = new Intent(HuoshanPersonShowActivity.this.getActivity(), HuoshanPersonChangeListActivity.class);
                    HuoshanPersonShowActivity.this.startActivity(intent);
                }

                @JavascriptInterface
                public void reload() {
                    // runOnUiThread is needed because the bridge thread must not touch the WebView
                    // directly.
                    HuoshanPersonShowActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HuoshanPersonShowActivity.this.wv.reload();
                            }
                        });
                }

            }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sees 0 and only sets the flag. Each later resume, for example after
        // toAdd's screen closes, sees 1 and reloads.
        if (this.refresh == 1) {
            wv.reload();
        }
        this.refresh = 1;
    }

}
