/*
 * Hosts the audit page as HTML in a WebView and lets the page's script drive native actions
 * through a JavaScript interface named register_js. uploadImg(key) remembers which slot asked and
 * opens the photo picker, and toIndex leaves for the index screen. postFile uploads the picked
 * file. On success it calls the page's showImg function with the slot key, a display URL built
 * from the result, and the raw result. upload_cur_key is the shared state linking the script's
 * request to the later upload callback.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinAuditActivity extends Douyin {

    private WebView wv;
    /**
     * Set by the script's uploadImg call and read when the upload finishes; a second uploadImg
     * before the first upload returns overwrites it.
     */
    private String upload_cur_key;
    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(File file) {
            //上传图片
            new UploadThread(file, "https://img.app.example/upload_profile.php", "userfile", getApplicationContext()) {
                // evaluateJavascript needs API level 19 (KITKAT), hence the annotation.
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                protected void after(String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // getImgUrl derives the displayed URL from the upload result. Both values
                        // are passed to showImg together with the slot key.
                        String imgUrl = AppUtil.getImgUrl(result);
                        //回调js，展示图片
                        wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + imgUrl + "', '" + result + "')",
                                new ValueCallback<String>() {
                                    // Whatever showImg returns is ignored.
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_audit);

        wv = findViewById(R.id.douyin_audit_webview);
        AppUtil.setWebview(wv);


        //加载H5文件
        String url = LoginInfo.getUrl(this, "https://h5.app.example/topspeed/html/douyin/douyin_audit.html", null);
        wv.loadUrl(url);
        // Only methods marked @JavascriptInterface are callable from the page. The WebView calls
        // them on a background thread, not on the UI thread.
        wv.addJavascriptInterface(new RegisterJs(this, wv){
            @JavascriptInterface
            public void uploadImg(String key){
                // The key is stored before the picker opens so the upload callback knows which
                // slot to fill.
                upload_cur_key = key;
                uploadUtil.openPhoto(DouyinAuditActivity.this.getActivity());
            }
            @JavascriptInterface
            public void toIndex(){//返回首页
                // Qualified with the activity, because an unqualified toIndex() here would call
                // this interface method itself.
                DouyinAuditActivity.this.toIndex();
            }
        }, "register_js");


    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uploadUtil handles the permission result before the base class does.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class so uploadUtil can react to results of requests it
        // started.
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }
}
