/*
 * Inflates the audit layout and keeps its WebView in wv; nothing is loaded into it here.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;

public class BookAuditActivity extends Book {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_audit);
        wv = findViewById(R.id.book_audit_webview);
    }
}
