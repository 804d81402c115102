/*
 * Shows one past task, named by the "tid" extra. The activity fetches get_detail_check, fills the
 * requirement texts through setTaskRequire, and shows up to two sample images as HTML img tags.
 * Tapping an image opens it in ShowHtmlImg. On a non-success response, only textView16 is made
 * visible.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniHistoryDetail extends Mini
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_history_detail);

		Intent intent = getIntent();
		// The launching intent must carry extras with "tid"; without a bundle, getString is called
		// on null and throws.
		Bundle bundle = intent.getExtras();
		tid = bundle.getString("tid");
		showTid(tid);

		String url = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_detail_check"), "tid=" + tid);

		HttpTool.get(getActivity(), url, new HttpTool.Run()
		{
			@Override
			public void if100000(JSONObject result) throws Exception
			{
				// The data object must hold task_info and an imgs array; the first image is read
				// with no length check, so at least one entry is expected.
				JSONObject data = result.getJSONObject("data");
				JSONObject taskInfo = data.getJSONObject("task_info");
				JSONArray imgs = data.getJSONArray("imgs");

				setTaskRequire(taskInfo);

				// 样板图1
				final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
				TextView demoImg1 = findViewById(R.id.textView6);
				showHtmlImg(demoImg1, html1);
				demoImg1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ShowHtmlImg.go(getActivity(), html1);
					}
				});

				// 样板图2
				if (imgs.length() > 1)
				{
					// The second image is handled only when the array has two or more entries; any
					// entries past the second are ignored.
					final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
					TextView demoImg2 = findViewById(R.id.textView7);
					showHtmlImg(demoImg2, html2);
					demoImg2.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ShowHtmlImg.go(getActivity(), html2);
						}
					});
				}
				else
				{ // 隐藏第二张图
					// INVISIBLE rather than GONE hides the second image view and textView12 while
					// keeping their layout space.
					findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
					findViewById(R.id.textView12).setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void ifelse(JSONObject result)
			{
				findViewById(R.id.textView16).setVisibility(View.VISIBLE);
			}
		});

	}
}
