/*
 * Hosts the audit web page and feeds it photos the user uploads. The page calls uploadImg with a
 * key, which is stored in upload_cur_key, and the photo picker opens through uploadUtil. The
 * permission and activity-result callbacks below are forwarded to uploadUtil. Once the chosen file
 * is posted, the returned value is turned into an image URL and handed back to the page's showImg
 * together with the stored key. On creation, an alert sends the user to HuoshanAuditTeach.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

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
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class HuoshanAudit extends Huoshan {

    /**
     * Overrides postFile to send the picked file through UploadThread under the form field
     * userfile; the outcome arrives in after.
     */
    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.taskapp.example/upload_profile.php", "userfile", HuoshanAudit.this.getApplicationContext()) {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                protected void after(String upload_img) {
                    // A blank result counts as a failed upload: the user is asked to retry and the
                    // page is left unchanged.
                    if (AppUtil.isBlank(upload_img)) { // 若图片上传失败
                        Toast.makeText(HuoshanAudit.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else { // 若图片上传成功
                        String img_url = AppUtil.getImgUrl(upload_img);
                        // Passes three quoted arguments: the key saved when the page asked for the
                        // upload, the displayable URL, and the raw value the upload returned.
                        wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + img_url + "', '" + upload_img + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                }
            }.go(100);
        }
    };

    /**
     * Holds one key at a time. The latest uploadImg call decides which slot showImg fills when a
     * result comes back.
     */
    private String upload_cur_key;

    private WebView wv;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_audit);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The ts parameter carries the current time in milliseconds, which gives each load a
        // distinct URL.
        String url = LoginInfo.getUrl(getActivity(),"https://h5.taskapp.example/topspeed/html/huoshan/huoshan_audit.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        // Exposed to page script as register_js. It adds toIndex and uploadImg to what RegisterJs
        // offers.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toIndex() {
                HuoshanAudit.this.toIndex();
            }
            @JavascriptInterface
            public void uploadImg(String key) {
                upload_cur_key = key;
                uploadUtil.openPhoto(HuoshanAudit.this.getActivity());
            }
        }, "register_js");

        Alert.alert(getActivity(), "请先阅读资质验证教程（需阅读10秒以上）", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), HuoshanAuditTeach.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uploadUtil sees the permission result before the superclass does.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        uploadUtil.onActivityResult(this, requestCode, resultCode, intent);
    }

}
