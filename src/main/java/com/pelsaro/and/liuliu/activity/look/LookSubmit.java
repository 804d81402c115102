/*
 * Collects the screenshot and submits the task. btn1 opens the photo picker through UploadUtil,
 * which receives the permission and activity results forwarded from this screen. The chosen file
 * is posted by an UploadThread, and a non-blank response is stored in upload_img1 and shown. btn
 * sends tid and upload_img1 to the finish endpoint, and refuses while no image has been uploaded.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class LookSubmit extends Look {

    /**
     * postFile uploads the chosen file under the form field "userfile" and handles the response in
     * after.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File uploadFile) {
            new UploadThread(uploadFile,
                    "https://img2.upload.example/upload/vote",
                    "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    // A blank response counts as failure. upload_img1 keeps its earlier value in
                    // that case, so a previous successful upload can still be submitted.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        upload_img1 = result;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_submit);
        initTask();

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uu.openPhoto(getActivity());
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both callbacks are forwarded so UploadUtil can continue its picker flow after a
        // permission prompt or after the picker returns.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uu.onActivityResult(this, requestCode, resultCode, data);
    }

    private void submitTask() {
        // Without an uploaded image URL, no request is sent and an alert asks for the screenshot.
        if (!AppUtil.isBlank(upload_img1)) {
            String url = api("/v4/look/finish_look_task");

            // imgs carries the single uploaded image result returned by the upload.
            String params = "tid="+tid
                    +"&imgs="+upload_img1;

            url = LoginInfo.getUrl(getActivity(), url, params);

            // The request is handed to the inherited submitTask overload that takes the finished
            // URL.
            submitTask(url);
        } else {
            Alert.alert(getActivity(), "请上传截图，再提交");
        }
    }
}
