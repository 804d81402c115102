/*
 * History list built on BaseActivity. toDetail opens HuoshanHistoryDetailActivity with the tid as
 * a plain string extra, and the page reloads each time the screen resumes.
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

public class HuoshanHistoryListActivity extends BaseActivity {

    /**
     * Kept as a field so onResume can reload it.
     */
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_history_list);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/topspeed/html/huoshan/huoshan_history.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv)
        {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(HuoshanHistoryListActivity.this.getActivity(), HuoshanHistoryDetailActivity.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load is immediately followed by a
        // reload. Reload keeps the ts value from onCreate rather than stamping a new one.
        wv.reload();
    }
}
