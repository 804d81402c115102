/*
 * Entry screen for bounty tasks. It loads the index page in a WebView and exposes a bridge to it.
 * toStart and toSubmit parse the task JSON from the page and pass it to the inherited go with the
 * target screen. Another bridge method opens the history list. A shared preference flag
 * coordinates reloads: onCreate and ShotStart write "1", ShotSubmit writes "2", and onResume
 * reloads the page only when it reads "2", so returning from a submit screen refreshes the index.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class ShotIndex extends Shot {

    private long refresh_ts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shot_index);
        StatisticsUtil.access(getActivity(), 5);

        WebView wv = this.findViewById(R.id.wv);
        AppUtil.setWebview(wv);


        // Sets the flag to "1" before the first onResume runs, so the page loaded here is not
        // loaded a second time on the first resume.
        SPUtil.setShotRefresh(this, "1");


        String url = "https://h5.app.example/topspeed/html/shot/shot_index.html";
        url = LoginInfo.getUrl(getActivity(), url, "ts="+ System.currentTimeMillis());
        wv.loadUrl(url);

        // The page reaches these methods under the name "register_js", so the name must match the
        // page's calls.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toStart(String task_str) {
                // If the page passes malformed JSON, the parse error is printed and no screen
                // opens.
                try{
                    JSONObject task = new JSONObject(task_str);
                    ShotIndex.this.go(task, ShotStart.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmit(String task_str) {
                try{
                    JSONObject task = new JSONObject(task_str);
                    ShotIndex.this.go(task, ShotSubmit.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(ShotIndex.this.getActivity(), ShotHistoryList.class);
                ShotIndex.this.startActivity(intent);
            }

            @JavascriptInterface
            public void showDatainfo() {
                ShotIndex.this.alertDataExplain();
            }

            @JavascriptInterface
            public void joinQQGroup() {
                // joinQQGroup returning false leads to the alert below, with the key taken from
                // Cfg for "shot".
                String key = Cfg.gqqKey("shot");
                if(!WeixinUtil.joinQQGroup(ShotIndex.this.getActivity(), key)){
                    Alert.alert(ShotIndex.this.getActivity(), "未安装QQ或安装的版本不支持");
                }
            }
        }, "register_js");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // equals is called on the result, so getShotRefresh must return a non-null string.
        String refresh = SPUtil.getShotRefresh(this);
        // "2" is written by ShotSubmit.onCreate. A fresh timestamp makes the reloaded URL differ
        // from the earlier one.
        if(refresh.equals("2")){
            WebView wv = this.findViewById(R.id.wv);
            AppUtil.setWebview(wv);
            String url = "https://h5.app.example/topspeed/html/shot/shot_index.html";
            url = LoginInfo.getUrl(getActivity(), url, "ts="+ System.currentTimeMillis());
            wv.loadUrl(url);
            // Registers the same five bridge methods as onCreate. A change to one copy must be
            // made to the other as well.
            wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
                @JavascriptInterface
                public void toStart(String task_str) {
                    try{
                        JSONObject task = new JSONObject(task_str);
                        ShotIndex.this.go(task, ShotStart.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void toSubmit(String task_str) {
                    try{
                        JSONObject task = new JSONObject(task_str);
                        ShotIndex.this.go(task, ShotSubmit.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void toHistory() {
                    Intent intent = new Intent(ShotIndex.this.getActivity(), ShotHistoryList.class);
                    ShotIndex.this.startActivity(intent);
                }

                @JavascriptInterface
                public void showDatainfo() {
                    ShotIndex.this.alertDataExplain();
                }

                @JavascriptInterface
                public void joinQQGroup() {
                    String key = Cfg.gqqKey("shot");
                    if(!WeixinUtil.joinQQGroup(ShotIndex.this.getActivity(), key)){
                        Alert.alert(ShotIndex.this.getActivity(), "未安装QQ或安装的版本不支持");
                    }
                }
            }, "register_js");
        }
    }
}
