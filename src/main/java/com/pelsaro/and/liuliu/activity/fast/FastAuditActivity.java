/*
 * Web version of the qualification screen. It loads an H5 page with login parameters added by
 * LoginInfo, and exposes register_js so the page can ask for an image upload or for the index
 * screen. An upload starts in uploadImg, which remembers the page's key. It then passes through uu
 * and postFile, and ends by calling the page's showImg with that key, the resolved image URL and
 * the raw upload reply.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class FastAuditActivity extends Fast {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_audit);

        wv = findViewById(R.id.fast_audit_webview);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.reader.example/topspeed/html/fast/fast_audit.html", null);
        wv.loadUrl(url);

        // Methods marked JavascriptInterface can be called from the page as register_js members.
        // The WebView calls them on a background thread, not the main thread.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void uploadImg(String key) {
                // Only the most recent key is kept, and the upload callback reads it when the
                // upload finishes, not when it started.
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                FastAuditActivity.this.toIndex();
            }
        }, "register_js");
    }

    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.reader.example/upload/vote", "userfile", getApplicationContext()) {
                // evaluateJavascript exists from API 19 onward, hence the KITKAT requirement on
                // this callback.
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                protected void after(String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        String url = AppUtil.getImgUrl(result);
                        // Both the resolved URL and the raw reply go to the page's showImg as
                        // quoted string arguments. The returned value is ignored.
                        wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                }
            }.go(100);
        }
    };

    /**
     * Set by uploadImg from the page and read in the upload callback. It is null until the page
     * first asks for an upload.
     */
    private String upload_cur_key;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded first, so uu can continue the pick once the permission it requested is
        // answered.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so uu receives the picker result started from uploadImg.
        uu.onActivityResult(this, requestCode, resultCode, data);
    }

}
