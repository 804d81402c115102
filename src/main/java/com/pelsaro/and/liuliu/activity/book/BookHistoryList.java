package com.pelsaro.and.liuliu.activity.book;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookHistoryList extends Book {

    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    private LinearLayout items;
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_history_list);
        items = findViewById(R.id.items);
        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject jobj) throws Exception {
                JSONArray list = jobj.getJSONObject("data").getJSONArray("list");
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        addLine(items);
                        addItem(list.getJSONObject(i));
                    }
                }
            }
        });
    }

    private void addItem(JSONObject jobj) {
        try {
            LinearLayout line = new LinearLayout(getActivity());
            line.setLayoutParams(lp1);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setPadding(0, 24, 0, 24);

            String tid = jobj.getString("tid");
            long finish_time = jobj.getLong("finish_time");
            TextView tid_tv = new TextView(getActivity());
            tid_tv.setLayoutParams(lp2);
            tid_tv.setGravity(Gravity.CENTER);
            tid_tv.setText(tidTo5(tid));
            line.addView(tid_tv);

            TextView finish_time_tv = new TextView(getActivity());
            finish_time_tv.setLayoutParams(lp2);
            finish_time_tv.setGravity(Gravity.CENTER);
            finish_time_tv.setText(sdf.format(new Date(finish_time * 1000)));
            line.addView(finish_time_tv);

            TextView price_tv = new TextView(getActivity());
            price_tv.setLayoutParams(lp2);
            price_tv.setGravity(Gravity.CENTER);
            price_tv.setText(AppUtil.simplifyNumber(jobj.getDouble("price") * 10000));
            line.addView(price_tv);

            TextView status_tv = new TextView(getActivity());
            status_tv.setLayoutParams(lp2);
            status_tv.setGravity(Gravity.CENTER);
            status_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            int status = jobj.getInt("status");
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
            line.addView(status_tv);

            opensDetail(line, BookHistoryDetail.class, tid);
            items.addView(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
