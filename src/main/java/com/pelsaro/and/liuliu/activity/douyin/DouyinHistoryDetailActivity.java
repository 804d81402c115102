/*
 * Hosts the web version of a history entry and gives it a native bridge named register_js, which
 * can read the entry's tid, open a link by scheme and upload an image. uploadImg stores the page's
 * key in upload_cur_key and opens the picker. When the upload finishes, the reply goes back to the
 * page through a call to showImg with that key, the image URL and the raw reply. After a good
 * upload, the source photo may also be removed from the device, depending on a saved setting.
 * Permission and activity results are forwarded so the picker flow can complete.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

import androidx.annotation.RequiresApi;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class DouyinHistoryDetailActivity extends Douyin {
    private WebView wv;
    private String tid;
    /**
     * This is the key of the image slot the page asked to fill. The JS bridge and the upload
     * callback share it, so the callback uses whichever key uploadImg set last.
     */
    private String upload_cur_key;
    private UploadUtil photoUploader = new UploadUtil() {
        @Override
        public void postFile(final File file) {
            new UploadThread(file, "https://img2.app-host.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(final String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply is stored in upload_img1, and AppUtil.getImgUrl also turns it
                        // into a displayable URL for the page.
                        upload_img1 = result;

                        final String url = AppUtil.getImgUrl(result);
                        // evaluateJavascript is a WebView call and has to run on the UI thread, so
                        // it is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                // 参数以 JS 字符串字面量传入，避免注入
                                String js = "showImg(" + JSONObject.quote(upload_cur_key) + ", "
                                        + JSONObject.quote(url) + ", " + JSONObject.quote(result) + ")";
                                // The value returned by showImg is not used; the empty callback
                                // only satisfies evaluateJavascript.
                                wv.evaluateJavascript(js, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {}
                                });
                            }
                        });
                    }

                    // Cleanup runs after every successful upload whenever the delete-photo
                    // setting equals 1.
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        // 根据该图片对应的ID来删除
                        Cursor cursor = MediaStore.Images.Media.query(getActivity().getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{file.getPath()}, null);

                        // A path found in MediaStore is removed through its content URI built from
                        // _ID; for example, a row with _ID 42 becomes EXTERNAL_CONTENT_URI with
                        // /42 appended.
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(0);//获取图片id;

                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {
                            //if file not in content provider
                            new File(file.getPath()).delete();
                            // Only in this branch is the path saved by SPUtil.getSubmitImagPath
                            // deleted as well; File.delete returns false instead of throwing when
                            // nothing is there.
                            new File(SPUtil.getSubmitImagPath(getActivity())).delete();
                        }
                        // The cursor is closed after either branch so the query does not stay
                        // open.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_history_detail);
        wv = findViewById(R.id.wv);
        tid = getIntent().getStringExtra("tid");
        AppUtil.setWebview(wv);
        String url = "https://h5.app-host.example/topspeed/html/douyin/douyin_history_detail.html";
        // A ts parameter holding the current time in milliseconds gives each load a distinct URL
        // before it goes through LoginInfo.getUrl.
        url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        // The page can call the @JavascriptInterface methods on the global register_js object, and
        // Android runs them on a background thread rather than the UI thread.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public String getTid() {
                return DouyinHistoryDetailActivity.this.tid;
            }

            @JavascriptInterface
            public void toDouyin(String url) {
                AppUtil.openAppByScheme(DouyinHistoryDetailActivity.this.getActivity(), url);
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // The key has to be stored before openPhoto, because the upload callback reads it
                // later to tell the page which slot to fill.
                upload_cur_key = key;
                photoUploader.openPhoto(DouyinHistoryDetailActivity.this.getActivity());
            }
        }, "register_js");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoUploader.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image results flow back into photoUploader here, the counterpart of openPhoto.
        photoUploader.onActivityResult(this, requestCode, resultCode, data);
    }
}
