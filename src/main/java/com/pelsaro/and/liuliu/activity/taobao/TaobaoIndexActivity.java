/*
 * Entry screen for Taobao tasks: it logs a visit and loads the index page with login data
 * appended. When the intent asks, it first fills the WebView with ads. The page starts a task
 * through startTask, which goes on to the start screen, or it opens the history list. Each resume
 * checks that Taobao is installed, and either offers its download page or closes the screen, or
 * else reloads the page.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import org.json.JSONObject;

public class TaobaoIndexActivity extends Taobao {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_index);

		StatisticsUtil.access(getActivity(), 17);

		wv = findViewById(R.id.wv);

		AppUtil.setWebview(wv);

		String url = "https://h5.reading-app.example/topspeed/html/taobao/taobao_index.html";
		String args = "ts=" + System.currentTimeMillis();
		url = LoginInfo.getUrl(this, url, args);

		Intent intent = getIntent();

		// Ads are inflated only when the caller set openAdvert to true, and a missing extra counts
		// as false.
		if (intent.getBooleanExtra("openAdvert", false)) {
			// This client loads links to the app's own pages in the same WebView and opens others,
			// such as those in the ad content, in the browser, away from the page's bridge.
			new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("read"), new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true stops the WebView from loading the URL by itself, so this
						// method picks the target every time.
						if (url.startsWith("https://h5.reading-app.example/")) view.loadUrl(url);
						else AppUtil.openUrl(getActivity(), url);
						return true;
					}
				}, null);
		}

		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void startTask(String taskJsonStr) {
				// A string that is not valid JSON is only logged, and the screen stays where it
				// is.
				try {
					JSONObject taskJsonObj = new JSONObject(taskJsonStr);
					TaobaoIndexActivity.this.go(taskJsonObj, TaobaoStartActivity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void toHistory() {
				Intent history = new Intent(TaobaoIndexActivity.this.getActivity(), TaobaoHistoryListActivity.class);
				TaobaoIndexActivity.this.startActivity(history);
			}
		}, "register_js");
	}

	@Override
    protected void onResume() {
        super.onResume();
		// Runs on every resume, including the first one right after onCreate, so when Taobao is
		// present the page reloads just after its first load.
		if (!AppUtil.isAppInstalled(getActivity(), "com.taobao.taobao")) {
			Alert.confirm(
				getActivity(), 
				"您还没有安装“掏宝”，请先安装！", 
				new Runnable() {
					@Override
					public void run() {
						String url = "https://h5.m.taobao.com/bcec/downloadTaobao.html";
						AppUtil.openUrl(TaobaoIndexActivity.this.getActivity(), url);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						TaobaoIndexActivity.this.finish();
					}
				}
			);
		}
		else {
			wv.reload();
		}
    }
}
