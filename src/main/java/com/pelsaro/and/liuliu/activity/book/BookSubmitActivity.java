/*
 * Inflates the activity_book_submit layout on top of Book and keeps its WebView in wv.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;

public class BookSubmitActivity extends Book {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_submit);

        wv = findViewById(R.id.douyin_submit_webview);

    }

}
