/*
 * Collects the proof image for a task. The page asks for a photo by key, the chosen file is
 * uploaded, and the page gets the result through showImg. The result is kept in upload_img1, and
 * while it is blank every resume shows the pre-choose prompt for key img1. A stored setting
 * decides whether the local photo is deleted after a successful upload.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import org.json.JSONObject;

import java.io.File;

public class TaobaoSubmitActivity extends Taobao {

	/**
	 * One UploadUtil instance opens the picker and also receives the permission and activity
	 * results.
	 */
	private UploadUtil uu = new UploadUtil() {
		@Override
		public void postFile(File file) {
			// Sends the file on an UploadThread under the form field userfile, and after handles
			// the result string it yields.
			new UploadThread(file, "https://img2.reading-app.example/upload/vote", "userfile", TaobaoSubmitActivity.this.getApplicationContext()) {

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				protected void after(final String result) {
					// A blank result counts as a failure: the user is asked to upload again and
					// upload_img1 stays unset.
					if (AppUtil.isBlank(result)) {
						Toast.makeText(TaobaoSubmitActivity.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					}
					else {
						// Storing the result stops onResume from showing the pre-choose prompt
						// again.
						TaobaoSubmitActivity.this.upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
						// The WebView has to be driven from the UI thread, while after may run on
						// the upload thread.
						TaobaoSubmitActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// arguments are quoted as JS string literals
								TaobaoSubmitActivity.this.wv.evaluateJavascript("showImg(" + JSONObject.quote(TaobaoSubmitActivity.this.upload_cur_key) + ", " + JSONObject.quote(url) + ", " + JSONObject.quote(result) + ")", new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String s) {}
								});
							}
						});
					}

                    // Runs only after a successful upload, whenever the delete-photo setting is 1.
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(TaobaoSubmitActivity.this.getActivity()) == 1) {
                        // Finds the media row whose file path matches the uploaded file, so the
                        // image is removed through the content provider.
                        Cursor cursor = MediaStore.Images.Media.query(
                                TaobaoSubmitActivity.this.getActivity().getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=?",
                                new String[]{file.getPath()}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            TaobaoSubmitActivity.this.getActivity().getContentResolver().delete(deleteUri, null, null);
                        }
                        else {
                            // With no matching row, both the file and the path saved as the submit
                            // image are deleted straight from storage.
                            new File(file.getPath()).delete();
                            new File(SPUtil.getSubmitImagPath(TaobaoSubmitActivity.this.getActivity())).delete();
                        }
                        if (cursor != null) cursor.close();
                    }
				}
			}.go(100L);
		}
	};

	private WebView wv;
	/**
	 * Key of the image slot being filled, set by uploadImg or onResume and passed back to the page
	 * in showImg.
	 */
	private String upload_cur_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_submit);

        initTask();

		wv = findViewById(R.id.taobao_submit_webview);

		AppUtil.setWebview(wv);

		String url = "https://h5.reading-app.example/topspeed/html/taobao/taobao_submit.html";
		String args = "ts=" + System.currentTimeMillis();
		String final_url = LoginInfo.getUrl(getActivity(), url, args);

		wv.loadUrl(final_url);

		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTid() {
				return TaobaoSubmitActivity.this.tid;
			}

			@JavascriptInterface
			public String getTask() {
				return TaobaoSubmitActivity.this.task.toString();
			}

			@JavascriptInterface
			public void uploadImg(String key) {
				// The key is stored before the picker opens, because the upload callback later
				// reads it to tell showImg which slot to fill.
				TaobaoSubmitActivity.this.upload_cur_key = key;
				TaobaoSubmitActivity.this.uu.openPhoto(TaobaoSubmitActivity.this.getActivity());
			}

			@JavascriptInterface
			public void toIndex() {
				TaobaoSubmitActivity.this.toIndex();
			}
		}, "register_js");
	}

	@Override
    protected void onResume() {
        super.onResume();
		// While no image has been uploaded, each resume offers the pre-choose prompt for slot
		// img1.
		if (AppUtil.isBlank(upload_img1)) {
			upload_cur_key = "img1";
			showPreChooseImg(uu);
		}
    }

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		@NonNull String[] permissions,
		@NonNull int[] grantResults
	) {
		// Permission results reach uu before the base class handles them.
		uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the base class, uu gets every result, whatever its request code.
		uu.onActivityResult(this, requestCode, resultCode, data);
	}

}
