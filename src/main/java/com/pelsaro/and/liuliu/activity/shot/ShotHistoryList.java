/*
 * Lists past bounty records in a WebView. The page calls register_js.toDetail(tid), which opens
 * ShotHistoryDetail and passes the tid as the "tid" extra that screen reads in onCreate.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ShotHistoryList extends Shot {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shot_history_list);
		
		WebView wv = this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);
		String url = "https://h5.app.example/topspeed/html/shot/shot_history_list.html";
		url = LoginInfo.getUrl(getActivity(), url, "ts="+ System.currentTimeMillis());
		wv.loadUrl(url);
		
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public void toDetail(String tid) {
				// Any failure while building or starting the intent is printed and swallowed, so
				// the page gets no error back.
				try {
					Bundle bundle = new Bundle();
					// The key "tid" must match the key ShotHistoryDetail reads.
					bundle.putString("tid", tid);
					Intent intent = new Intent(ShotHistoryList.this.getActivity(), ShotHistoryDetail.class);
					intent.putExtras(bundle);
					ShotHistoryList.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "register_js");
	}
	
}
