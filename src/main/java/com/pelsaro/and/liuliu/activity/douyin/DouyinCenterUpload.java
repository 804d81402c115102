/*
 * Lets the user pick a screenshot, upload it to the image host, and then submit the returned image
 * reference to the user-update endpoint. The anonymous UploadUtil handles the picking, and its
 * postFile runs an UploadThread. That thread's after callback stores the reply in the inherited
 * upload_img1 field and redraws it through showUploadImg. submitTask reads the same field, so a
 * picture has to be uploaded before a submit can succeed. Permission and activity results are
 * forwarded to the uploader, and both the Back key and the up arrow redirect to MainActivity.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class DouyinCenterUpload extends Douyin {
    /**
     * The uploader belongs to this activity: openPhoto starts a pick, and the results come back
     * through onRequestPermissionsResult and onActivityResult below, which hand them to this
     * instance.
     */
    private UploadUtil photoUploader = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.app-host.example/upload_profile.php", "userfile", getApplicationContext()) {
                @Override
                protected void after(String data) {
                    // A blank reply counts as a failed upload and leaves upload_img1 unchanged, so
                    // an earlier good upload still satisfies submitTask.
                    if (AppUtil.isBlank(data)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        upload_img1 = data;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_center_upload);

        ImageView userExample = findViewById(R.id.user_example);
        Button btn1 = findViewById(R.id.btn1);
        Button dStartBtn1 = findViewById(R.id.d_start_btn1);

        Button btn3 = findViewById(R.id.d_start_btn3);

        // The sample picture is decoded from the drawable and shown as a bitmap; tapping it opens
        // the same drawable full-screen through ShowLocalImg.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_douyin);
        userExample.setImageBitmap(bitmap);

        userExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLocalImg.go(getActivity(), R.drawable.user_douyin, false);
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoUploader.openPhoto(getActivity());
            }
        });
        dStartBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTask();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Douyin.open(getActivity());
            }
        });

        findViewById(R.id.to_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNetImg.go(getActivity(), "http://cdnimg2.app-host.example/apk66/guide_douyin.png", false);
            }
        });

        // The configured notice under key "013" is shown each time the screen is created, with a
        // single acknowledge button.
        Alert.alert(getActivity(), Cfg.dy("013"), null, new Alert.AlertOptions().setYesTips("我知道了"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding the uploader never receives the outcome of a permission request
        // made during picking.
        photoUploader.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image comes back here and is passed to photoUploader, the counterpart of
        // openPhoto.
        photoUploader.onActivityResult(this, requestCode, resultCode, data);
    }

    private void submitTask() {
        // Blocks submission until an upload has stored a non-blank reference in upload_img1.
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
        } else {
            // The image reference is sent as the imgs parameter and combined with the api()
            // endpoint by LoginInfo.getUrl before HttpTool.get sends it.
            String postData = "imgs=" + upload_img1;
            String currentUrl = LoginInfo.getUrl(getActivity(), api("/v4/user/update_douyin"), postData);

            HttpTool.get(getActivity(), currentUrl, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject dataJson) {
                    // In if100000 the screen confirms with a centered long toast and then
                    // finishes.
                    Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }

                @Override
                public void ifelse(JSONObject dataJson) {
                    // The error text falls back to the whole JSON object when there is no msg, so
                    // a reply without msg appears as raw JSON after the failure prefix.
                    String msg = null;
                    try {
                        msg = dataJson.optString("msg", null);
                        if (msg == null) {
                            msg = dataJson + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Alert.alert(getActivity(), "提交失败：" + msg);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // 跳转到主页面
        AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onSupportNavigateUp, so it also opens MainActivity and returns true,
        // which consumes the key in place of the default finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
