/*
 * Shows the list page of saved personal-center entries and opens the change screen for a chosen
 * one. The page calls toChange with an entry's id and duid, which travel as intent extras, and
 * calls reload to refresh itself. The list also reloads when a result arrives and on every resume
 * after the first.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanPersonChangeListActivity extends BaseActivity {

    private WebView wv;
    /**
     * Stays 0 until the first onResume, so that resume skips a reload right after onCreate has
     * loaded the page.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_change_list);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(HuoshanPersonChangeListActivity.this,
            "https://h5.app.example/topspeed/html/huoshan/huoshan_person_changelist.html",
            "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(HuoshanPersonChangeListActivity.this, wv) {

                @JavascriptInterface
                public void toChange(String id, String duid) {
                    Intent intent = new Intent(HuoshanPersonChangeListActivity.this.getActivity(), HuoshanPersonChangeActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("duid", duid);
                    HuoshanPersonChangeListActivity.this.startActivity(intent);
                }

                @JavascriptInterface
                public void reload() {
                    // Bridge calls arrive off the main thread, and the WebView must be touched on
                    // it.
                    HuoshanPersonChangeListActivity.this.runOnUiThread(() -> HuoshanPersonChangeListActivity.this.wv.reload());
                }

            }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result, whatever its requestCode or resultCode.
        wv.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume refresh is 0, so there is no reload, and it becomes 1. On coming
        // back from the change screen refresh is 1, so the list reloads.
        if (this.refresh == 1) {
            wv.reload();
        }
        this.refresh = 1;
    }

}
