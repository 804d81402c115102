/*
 * Lets the user attach one or two screenshots to a task and submit them. Each picker button stores
 * its slot number in upload_cur and opens the photo picker through uploadUtil. postFile uploads
 * the chosen file, and on success writes the returned URL into upload_img1 or upload_img2 and
 * refreshes the preview. submitTask checks those URLs against need_upload_img_count before
 * building the finish request. Permission and activity results go back into uploadUtil so the
 * picker flow can finish.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddSubmit extends Pdd {
	private UploadUtil uploadUtil = new UploadUtil() {
		@Override
		public void postFile(File file) {
			// Copy the slot when the upload is posted, because the result arrives later in
			// after(). A tap on the other button in the meantime changes upload_cur, but this
			// result still lands in the slot that was current when it was posted.
			final int slot = upload_cur;
			new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
				@Override
				protected void after(String url) {
					if (AppUtil.isBlank(url)) {
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						// Only slots 1 and 2 are handled. Any other slot value drops the URL.
						if(slot == 1){
							upload_img1 = url;
							showUploadImg();
						}
						if(slot == 2){
							upload_img2 = url;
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

		setContentView(R.layout.pdd_submit);

		initTask();

		// The second picker wrapper is shown only when the task asks for more than one image.
		if(need_upload_img_count > 1){
			findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload_cur = 1;
				uploadUtil.openPhoto(getActivity());
			}
		});

		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload_cur = 2;
				uploadUtil.openPhoto(getActivity());
			}
		});

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitTask();
			}
		});

		showPreChooseImg(uploadUtil);
	}

	/**
	 * Hands the result to uploadUtil first, so a granted permission can continue the pending photo
	 * pick.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uploadUtil.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Example: if need_upload_img_count is 2 and both URLs are "a" and "b", imgs becomes "a,b". If
	 * the count is 1, only upload_img1 is sent. If both URLs are blank, or the count is 2 and
	 * either one is blank, an alert is shown and nothing is sent.
	 */
	private void submitTask() {
		String img = "";
		if(AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
			Alert.alert(getActivity(), "请上传截图，再提交任务");
		}else if(need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
			Alert.alert(getActivity(), "需上传两张截图");
		}else{
			img += upload_img1;
			if(need_upload_img_count == 2){
				img += ","+ upload_img2;
			}
			// The tid and the comma-joined image list go as query parameters. The request is sent
			// by the overloaded submitTask(String).
			submitTask(LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/finish_task"), "tid="+tid+"&imgs="+ img));
		}
	}
}
