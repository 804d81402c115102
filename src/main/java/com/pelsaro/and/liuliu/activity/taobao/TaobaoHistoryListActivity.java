/*
 * Shows the Taobao task history as a WebView page and opens the detail screen when the page asks
 * for one record.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoHistoryListActivity extends BaseActivity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_history_list);

		wv = findViewById(R.id.wv);

		AppUtil.setWebview(wv);

		String url = "https://h5.reading-app.example/topspeed/html/taobao/taobao_history.html";
		// The current time in milliseconds goes in as ts, so each time the screen opens it
		// requests a different URL.
		String args = "ts=" + System.currentTimeMillis();
		url = LoginInfo.getUrl(this, url, args);

		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void toDetail(String tid) {
				Intent intent = new Intent(TaobaoHistoryListActivity.this.getActivity(), TaobaoHistoryDetailActivity.class);
				intent.putExtra("tid", tid);
				TaobaoHistoryListActivity.this.startActivity(intent);
			}
		}, "register_js");
	}

}
