/*
 * Lists the user's submitted tasks from check_task_list. Rows are built in code: a separator, then
 * a horizontal row of four equally weighted cells showing the shortened tid, finish date, price in
 * points and review status. Tapping a row opens MiniHistoryDetail for its tid. The layout params
 * and date format are fields shared by every row.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniHistoryList extends Mini
{
	private LinearLayout items;
	/**
	 * Row params: full width, and height wraps the tallest cell.
	 */
	private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Weight 1 on each of the four cells splits the row width equally among them.
	 */
	private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	/**
	 * Month and day only, for example "03.07"; Locale.US keeps the digits ASCII whatever the
	 * device locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_history_list);
		items = findViewById(R.id.items);
		setText(R.id.tips, Cfg.mini("008"));
		loadDatas();
	}

	private void loadDatas()
	{
		String url = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/check_task_list"), null);
		HttpTool.get(getActivity(), url, new HttpTool.Run()
		{
			@Override
			public void if100000(JSONObject result) throws Exception
			{
				JSONObject data = result.getJSONObject("data");
				JSONArray list = data.getJSONArray("list");
				// An empty list adds no rows, leaving only the tips text on screen.
				if (list.length() > 0)
				{
					for (int i = 0; i < list.length(); i++)
					{
						// The separator is added before addItem runs, so a row that fails to parse
						// still leaves its separator behind.
						addLine(items);
						addItem(list.getJSONObject(i));
					}
				}
			}
		});
	}

	private void addItem(JSONObject info)
	{
		try
		{
			LinearLayout line = new LinearLayout(getActivity());
			line.setLayoutParams(lp1);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setPadding(0, 24, 0, 24);

			String tid = info.getString("tid");
			// The detail screen gets the full tid; the value is only shortened afterwards, for
			// display.
			opensDetail(line, MiniHistoryDetail.class, tid);
			// finish_time is in seconds and is multiplied by 1000 below because Date expects
			// milliseconds.
			long finishTime = info.getLong("finish_time");

			{ // tid
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp2);
				textView.setGravity(Gravity.CENTER);
				tid = tidTo5(tid);
				textView.setText(tid);
				line.addView(textView);
			}

			{ // finish date
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp2);
				textView.setGravity(Gravity.CENTER);
				textView.setText(sdf.format(new Date(finishTime * 1000)));
				line.addView(textView);
			}

			{ // price
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp2);
				textView.setGravity(Gravity.CENTER);
				// Same ×10000 scaling as the requirement text, so 0.05 shows as 500.
				double price = info.getDouble("price") * 10000;
				textView.setText(AppUtil.simplifyNumber(price));
				line.addView(textView);
			}

			{ // status
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp2);
				textView.setGravity(Gravity.CENTER);
				textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				// Only 0, 1 and 2 set text and colour; any other status still adds an underlined
				// cell with no text.
				int status = info.getInt("status"); // （0-审核中,1-成功，2-失败）
				if (status == 0)
				{
					textView.setText("审核中");
					textView.setTextColor(getResources().getColor(R.color.gray));
				}
				if (status == 1)
				{
					textView.setText("成功");
					textView.setTextColor(getResources().getColorStateList(R.color.green));
				}
				if (status == 2)
				{
					textView.setText("失败");
					textView.setTextColor(getResources().getColorStateList(R.color.red));
				}
				line.addView(textView);
			}

			// The row is attached only after every field has parsed; a missing key throws earlier,
			// so the whole row is skipped.
			items.addView(line);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
