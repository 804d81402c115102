/*
 * Collects one or two screenshots for a Douyin task and submits them with tid. Each photo button
 * records its slot in upload_cur and opens the picker; picker and permission results go to
 * uploadUtil, which calls postFile, and the upload's result string lands in upload_img1 or
 * upload_img2. submitTask checks the filled slots against need_upload_img_count and picks the
 * finish route from local_task_type.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class DouyinSubmit extends Douyin{

	private UploadUtil uploadUtil = new UploadUtil() {
		@Override
		public void postFile(File file) {
			// Read now because upload_cur changes if the other photo button is tapped before the
			// upload replies.
			final int slot = upload_cur;
			new UploadThread(file, "https://img2.sample-app.example/upload/vote", "userfile", getApplicationContext()) {
				@Override
				protected void after(String result) {
					if (AppUtil.isBlank(result)) {
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						// The slot is the one chosen when the photo was picked, not when the
						// reply arrives.
						if (slot == 1) {
							upload_img1 = result;
							showUploadImg();
						}
						if (slot == 2) {
							upload_img2 = result;
							showUploadImg();
						}
					}
				}
			}.go(100L);
		}
	};

	private int attModel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.douyin_submit);
		initTask();
		try {
			attModel = task.getInt("wxzb_douyin_att_model");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (task.getInt("attention") == 2) {
				try {
					if (attModel == 2) {
						String duname = task.getString("duname");
						if (AppUtil.isNotBlank(duname)) {
							((TextView) findViewById(R.id.duname)).setText("【" + duname + "】");
							findViewById(R.id.duname_wrap).setVisibility(View.VISIBLE);
							// The second slot also appears here for a model-2 follow task with a
							// nickname, even when only one image is needed.
							findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (need_upload_img_count > 1) {
			findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload_cur = 1;
				uploadUtil.openPhoto(getActivity());
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload_cur = 2;
				uploadUtil.openPhoto(getActivity());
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
	protected void onResume() {
		super.onResume();
		// The pre-choose prompt comes back on each resume until the first slot holds an image.
		if (AppUtil.isBlank(upload_img1)) {
			showPreChooseImg(uploadUtil);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uploadUtil.onActivityResult(this, requestCode, resultCode, data);
	}

	private void submitTask() {
		// Example with two needed: img1 "a" and img2 blank passes the first check but fails the
		// second. With one needed, either slot alone is enough.
		if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
			Alert.alert(getActivity(), "请上传截图，再提交");
		} else if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
			Alert.alert(getActivity(), "需上传两张截图");
		} else {
			String img = AppUtil.isBlank(upload_img1) ? upload_img2 : upload_img1;
			// With two images, imgs becomes "<img1>,<img2>". Otherwise the one uploaded image is
			// sent, the first slot's when both are.
			if (need_upload_img_count == 2) {
				img += "," + upload_img2;
			}
			// Stays 1 if the key is missing, which keeps finish_douyin_task; 2 selects
			// finish_douyin_exam and any other value finish_douyin_att_exam.
			int local_task_type = 1;
			try {
				local_task_type = task.getInt("local_task_type");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String router = "/v4/douyin2/finish_douyin_task";
			if (local_task_type == 1) {

			} else if (local_task_type == 2) {
				router = "/v4/douyin2/finish_douyin_exam";
			} else {
				router = "/v4/douyin2/finish_douyin_att_exam";
			}
			submitTask(LoginInfo.getUrl(getActivity(), api(router), "tid=" + tid + "&imgs=" + img));
		}
	}

}
