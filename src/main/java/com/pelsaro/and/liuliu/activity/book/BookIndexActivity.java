package com.pelsaro.and.liuliu.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import org.json.JSONObject;

public class BookIndexActivity extends Book {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);
        StatisticsUtil.access(getActivity(), 3);
        wv = findViewById(R.id.book_index_webview);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this
                , "https://h5.reader.example/topspeed/html/book/book_index.html"
                , null);
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void startTask(String task) {
                try {
                    JSONObject taskJson = new JSONObject(task);
                    go(taskJson, BookStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toAudit() {
                Intent audit = new Intent(getActivity(), BookAuditActivity.class);
                startActivity(audit);
            }

            @JavascriptInterface
            public void toHistory() {
                Intent history = new Intent(getActivity(), BookHistoryList.class);
                startActivity(history);
            }
        }, "register_js");
        boolean installed = AppUtil.isAppInstalled(getActivity(), "com.xingin.xhs");
        if (!installed) {
            Alert.confirm(getActivity(), "您还没有安装“小红薯”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    AppUtil.openUrl(getActivity(), "https://www.xiaohongshu.com/");
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
