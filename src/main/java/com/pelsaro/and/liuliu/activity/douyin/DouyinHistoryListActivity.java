/*
 * Shows the task history as a web page and exposes register_js.toDetail, which opens
 * DouyinHistoryDetailActivity for the tapped tid. The URL carries a ts timestamp so that each load
 * is distinct. onResume reloads the page, so its entries refresh when the user returns from the
 * detail screen.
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

public class DouyinHistoryListActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_history_list);
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = "https://h5.app-host.example/topspeed/html/douyin/douyin_history.html";
        url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(DouyinHistoryListActivity.this.getActivity(), DouyinHistoryDetailActivity.class);
                // The detail activity reads this value with getStringExtra("tid").
                intent.putExtra("tid", tid);
                DouyinHistoryListActivity.this.startActivity(intent);
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load is immediately followed by a
        // reload.
        wv.reload();
    }
}
