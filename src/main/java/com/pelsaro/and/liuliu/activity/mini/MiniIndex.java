/*
 * Entry screen of the flow. On create it logs an access, wires four buttons, loads a notice and
 * asks get_miniprogram_total whether a task may be taken now. The checks run in a fixed order:
 * exam status, disabled-until time, 30-minute limit, then the daily quota. The first check that
 * fails hides the button and shows its message in notask; if every check passes, the button is
 * shown. Tapping the button fetches a task and opens MiniStart with the first one. load_total and
 * getTask share the isLoading flag, so only one of their requests is in flight at a time.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniIndex extends Mini
{
	private Button btn;
	private TextView notask;
	/**
	 * A message built with a formatted time; showTips reads it only for the key "000".
	 */
	private String eMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_index);
		StatisticsUtil.access(getActivity(), 6);
		btn = findViewById(R.id.btn);
		notask = findViewById(R.id.notask);
		addClickListener(R.id.btn, R.id.history, R.id.to_mp4, R.id.datainfo);
		loadNotice(api("/v4/version/miniprogram_notice"));
		load_total();
	}

	private void load_total()
	{
		if (isLoading)
		{
			return;
		}
		isLoading = true;
		String url = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_miniprogram_total"), null);
		HttpTool.get(getActivity(), url, new HttpTool.Run()
		{
			@Override
			public boolean run()
			{
				// Clearing isLoading in run() before the base handling lets a later load_total or
				// getTask start again.
				isLoading = false;
				return super.run();
			}

			@Override
			public void if100000(JSONObject result) throws Exception
			{
				JSONObject data = result.getJSONObject("data");
				// Totals are shown before the checks, so they appear even when taking a task is
				// blocked.
				setTotalData(data);
				int examStatus = data.getInt("exam_status");
				// Exam status 2 and 3 each show their own configured message; other values go on
				// to the time and quota checks.
				if (examStatus == 2)
				{
					showTips("002");
					return;
				}
				if (examStatus == 3)
				{
					showTips("003");
					return;
				}
				int todayTaskAmount = data.getInt("today_task_amount");
				int todayTaskMax = data.getInt("today_task_max");
				long disabledLimitTime = data.getLong("disabled_limit_time");
				// Limit times are Unix seconds compared with the current second; 0 or a past time
				// does not block. For example, a limit of 1700 with now at 1600 blocks the user
				// and shows that time.
				if (disabledLimitTime > 0)
				{
					long now = System.currentTimeMillis() / 1000;
					if (disabledLimitTime > now)
					{
						eMsg = Cfg.mini("007");
						eMsg += AppUtil.getTs(new Date(disabledLimitTime * 1000));
						showTips("000");
						return;
					}
				}
				long task30mLimitTime = data.getLong("task_get_30m_limit_user_time");
				// 30分钟无任务时间
				if (task30mLimitTime > 0)
				{
					long now = System.currentTimeMillis() / 1000;
					if (task30mLimitTime > now)
					{
						eMsg = Cfg.mini("006");
						eMsg += AppUtil.getTs(new Date(task30mLimitTime * 1000));
						showTips("000");
						return;
					}
				}
				// With 5 done and a maximum of 5 the user is blocked; a maximum of 0 always
				// blocks.
				if (todayTaskAmount >= todayTaskMax)
				{ // 超过今日限量
					eMsg = Cfg.mini("005");
					showTips("000");
					return;
				}
				// Reached only when every check above has passed.
				notask.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);

			}
		});
	}

	private void getTask()
	{
		if (isLoading)
		{
			return;
		}
		isLoading = true;
		String url = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_miniprogram_task"), null);
		HttpTool.get(getActivity(), url, new HttpTool.Run()
		{
			@Override
			public boolean run()
			{
				isLoading = false;
				return super.run();
			}

			@Override
			public void if100000(JSONObject result) throws Exception
			{
				JSONObject data = result.getJSONObject("data");
				JSONArray task_list = data.getJSONArray("task_list");
				// Only the first task in the list is used; an empty list shows message "001".
				if (task_list.length() > 0)
				{
					go(task_list.getJSONObject(0), MiniStart.class);
				}
				else
				{
					showTips("001");
				}
			}
		});
	}

	private void showTips(String key)
	{
		// Key "000" uses eMsg, which the caller prepared; any other key is looked up in the mini
		// config.
		String msg = key.equals("000") ? eMsg : Cfg.mini(key);
		btn.setVisibility(View.GONE);
		notask.setText(msg);
		notask.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn)
		{
			getTask();
		}
		if (view.getId() == R.id.to_mp4)
		{
			Alert.alert(getActivity(), "暂无视频");
		}
		if (view.getId() == R.id.history)
		{
			startActivity(new Intent(getActivity(), MiniHistoryList.class));
		}
		if (view.getId() == R.id.datainfo)
		{
			alertDataExplain();
		}
	}
}
