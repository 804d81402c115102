/*
 * Shows a guide page in a WebView, chosen by the int extra "model", which defaults to 1. Model 1
 * loads a fixed search guide page, and any other value loads the api path for the follow guide.
 * The button sets the matching read flag in SPUtil and closes the screen: setIsReadAttTeachDY for
 * model 1, setIsReadAttTeachDY2 otherwise. Up and back go to the index screen instead.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class DouyinAttTeach2 extends Douyin {
    private Button btn0;
    private Button btn;
    private int countdown = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_att_teach2);

        WebView wv = findViewById(R.id.wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wv.setWebViewClient(new WebViewClient(){});

        // Declared final so the click listener below can read it.
        final int model = getIntent().getIntExtra("model", 1);

        if(model == 1){
            wv.loadUrl("http://h5.app.example/topspeed/html/douyin/teach_douyin_att_search.html");
        }else {
            wv.loadUrl(api("/android/common/teach_douyin_att"));
        }

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(model == 1){
                    SPUtil.setIsReadAttTeachDY(getActivity(), 1);
                }else{
                    SPUtil.setIsReadAttTeachDY2(getActivity(), 1);
                }
                finish();
            }
        });
    }

    /**
     * One-second countdown chain: it decrements countdown, relabels btn0 while the value is above
     * zero and reschedules itself; at zero it swaps btn0 for btn on the UI thread.
     */
    private void timeout(){
        TimeoutUtil.setTimeout(1000, new Runnable() {
            @Override
            public void run() {
                countdown -= 1;
                if(countdown > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setText("我已完成阅读（" + countdown + "）");
                        }
                    });
                    timeout();
                }
                if(countdown == 0){
                    runOnUiThread(new Runnable() {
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
        // Setting -1 makes any pending tick fall through both branches. Unlike DouyinAttTeach,
        // leaving goes to the index screen rather than only finishing.
        countdown = -1;//关闭定时器
        toIndex();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same path as the up arrow.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
