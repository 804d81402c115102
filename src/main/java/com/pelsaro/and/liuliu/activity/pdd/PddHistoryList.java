/*
 * Lists the user's submitted tasks with their review state. onCreate inflates the layout, shows
 * the tip text from Cfg.pdd("008") and calls loadDatas. loadDatas fetches check_task_list and, for
 * each entry, calls addLine and then addItem. addItem builds a horizontal row of four equally
 * weighted columns (shortened tid, finish day, points and status) and makes the row open
 * PddHistoryDetail for that tid.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddHistoryList extends Pdd {
    private LinearLayout items;
    /**
     * lp1 is the full-width row layout, shared by every row.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * lp2 gives each column a weight of 1f. One instance is shared by all four columns of every
     * row, so they split the row width equally.
     */
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    /**
     * Shows only month and day joined by a dot, with no year. Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_history_list);

        items = findViewById(R.id.items);

        setText(R.id.tips, Cfg.pdd("008"));

        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject obj) throws Exception {
                JSONArray list = obj.getJSONObject("data").getJSONArray("list");

                if (list.length() > 0) {
                    // addLine runs before each row, so every row, including the first, is preceded
                    // by whatever addLine adds to items.
                    for (int i = 0; i < list.length(); i++) {
                        addLine(items);
                        addItem(list.getJSONObject(i));
                    }
                }
            }
        });
    }

    private void addItem(JSONObject obj) {
        try {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(lp1);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(0, 24, 0, 24);

            String tid = obj.getString("tid");
            // finish_time is in seconds. It is multiplied by 1000 below because Date expects
            // milliseconds.
            long finish_time = obj.getLong("finish_time");

            TextView tid_tv = new TextView(getActivity());
            tid_tv.setLayoutParams(lp2);
            tid_tv.setGravity(Gravity.CENTER);
            // The raw tid is kept for opensDetail; only the displayed text goes through tidTo5.
            tid_tv.setText(tidTo5(tid));
            linearLayout.addView(tid_tv);

            TextView finish_time_tv = new TextView(getActivity());
            finish_time_tv.setLayoutParams(lp2);
            finish_time_tv.setGravity(Gravity.CENTER);
            finish_time_tv.setText(sdf.format(new Date(finish_time * 1000)));
            linearLayout.addView(finish_time_tv);

            TextView price_tv = new TextView(getActivity());
            price_tv.setLayoutParams(lp2);
            price_tv.setGravity(Gravity.CENTER);
            // The same 10000 scaling as Pdd.setTaskRequire, so list and detail show the same point
            // figure.
            price_tv.setText(AppUtil.simplifyNumber(obj.getDouble("price") * 10000));
            linearLayout.addView(price_tv);

            TextView status_tv = new TextView(getActivity());
            status_tv.setLayoutParams(lp2);
            status_tv.setGravity(Gravity.CENTER);
            status_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Only the status values 0, 1 and 2 set any text. Any other value still adds the
            // underlined column, but it is empty.
            int status = obj.getInt("status");
            if (status == 0) {
                status_tv.setText("审核中");
                status_tv.setTextColor(getResources().getColor(R.color.gray));
            }

            if (status == 1) {
                status_tv.setText("成功");
                status_tv.setTextColor(getResources().getColorStateList(R.color.green));
            }

            if (status == 2) {
                status_tv.setText("失败");
                status_tv.setTextColor(getResources().getColorStateList(R.color.red));
            }

            linearLayout.addView(status_tv);
            // The row is attached to items only after every field has been read, so a missing or
            // malformed field drops the whole row through the catch instead of adding a partial
            // one.
            opensDetail(linearLayout, PddHistoryDetail.class, tid);
            items.addView(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
