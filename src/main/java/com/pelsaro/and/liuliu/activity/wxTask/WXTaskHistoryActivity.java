/*
 * Displays a WebView page listing past WeChat tasks, with a plain RegisterJs bridge exposed to its
 * script under the name register_js.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class WXTaskHistoryActivity extends BaseActivity {
    private WebView wv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxtask_history);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The ts parameter carries the current time in milliseconds, so each opening requests a
        // URL that differs from the previous one.
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/topspeed/html/wxtask/wx_history.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
        }, "register_js");
    }
}
