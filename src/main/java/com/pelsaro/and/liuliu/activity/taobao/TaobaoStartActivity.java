/*
 * Shows the start page for one task and lets the page read the task, drop it, or send the user to
 * the Taobao app. The ui flag links leaving and coming back: after the page calls toTaobao, the
 * next resume opens the submit screen with the same task.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoStartActivity extends Taobao {
	
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_start);

		// Called before the page loads, because the bridge methods below read tid and task.
		initTask();

		wv = findViewById(R.id.taobao_start_webview);

		AppUtil.setWebview(wv);

		final String url = "https://h5.reading-app.example/topspeed/html/taobao/taobao_start.html";
		String args = "ts=" + System.currentTimeMillis();
		String final_url = LoginInfo.getUrl(getActivity(), url, args);

		wv.loadUrl(final_url);

		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTid() {
				return TaobaoStartActivity.this.tid;
			}

			@JavascriptInterface
			public String getTask() {
				return TaobaoStartActivity.this.task.toString();
			}

			@JavascriptInterface
			public void toTaobao() {
				TaobaoStartActivity.this.ui = 2;
				TaobaoStartActivity.this.open();
			}

            @JavascriptInterface
            public void dropTask() {
                TaobaoStartActivity.this.giveupTask(TaobaoStartActivity.this.api("/v4/taobao/drop_task"));
            }
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only toTaobao sets 2, and resetting to 1 keeps later resumes from opening the submit
		// screen again.
		if (ui == 2) {
			go(task, TaobaoSubmitActivity.class);
			ui = 1;
		}
	}

}
