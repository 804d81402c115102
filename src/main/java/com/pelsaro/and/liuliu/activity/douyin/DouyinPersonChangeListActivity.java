/*
 * Lists saved records in a WebView and lets the page open DouyinPersonChangeActivity for one of
 * them through register_js.toChange(id, duid). The page reloads whenever this screen comes back,
 * so edits made on the change screen appear.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinPersonChangeListActivity extends BaseActivity {
    private WebView wv;
    /**
     * Stays 0 until the first onResume, because the page that onCreate just loaded needs no
     * reload.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_change_list);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        // The ts parameter changes every millisecond, giving each launch a distinct URL.
        String url = LoginInfo.getUrl(
                this,
                "https://h5.reader-app.example/topspeed/html/douyin/douyin_person_changelist.html",
                "ts=" + System.currentTimeMillis()
        );
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toChange(String id, String duid) {
                Intent intent = new Intent(DouyinPersonChangeListActivity.this.getActivity(), DouyinPersonChangeActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("duid", duid);
                DouyinPersonChangeListActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void reload() {
                // The bridge thread may not touch the WebView, so reload is posted to the main
                // thread.
                DouyinPersonChangeListActivity.this.runOnUiThread(() -> DouyinPersonChangeListActivity.this.wv.reload());
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any returned result, whatever requestCode or resultCode it carries.
        wv.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: after onCreate loads the page, the first onResume sees 0 and only sets 1;
        // coming back from the change screen, onResume sees 1 and reloads.
        if (refresh == 1) {
            wv.reload();
        }
        refresh = 1;
    }
}
