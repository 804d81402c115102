/*
 * Lists past tasks in a web page and opens HuoshanHistoryDetail when the page calls toDetail with
 * a task id. The id travels in a Bundle under the key tid, which the detail screen reads from its
 * extras. The timestamp parameter gives each load a distinct URL.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanHistoryList extends Huoshan {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_history_list);

        WebView wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/topspeed/html/huoshan/huoshan_history_list.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                // Any exception while starting the detail screen is only printed, so a failed tap
                // leaves the list open.
                try {
                    Bundle data = new Bundle();
                    data.putString("tid", tid);
                    Intent intent = new Intent(HuoshanHistoryList.this.getActivity(), HuoshanHistoryDetail.class);
                    intent.putExtras(data);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "register_js");
    }

}
