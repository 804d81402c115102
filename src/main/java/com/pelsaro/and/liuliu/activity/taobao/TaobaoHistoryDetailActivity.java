/*
 * Shows one history record in a WebView page and lets that page read the record id passed in by
 * the list screen.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoHistoryDetailActivity extends BaseActivity {

	private String tid;

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_history_detail);

		wv = findViewById(R.id.wv);

		// Null when the intent carries no tid extra, and the page then gets null from getTid.
		tid = getIntent().getStringExtra("tid");

		/**
		 * 设置
		 */
		AppUtil.setWebview(wv);

		String url = "https://h5.reading-app.example/topspeed/html/taobao/taobao_history_detail.html";
		String args = "ts=" + System.currentTimeMillis();
		url = LoginInfo.getUrl(this, url, args);

		wv.loadUrl(url);

		// getTid is added on top of the RegisterJs bridge and reaches the page as the register_js
		// object.
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public String getTid() {
				return TaobaoHistoryDetailActivity.this.tid;
			}
		}, "register_js");
	}
}
