/*
 * Shows the user agreement page in a WebView, with JavaScript and DOM storage enabled and the
 * title bar set to the agreement label.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

public class AppAgreement extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_agreement);
        setActionBarTitle("用户协议");
        setActionBarSubtitle("");

        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());

        // The current-millis ts parameter gives each load a different URL, so a cached response
        // for an earlier URL is not reused.
        String url = "http://h5.taskapp.example/topspeed/html/app_agreement.html?ts=" + System.currentTimeMillis();
        // This logs the exact URL being loaded.
        Log.d("____________", url);
        wv.loadUrl(url);
    }

}
