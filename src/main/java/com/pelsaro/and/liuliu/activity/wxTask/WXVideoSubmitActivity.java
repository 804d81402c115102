/*
 * Collects a proof image for a WeChat video task. The web page reads the task through the bridge
 * and calls uploadImg with a key, UploadUtil picks a photo, and postFile uploads it on an
 * UploadThread. On success the returned value is stored in upload_img1 and passed, with its
 * display URL, to the page's showImg function on the UI thread. Permission and activity results
 * are forwarded to UploadUtil so that its photo picking can complete. When the delete-photo
 * setting is 1, the uploaded image is then removed from the media store or the file system.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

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

import org.json.JSONObject;

import java.io.File;

public class WXVideoSubmitActivity extends WXVideo {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxvideo_finish);
        initTask();

        wv = findViewById(R.id.wxvideo_submit_web);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/topspeed/html/wxtask/wxvideo_submit.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return WXVideoSubmitActivity.this.tid;
            }

            @JavascriptInterface
            public String getTask() {
                return WXVideoSubmitActivity.this.task.toString();
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // The key is remembered so the upload callback can tell showImg which page slot
                // the image belongs to; a second call before the upload ends overwrites it.
                upload_cur_key = key;
                uu.openPhoto(WXVideoSubmitActivity.this.getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                WXVideoSubmitActivity.this.toIndex();
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While no upload has succeeded, upload_img1 stays blank, so each resume sets the key to
        // img1 and calls showPreChooseImg again.
        if (AppUtil.isBlank(upload_img1)) {
            upload_cur_key = "img1";
            showPreChooseImg(uu);
        }
    }

    /**
     * Key of the page slot being filled; written by uploadImg and onResume, and read when an
     * upload finishes.
     */
    private String upload_cur_key;
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File imgFile) {
            new UploadThread(imgFile, "https://img2.taskapp.example/upload/vote", "userfile", WXVideoSubmitActivity.this.getApplicationContext()) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                protected void after(String result) {
                    // A blank result counts as a failure: the user sees a toast, and upload_img1
                    // keeps its previous value.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(WXVideoSubmitActivity.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        WXVideoSubmitActivity.this.upload_img1 = result;
                        String img_url = AppUtil.getImgUrl(result);

                        // WebView methods must be called on the UI thread, so the script call is
                        // posted there.
                        WXVideoSubmitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // values are passed as quoted JS string literals
                                WXVideoSubmitActivity.this.wv.evaluateJavascript("showImg(" + JSONObject.quote(upload_cur_key) + ", " + JSONObject.quote(img_url) + ", " + JSONObject.quote(result) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                    }
                    // Runs only after a successful upload, and only when the delete-photo setting
                    // equals 1.
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(WXVideoSubmitActivity.this.getActivity()) == 1) {
                        // Looks up the image's media store row by matching its file path against
                        // the DATA column, asking only for the _ID.
                        Cursor cursor = MediaStore.Images.Media.query(WXVideoSubmitActivity.this.getActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{imgFile.getPath()}, null);
                        // If a row matches, deleting through its content URI removes the media
                        // entry; if none does, the file and the saved submit image path are
                        // deleted directly.
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            WXVideoSubmitActivity.this.getActivity().getContentResolver().delete(contentUri, null, null);
                        } else {
                            // 如果返回cursor为0，表明该照片不存在系统的媒体库中（可能是拍照后没有向媒体库插入该照片），
                            // 或者是插入后，媒体库中该照片被删除了，同时，该照片存在于文件系统中
                            (new File(imgFile.getPath())).delete();
                            (new File(SPUtil.getSubmitImagPath(WXVideoSubmitActivity.this.getActivity()))).delete();
                        }
                        // The cursor is closed after either branch, once the lookup is done.
                        if (cursor != null) cursor.close();
                    }
                }
            }.go(100);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // UploadUtil receives the permission result before the base class handles it.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the photo picker's result to UploadUtil.
        uu.onActivityResult(this, requestCode, resultCode, data);
    }
}
