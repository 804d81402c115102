/*
 * Shows a task history detail page whose script can open an app by scheme, read the tid from the
 * intent, and request a photo upload. An upload request stores its key and opens the picker
 * through uploadUtil, which receives the permission and activity-result callbacks forwarded below.
 * After the file is posted, a non-blank result is kept and shown in the page through showImg. When
 * the SPUtil delete-photo setting is 1, the local photo is also removed.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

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

public class HuoshanHistoryDetailActivity extends Huoshan {

    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(final File file) {
            // 上传图片到服务器
            new UploadThread(file, "https://img2.taskapp.example/upload/vote", "userfile", HuoshanHistoryDetailActivity.this.getApplicationContext()) {
                // 图片上传完成后的操作。
                @Override
                protected void after(final String upload_img) {
                    // A blank result means the upload failed: a toast asks for a retry, and the
                    // deletion block below is skipped as well.
                    if (AppUtil.isBlank(upload_img)) { // 若图片上传失败
                        Toast.makeText(HuoshanHistoryDetailActivity.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else { // 若图片上传成功
                        // Keeps the value of the last successful upload in upload_img1.
                        upload_img1 = upload_img;
                        final String img_url = AppUtil.getImgUrl(upload_img);
                        // evaluateJavascript is posted to the UI thread because WebView calls must
                        // run there; the script's return value is ignored.
                        HuoshanHistoryDetailActivity.this.runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + img_url + "', '" + upload_img + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                    // Deletion runs only after a successful upload and only when the setting
                    // equals 1; any other value keeps the photo.
                    if (AppUtil.isNotBlank(upload_img) && SPUtil.getIsDeletePhoto(HuoshanHistoryDetailActivity.this.getActivity()) == 1) {
                        String[] proj = {MediaStore.Images.Media._ID};
                        // Looks up the media-store row whose DATA path equals the uploaded file's
                        // path, fetching only the _ID column.
                        Cursor cursor = MediaStore.Images.Media.query(HuoshanHistoryDetailActivity.this.getActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
                        // If the image is indexed, it is deleted through the content resolver with
                        // a URI built from its _ID. Otherwise, the picked file and the path SPUtil
                        // stored for the submit image are both deleted directly from the file
                        // system.
                        if (cursor != null && cursor.moveToFirst()){
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            long _id = cursor.getLong(columnIndex);
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
                            HuoshanHistoryDetailActivity.this.getActivity().getContentResolver().delete(uri, null, null);
                        } else {
                            // 删除图片文件
                            new File(file.getPath()).delete();
                            // 删除提交图片文件
                            new File(SPUtil.getSubmitImagPath(HuoshanHistoryDetailActivity.this.getActivity())).delete();
                        }
                        // Closed whether or not moveToFirst found a row.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }.go(100);
        }
    };

    private WebView wv;

    private String upload_cur_key;

    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_history_detail);

        wv = findViewById(R.id.wv);
        // getStringExtra returns null when tid is absent, and getTid would then hand the page
        // null.
        tid = getIntent().getStringExtra("tid");

        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/topspeed/html/huoshan/huoshan_history_detail.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv)
        {
            @JavascriptInterface
            public void toDouyin(String key) {
                AppUtil.openAppByScheme(HuoshanHistoryDetailActivity.this.getActivity(), key);
            }
            @JavascriptInterface
            public String getTid() {
                return tid;
            }
            @JavascriptInterface
            public void uploadImg(String key) {
                // The key is kept until the upload finishes and is then sent back with showImg; a
                // later call replaces it.
                upload_cur_key = key;
                uploadUtil.openPhoto(HuoshanHistoryDetailActivity.this.getActivity());
            }
        }, "register_js");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uploadUtil receives permission results before the superclass.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        uploadUtil.onActivityResult(this, requestCode, resultCode, intent);
    }

}
