/*
 * Shows a tutorial web page and records that the user has read it. The model intent extra picks
 * which of two pages loads, and the same value decides which of two SPUtil read flags the button
 * sets before the screen closes. Back and the up arrow both route to toIndex instead of simply
 * finishing.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class HuoshanAttTeach extends Huoshan {

    private Button btn, btn0;

    /**
     * Seconds left in the reading countdown; each timeout tick lowers it by one.
     */
    private int countdown = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_att_teach);

        WebView wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // A missing extra means 1, so the search-style page and the first read flag are the
        // default.
        int model = getIntent().getIntExtra("model", 1);
        if (model == 1) {
            wv.loadUrl("https://h5.taskapp.example/topspeed/html/huoshan/teach_huoshan_att_search.html");
        } else {
            wv.loadUrl("https://h5.taskapp.example/topspeed/html/huoshan/teach_huoshan_att.html");
        }

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is captured from onCreate. A value of 1 sets the first flag and any other
                // value sets the second, so the flag always matches the page that was shown.
                if (model == 1) {
                    SPUtil.setIsReadAttTeachHS(getActivity(), 1);
                } else {
                    SPUtil.setIsReadAttTeachHS2(getActivity(), 1);
                }
                finish();
            }
        });
    }

    /**
     * Re-arms itself after each one-second tick while countdown is above zero. Starting at 10, the
     * label shows 9 down to 1, and the tick that reaches 0 swaps the countdown button for btn.
     * View changes are posted with runOnUiThread.
     */
    private void timeout() {
        TimeoutUtil.setTimeout(1000, new Runnable() {
            @Override
            public void run() {
                countdown --;
                if (countdown > 0) {
                    HuoshanAttTeach.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setText("我已完成阅读（" + countdown + "）");
                        }
                    });
                    timeout();
                }
                if (countdown == 0) {
                    HuoshanAttTeach.this.runOnUiThread(new Runnable() {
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
        // Only BACK is intercepted; other keys keep the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            return this.onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

}
