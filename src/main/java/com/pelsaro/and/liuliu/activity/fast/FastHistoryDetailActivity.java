/*
 * Web version of the submission detail. It loads the H5 detail page, and the page reads the
 * submission id back through register_js.getTid, because the id reaches this activity only as the
 * tid intent extra.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastHistoryDetailActivity extends AppCompatActivity {
    private WebView wv;
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_history_detail);
        wv = findViewById(R.id.wv);

        // Set once here, before the interface is added; getTid only reads it afterwards.
        tid = getIntent().getStringExtra("tid");

        AppUtil.setWebview(wv);
        // The ts parameter makes the URL different on each open, so no two opens request the same
        // address.
        String url = LoginInfo.getUrl(this, "https://h5.reader.example/topspeed/html/fast/fast_history_detail.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }
        }, "register_js");
    }
}
