/*
 * Collects up to two screenshots for a task, uploads each one, then submits the task with the
 * returned image strings. btn1 and btn2 set upload_cur and open the picker through uu. The pick
 * result comes back through onActivityResult to uu, which calls postFile. postFile uploads on an
 * UploadThread and stores a non-blank reply in upload_img1 or upload_img2. submitTask checks those
 * fields against need_upload_img_count and chooses the finish route from local_task_type.
 */
package com.pelsaro.and.liuliu.activity.book;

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

public class BookSubmit extends Book {

    /**
     * Uploads a picked image. A non-blank reply is stored in the slot that upload_cur named when
     * the image was picked.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File f) {
            // The slot is captured now because upload_cur may change when the other button is
            // tapped while this upload is still running.
            final int slot = upload_cur;
            new UploadThread(
                    f,
                    "https://img2.taskapp.example/upload/vote",
                    "userfile",
                    getApplicationContext()
            ) {
                @Override
                protected void after(String ret) {
                    if (AppUtil.isBlank(ret)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // A slot other than 1 or 2 leaves both fields unchanged, and the reply is
                        // dropped.
                        if (slot == 1) {
                            upload_img1 = ret;
                            showUploadImg();
                        }
                        if (slot == 2) {
                            upload_img2 = ret;
                            showUploadImg();
                        }
                    }
                }
            }.go(100L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_submit);

        this.initTask();

        // The second image area is shown only for a count above 1; otherwise only btn1's slot
        // appears.
        if (need_upload_img_count > 1)
            findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_cur = 1;
                uu.openPhoto(getActivity());
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_cur = 2;
                uu.openPhoto(getActivity());
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookSubmit.this.submitTask();
            }
        });

        this.showPreChooseImg(uu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to uu first, because its openPhoto flow waits on them.
        this.uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwards the picker result to uu, which is what leads to postFile.
        this.uu.onActivityResult(this, requestCode, resultCode, data);
    }

    private void submitTask() {
        // Both fields blank blocks submission. With a count of 2, either field blank also blocks
        // it.
        if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
            Alert.alert(getActivity(), "请上传截图，再提交任务");
        } else if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
            Alert.alert(getActivity(), "需上传两张截图");
        } else {
            String imgs = upload_img1;
            // For any count other than 2, only upload_img1 is sent. With a count of 2 and replies
            // "a" and "b", imgs becomes "a,b".
            if (need_upload_img_count == 2)
                imgs = upload_img1 + "," + upload_img2;
            int local_task_type;
            try {
                local_task_type = task.getInt("local_task_type");
            } catch (Exception e) {
                e.printStackTrace();
                // A missing local_task_type falls back to 1, which selects finish_task.
                local_task_type = 1;
            }
            // Mapping: 1 uses finish_task, 2 uses finish_xhs_exam, and any other value, such as 3,
            // keeps finish_att_exam.
            String route = "/v4/xiaohongshu/finish_att_exam";
            if (local_task_type == 1) route = "/v4/xiaohongshu/finish_task";
            if (local_task_type == 2) route = "/v4/xiaohongshu/finish_xhs_exam";

            // The query is put together by plain concatenation. For example, tid 7 with imgs "a,b"
            // gives "tid=7&imgs=a,b".
            this.submitTask(LoginInfo.getUrl(getActivity(), this.api(route), "tid=" + tid + "&imgs=" + imgs));
        }
    }

}
