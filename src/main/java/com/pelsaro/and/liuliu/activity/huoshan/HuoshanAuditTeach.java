/*
 * Makes the user spend ten seconds on a tutorial page before they can leave it. During the
 * countdown, btn0 only warns that the reading time is too short. Each second, timeout updates
 * btn0's label, and when the count hits zero btn0 is swapped for btn, which just finishes the
 * screen. Back and the up arrow go to toIndex instead.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class HuoshanAuditTeach extends Huoshan {

    private Button btn, btn0;

    /**
     * Starts at 10 and drops by one per tick, so the first value shown on the label is 9.
     */
    private int countdown = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_audit_teach);

        WebView wv = findViewById(R.id.wv);
        // JavaScript Enabled
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(api("/android/common/teach_huoshan_audit"));

        btn0 = findViewById(R.id.btn0);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert.alert(getActivity(), "阅读不足10秒。请认真阅读！", null, new Alert.AlertOptions().setYesTips("好的"));
            }
        });

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started once here; each tick schedules the next, so the chain runs for about ten
        // seconds.
        timeout();
    }

    /**
     * Trace from 10: after the first second, countdown is 9 and the label reads 9, and this
     * repeats down to 1. On the tenth tick countdown becomes 0 and no new tick is scheduled. btn0
     * is then hidden and btn shown. All view updates go through runOnUiThread.
     */
    private void timeout() {
        TimeoutUtil.setTimeout(1000, new Runnable() {
            @Override
            public void run() {
                countdown --;
                if (countdown > 0) {
                    HuoshanAuditTeach.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setText("我已完成阅读（" + countdown + "）");
                        }
                    });
                    timeout();
                }
                if (countdown == 0) {
                    HuoshanAuditTeach.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setVisibility(View.GONE);
                            btn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        toIndex();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is redirected; onSupportNavigateUp returns true, which marks the key as
        // handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            return this.onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

}
