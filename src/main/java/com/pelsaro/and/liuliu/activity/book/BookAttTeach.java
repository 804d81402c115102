/*
 * Shows this task type's teaching page in a WebView. When the intent extra request_read is "1", it
 * records through SPUtil that the tutorial was read.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.SPUtil;

public class BookAttTeach extends Book {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_att_teach);
        WebView web = findViewById(R.id.book_teach_webview);
        AppUtil.setWebview(web);
        web.loadUrl("https://api2.service.example/user1/qaa?id=xhs_2");
        if ("1".equals(getIntent().getStringExtra("request_read"))) SPUtil.setIsReadAttTeachXHS(getActivity(), 1);
    }
}
