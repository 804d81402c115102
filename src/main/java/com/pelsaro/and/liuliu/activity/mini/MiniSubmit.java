/*
 * Uploads the task screenshots and submits them. btn1 and btn2 set upload_cur to 1 or 2 and open
 * the photo picker through uu. postFile then uploads the picked file on an UploadThread and stores
 * the returned value in upload_img1 or upload_img2, then refreshes the previews. Permission and
 * activity results are forwarded to uu. Submitting checks the image count, then sends the tid and
 * the comma-joined images to the finish endpoint.
 */
package com.pelsaro.and.liuliu.activity.mini;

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

public class MiniSubmit extends Mini
{
	private UploadUtil uu = new UploadUtil()
	{
		@Override
		public void postFile(File file)
		{
			final int slot = upload_cur;
			new UploadThread(file, "https://img2.example/upload/vote", "userfile", getApplicationContext())
			{
				@Override
				protected void after(String result)
				{
					// A blank result means the upload failed; neither image field changes, so any
					// earlier upload for that slot is kept.
					if (AppUtil.isBlank(result))
					{
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The slot is the one chosen when the photo was picked, not when the
						// upload finishes.
						if (slot == 1)
						{
							upload_img1 = result;
							showUploadImg();
						}
						if (slot == 2)
						{
							upload_img2 = result;
							showUploadImg();
						}
					}
				}
			}.go(100L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_submit);
		initTask();

		// The second image area is shown only when more than one screenshot is required.
		if (need_upload_img_count > 1)
		{
			findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upload_cur = 1;
				uu.openPhoto(getActivity());
			}
		});

		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upload_cur = 2;
				uu.openPhoto(getActivity());
			}
		});

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitTask();
			}
		});

		showPreChooseImg(uu);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// uu gets the permission result first so it can continue opening the picker.
		uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		uu.onActivityResult(this, requestCode, resultCode, data);
	}

	private void submitTask()
	{
		// No image at all is rejected first. When two are required, both must be present. For
		// example, with a count of 2 and only upload_img1 set, the user sees "需上传两张截图".
		if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2))
		{
			Alert.alert(getActivity(), "请上传截图，再提交");
		}
		else if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2)))
		{
			Alert.alert(getActivity(), "需上传两张截图");
		}
		else
		{
			// Only upload_img1 is sent for a single-image task; with two, values a and b are
			// joined as "a,b".
			String imgs = upload_img1;
			if (need_upload_img_count == 2)
			{
				imgs += "," + upload_img2;
			}
			String params = "tid=" + tid + "&imgs=" + imgs;
			String url = api("/v4/miniprogram/finish_miniprogram_task");
			submitTask(LoginInfo.getUrl(getActivity(), url, params));
		}
	}

}
