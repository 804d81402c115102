/*
 * Shows the start page for one task. initTask supplies task and tid. When a task exists, a
 * WQRecognizer is attached to the WebView that accepts only a URL equal to the first step's "img".
 * The bridge gives the page the task JSON and tid. It also lets the page close this screen, or
 * move on to ShotSubmit and close this one.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.avigraph.web.qrcode.ContentAccept;
import com.avigraph.web.qrcode.WQRecognizer;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;

public class ShotStart extends Shot {

	private WebView wv;
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shot_start);

		// Must run before task is read below and before the page can call getTask or getTid.
		initTask();

		wv = this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);


		SPUtil.setShotRefresh(this, "1");

		String url = "https://h5.app.example/topspeed/html/shot/shot_start.html";
		url = LoginInfo.getUrl(getActivity(), url, "ts="+ System.currentTimeMillis());


		if (task != null) {
			// A missing "platform" field falls back to 1.
			int platform = task.optInt("platform", 1);
			String imgUrl = "";
			try {
				// A missing "steps" array or an empty one throws, and the error is caught. imgUrl
				// then stays empty, and accept() rejects every URL.
				imgUrl = task.getJSONArray("steps").getJSONObject(0).optString("img", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An effectively final copy is needed because the anonymous ContentAccept captures it.
			String acceptImgUrl = imgUrl;
			// The recognizer is attached before loadUrl, so it is in place when the page loads.
			new WQRecognizer(this, platform)
					.inject(wv, new ContentAccept() {
						@Override
						public boolean accept(String url) {
							return !TextUtils.isEmpty(acceptImgUrl) && TextUtils.equals(acceptImgUrl, url);
						}
					});
		}

		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTask() {
				return ShotStart.this.task.toString();
			}
			@JavascriptInterface
			public String getTid() {
				return ShotStart.this.tid;
			}

			@JavascriptInterface
			public void toIndex() {
				// This only finishes the screen, returning to whichever screen lies beneath. It
				// does not call Shot.toIndex.
				finish();//返回首页
			}

			@JavascriptInterface
			public void toSubmit(String task_str) {
				try {
					JSONObject task = new JSONObject(task_str);
					ShotStart.this.go(task, ShotSubmit.class);
					// Finishing here means Back from the submit screen skips this start page.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "register_js");
	}
	
}
