/*
 * Shows the submit page for a task. It has the same task loading and first-step image recognizer
 * as ShotStart. It writes "2" to the refresh flag so ShotIndex reloads when resumed. The page
 * calls uploadImg(key), which records the key and opens the photo picker. The picker's outcome
 * reaches uploadUtil through the two overrides at the end, and postFile uploads the file. On
 * success, the page's showImg receives the key, the display URL and the raw URL.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.avigraph.web.qrcode.ContentAccept;
import com.avigraph.web.qrcode.WQRecognizer;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class ShotSubmit extends Shot {
	private WebView wv;
	/**
	 * Holds the key from the most recent uploadImg call. It is read when an upload result arrives,
	 * not when the upload starts.
	 */
	private String upload_cur_key;
    private UploadUtil uploadUtil = new UploadUtil() {
		@Override
		public void postFile(File file) {
			new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
				// evaluateJavascript exists only from API 19, hence the KITKAT requirement.
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				@Override
				protected void after(String url) {
					if (AppUtil.isBlank(url)) {
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						// The display URL from getImgUrl and the raw upload URL are both passed,
						// so the page can show one and keep the other.
						String imgUrl = AppUtil.getImgUrl(url);
						// The key is read here at completion time, and the callback ignores
						// whatever the script returns.
						ShotSubmit.this.wv.evaluateJavascript("showImg('"+ ShotSubmit.this.upload_cur_key +"', '"+ imgUrl +"', '"+ url +"')", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {

							}
						});
					}
				}
			}.go(100L);
		}
	};



	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.shot_submit);

		// Must fill task and tid before the recognizer setup and the bridge methods use them.
		initTask();


		// The flag value "2" is what ShotIndex.onResume checks before reloading its page.
		SPUtil.setShotRefresh(this, "2");//刷新首页统计

		wv = this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);
		String url = "https://h5.app.example/topspeed/html/shot/shot_submit.html";
		url = LoginInfo.getUrl(getActivity(), url, "ts="+ System.currentTimeMillis());

		if (task != null) {
			int platform = task.optInt("platform", 1);
			String imgUrl = "";
			try {
				// A missing or empty "steps" array leaves imgUrl empty, so accept() rejects every
				// URL.
				imgUrl = task.getJSONArray("steps").getJSONObject(0).optString("img", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String acceptImgUrl = imgUrl;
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
				return ShotSubmit.this.task.toString();
			}
			@JavascriptInterface
			public String getTid() {
				return ShotSubmit.this.tid;
			}

			@JavascriptInterface
			public void toIndex() {
				// Unlike ShotStart.toIndex, this goes through Shot.toIndex, which redirects to
				// ShotIndex.
				ShotSubmit.this.toIndex();//返回首页
			}

			@JavascriptInterface
			public void uploadImg(String key) {
				ShotSubmit.this.upload_cur_key = key;
				// Opens the picker for the key just recorded. Permission and activity results come
				// back through the overrides below, which pass them to uploadUtil.
				ShotSubmit.this.uploadUtil.openPhoto(ShotSubmit.this.getActivity());
			}
		}, "register_js");
    }

	/**
	 * Passes the result to uploadUtil before super, so a granted permission can continue the
	 * pending pick.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uploadUtil.onActivityResult(this, requestCode, resultCode, data);
	}
	
}
