/*
 * Web version of the submission history. It loads the H5 history page with login parameters and a
 * timestamp. The page opens a submission by calling register_js.toDetail, which starts
 * FastHistoryDetailActivity with the tid extra that activity reads back.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastHistoryListActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_history_list);
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The ts parameter makes each open request a different URL.
        String url = LoginInfo.getUrl(this, "https://h5.reader.example/topspeed/html/fast/fast_history.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(getActivity(), FastHistoryDetailActivity.class);
                // The key must match the tid extra that FastHistoryDetailActivity reads in
                // onCreate.
                intent.putExtra("tid", tid);
                startActivity(intent);
            }
        }, "register_js");
    }
}
