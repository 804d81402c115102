/*
 * Opens a web page for the news detail, adding login data and a millisecond timestamp to its
 * query, and exposes a RegisterJs bridge to its JavaScript as "register_js".
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class NewsDetailActivity extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        //加载资讯详情的web页面
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The ts value differs on each open, so every load uses a distinct URL.
        String url = LoginInfo.getUrl(this, "https://h5.reader.example/topspeed/html/user/news_detail.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
        }, "register_js");
    }
}
