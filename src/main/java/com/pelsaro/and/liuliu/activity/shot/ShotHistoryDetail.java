/*
 * Shows one history record in a WebView. It reads tid from the launching intent, which
 * ShotHistoryList.toDetail supplies, loads the detail page with that tid, and exposes getTid to
 * the page.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ShotHistoryDetail extends Shot {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shot_history_detail);
		
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with a "tid" extra.
		tid = getIntent().getExtras().getString("tid");
		showTid(tid);
		
		wv = this.findViewById(R.id.wv); 
		AppUtil.setWebview(wv);
		String url = "https://h5.app.example/topspeed/html/shot/shot_history_detail.html";
		// The millisecond timestamp makes each load's URL unique.
		url = LoginInfo.getUrl(getActivity(), url, "tid="+ tid +"&ts="+ System.currentTimeMillis());
		wv.loadUrl(url);
		
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTid() {
				return ShotHistoryDetail.this.tid;
			}
		}, "register_js");
	}
	
}
