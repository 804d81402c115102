/*
 * Shows the privacy policy page in a WebView set up like the agreement screen, with JavaScript and
 * DOM storage enabled.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

public class AppPolicy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_policy);
        setActionBarTitle("隐私政策");
        setActionBarSubtitle("");

        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());

        // The ts parameter changes on every load, so a cached response for an earlier URL is not
        // reused.
        wv.loadUrl("http://h5.taskapp.example/topspeed/html/app_policy.html?ts=" + System.currentTimeMillis());
    }

}
