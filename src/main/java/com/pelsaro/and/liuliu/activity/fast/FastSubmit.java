/*
 * Lets the user pick one or two screenshots, uploads each one to an image server, and submits the
 * returned identifiers to finish the current task. Buttons btn1 and btn2 record in upload_cur
 * which slot the next photo fills and then open the picker through uploadUtil. This activity
 * forwards permission and activity results to uploadUtil, which then calls postFile with the
 * chosen file. The upload's after() callback stores the server result in upload_img1 or
 * upload_img2, and submitTask checks both before building the request URL.
 */
package com.pelsaro.and.liuliu.activity.fast;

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

public class FastSubmit extends Fast {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fast_submit);
    initTask();

    // The second image area is shown only when the task needs more than one image; by then
    // onCreate has already called initTask.
    if(need_upload_img_count > 1){
      findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
    }

    findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The slot is read again in postFile, so it must be set before the picker opens.
        upload_cur = 1;
        uploadUtil.openPhoto(getActivity());
      }
    });
    findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        upload_cur = 2;
        uploadUtil.openPhoto(getActivity());
      }
    });
    findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submitTask();
      }
    });

    showPreChooseImg(uploadUtil);
  }

  private void submitTask(){
    // Checks run in order: with no image at all the user is told to upload one, and with two
    // required both slots must be filled.
    if(AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
      Alert.alert(getActivity(), "请上传截图，再提交");
    }else if(need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))){
      Alert.alert(getActivity(), "需上传两张截图");
    }else {
      // With two images, "a" and "b" are joined into "a,b"; with one, only upload_img1 is sent.
      String upload_img = upload_img1;
      if (need_upload_img_count == 2) {
        upload_img += "," + upload_img2;
      }
      // Defaults to 1 if the task lacks the key or it cannot be read as an int, so the normal task
      // endpoint is used.
      int local_task_type = 1;
      try {
        local_task_type = task.getInt("local_task_type");
      } catch (Exception e) {
        e.printStackTrace();
      }
      // A local_task_type of 1 selects finish_kuaishou_task, and any other value selects
      // finish_kuaishou_exam.
      String uri = "/v4/kuaishou/finish_kuaishou_task";
      if (local_task_type != 1) {
        uri = "/v4/kuaishou/finish_kuaishou_exam";
      }
      // For example, tid 42 with images "a,b" gives "tid=42&imgs=a,b".
      String param = "tid=" + tid + "&imgs=" + upload_img;
      String url = LoginInfo.getUrl(getActivity(), api(uri), param);
      submitTask(url);
    }
  }

  private UploadUtil uploadUtil = new UploadUtil(){
    @Override
    public void postFile(File file) {
      // The slot is captured when the upload starts, so tapping the other button before it
      // finishes does not send this result to the wrong slot.
      final int slot = upload_cur;
      new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
        @Override
        protected void after(String result) {
          // A blank result counts as a failed upload, and the slot keeps its earlier value.
          if(AppUtil.isBlank(result)){
            Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
          }else {
            if(slot == 1) {
              upload_img1 = result;
              showUploadImg();
            }
            if(slot == 2) {
              upload_img2 = result;
              showUploadImg();
            }
          }
        }
      }.go(100);
    }
  };

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] perm, int[] granted) {
    // uploadUtil sees the permission result before the base class handles it.
    uploadUtil.onRequestPermissionsResult(this, requestCode, perm, granted);
    super.onRequestPermissionsResult(requestCode, perm, granted);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    uploadUtil.onActivityResult(this, requestCode, resultCode, data);
  }
}
