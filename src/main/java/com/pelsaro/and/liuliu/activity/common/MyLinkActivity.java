/*
 * Loads the user's my_link page in a WebView and lets the page open the Douyin and Fast person
 * submit and show screens. The page address is built by LoginInfo.getUrl from the base page and a
 * ts timestamp query. A RegisterJs subclass is attached as register_js. Its four methods each
 * start one of those activities with no extras.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonShowActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonSubmitActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class MyLinkActivity extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_link);

        wv = findViewById(R.id.link_webview);

        AppUtil.setWebview(wv);

        // The current-millis timestamp makes each load's URL differ from the previous one.
        String appendUrl = "ts=" + System.currentTimeMillis();
        String link = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/topspeed/html/user/my_link.html", appendUrl);

        wv.loadUrl(link);
        // Only the methods marked @JavascriptInterface can be called from the page, through the
        // register_js object. For example, register_js.toKSPerson() opens
        // FastPersonSubmitActivity.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toDouyinPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowDouyinPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), DouyinPersonShowActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toKSPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), FastPersonSubmitActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowKSPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), FastPersonShowActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }
        }, "register_js");
    }
}
