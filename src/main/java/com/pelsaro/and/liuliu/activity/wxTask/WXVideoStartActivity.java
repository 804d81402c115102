/*
 * Shows the start page of a WeChat video task in a WebView. Its script can read the task id and
 * task JSON, give up the task, or move on to WXVideoSubmitActivity. initTask is called before the
 * page is loaded and before the bridge is added.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class WXVideoStartActivity extends WXVideo {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxvideo_start);
        initTask();

        wv = findViewById(R.id.wxvideo_start_web);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/topspeed/html/wxtask/wxvideo_start.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return WXVideoStartActivity.this.tid;
            }

            @JavascriptInterface
            public String getTask() {
                return WXVideoStartActivity.this.task.toString();
            }

            @JavascriptInterface
            public void updateUI() {
                // updateUI only sets a flag; the switch to the submit screen happens in onResume
                // when the user comes back to this activity.
                WXVideoStartActivity.this.ui = 2;
            }
            @JavascriptInterface
            public void dropTask(){
                WXVideoStartActivity.this.giveupTask(WXVideoStartActivity.this.api("/v4/wxvideo/drop_task"));
            }
            @JavascriptInterface
            public void toSubmit() {
                WXVideoStartActivity.this.go(WXVideoStartActivity.this.task, WXVideoSubmitActivity.class);
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A ui of 2, set by updateUI, opens the submit screen once; resetting it to 1 keeps later
        // resumes from opening it again.
        if (ui == 2) {
            go(task, WXVideoSubmitActivity.class);
            ui = 1;
        }
    }
}
