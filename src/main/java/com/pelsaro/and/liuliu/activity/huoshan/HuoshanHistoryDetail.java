/*
 * Shows one task's history in a web view, for the tid passed in the launching intent's extras. The
 * tid is displayed with showTid, sent as a query parameter along with a timestamp, and returned to
 * page script through register_js getTid.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanHistoryDetail extends Huoshan {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_history_detail);

        // The intent must carry extras with a tid string; HuoshanHistoryList sets it under this
        // key.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        WebView wv = findViewById(R.id.wv);
        // JavaScript Enabled
        wv.getSettings().setJavaScriptEnabled(true);
        // Image Load Enabled
        try {
            // Image and mixed-content settings sit inside a try, so a failure only prints a stack
            // trace and the page still loads. Mixed content is set only on Lollipop and later.
            wv.getSettings().setBlockNetworkImage(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Alert Enabled
        wv.setWebChromeClient(new WebChromeClient());

        String url = api("/android/huoshan/task_history_detail");
        final String params = "tid=" + tid + "&ts=" + System.currentTimeMillis();
        url = LoginInfo.getUrl(getActivity(), url, params);
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return HuoshanHistoryDetail.this.tid;
            }
        }, "register_js");
    }

}
