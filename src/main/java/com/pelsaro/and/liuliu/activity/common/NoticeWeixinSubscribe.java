/*
 * Shows a server page in a WebView with JavaScript enabled and a RegisterJs object bound under the
 * name register_js, so the page can call into the app. The address comes from LoginInfo.getUrl,
 * given the api path and a ts value taken from the current time in milliseconds.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * <p>
 * 公众号关注通知
 */
public class NoticeWeixinSubscribe extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_notice_weixin_subscribe);

        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        // The image and mixed-content settings sit inside a try, so a settings failure is only
        // logged and the page still loads. setMixedContentMode exists only from Lollipop on, hence
        // the version check.
        try {
            wv.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(LoginInfo.getUrl(getActivity(), api("/66readapp_subscribe.html"), "ts=" + System.currentTimeMillis()));
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv), "register_js");
    }

}
