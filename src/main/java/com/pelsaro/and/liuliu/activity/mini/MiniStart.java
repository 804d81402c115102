/*
 * Screen for a task just taken. If need_upload_img_count is 0, it alerts and returns to the index;
 * otherwise it loads the sample images. The open button sets ui to 2 and launches the mini
 * program. The next onResume sees 2, moves to MiniSubmit with the task and resets ui. btn_tv1
 * drops the task.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class MiniStart extends Mini
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_start);
		initTask();

		try
		{
			if (need_upload_img_count == 0)
			{
				Alert.alert(getActivity(), "异常：img_count=0");
				toIndex();
			}
			else
			{
				loadDemoImgs(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (ui == 2)
		{ // 从 mp 回
			// ui is reset to 1 so a later resume does not open the submit screen again.
			go(task, MiniSubmit.class);
			ui = 1;
		}

		{ // 打开小程序
			// The listeners are set again on every resume, replacing the previous ones.
			View btn = findViewById(R.id.btn);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ui = 2;
					try
					{
						openMini(task.getString("qrcode"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}

		{
			new ClickTextView(findViewById(R.id.btn_tv1))
			{
				@Override
				public void doClick(View v)
				{
					giveupTask(api("/v4/miniprogram/drop_miniprogram_task"));
				}
			};
		}
	}
}
