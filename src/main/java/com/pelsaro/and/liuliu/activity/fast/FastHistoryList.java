/*
 * Builds the native list of past submissions. loadDatas fetches the list and, for each row, adds a
 * separator through addLine and then a clickable row through addItem. Each row is a horizontal
 * LinearLayout of four equal-width centred cells: the shortened id, the finish day, the scaled
 * price and a coloured status. Tapping a row opens FastHistoryDetail for that id. The tips text is
 * set from Cfg before loading starts.
 */
package com.pelsaro.and.liuliu.activity.fast;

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

public class FastHistoryList extends Fast {
    private LinearLayout items;
    /**
     * lp2 adds weight 1, so the four columns share the row width equally.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Locale.US keeps the MM.dd digits ASCII whatever the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_history_list);

        items = findViewById(R.id.items);

        setText(R.id.tips, Cfg.ks("008"));

        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/kuaishou/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject res) throws Exception {
                JSONArray rows = res.getJSONObject("data").getJSONArray("list");
                // An empty list adds no separators or rows.
                if (rows.length() <= 0) {
                    return;
                }

                for (int i = 0; i < rows.length(); i++) {
                    // A separator is added before each row, including the first. If addItem fails
                    // on a row, that row's separator stays in place.
                    addLine(items);
                    addItem(rows.getJSONObject(i));
                }
            }
        });
    }

    /**
     * Any JSON error in a row is caught and printed before the row is attached, so that row is
     * left out and later rows still render. The lp1 and lp2 instances are shared by every row and
     * cell.
     */
    private void addItem(JSONObject row) {
        try {
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setLayoutParams(lp1);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // setPadding takes raw pixels, so the 24 is not scaled for screen density.
            ll.setPadding(0, 24, 0, 24);

            String tid = row.getString("tid");
            long finish_time = row.getLong("finish_time");


            TextView tid_tv = new TextView(getActivity());
            tid_tv.setLayoutParams(lp2);
            tid_tv.setGravity(Gravity.CENTER);
            tid_tv.setText(tidTo5(tid));
            ll.addView(tid_tv);

            TextView finish_time_tv = new TextView(getActivity());
            finish_time_tv.setLayoutParams(lp2);
            finish_time_tv.setGravity(Gravity.CENTER);
            // finish_time is in seconds; multiplying by 1000 gives the milliseconds Date expects.
            finish_time_tv.setText(sdf.format(new Date(finish_time * 1000)));
            ll.addView(finish_time_tv);

            TextView price_tv = new TextView(getActivity());
            price_tv.setLayoutParams(lp2);
            price_tv.setGravity(Gravity.CENTER);
            // price is scaled by 10000 before formatting. For example, 0.0125 becomes 125.0 before
            // simplifyNumber.
            price_tv.setText(AppUtil.simplifyNumber(row.getDouble("price") * 10000));
            ll.addView(price_tv);

            TextView status_tv = new TextView(getActivity());
            status_tv.setLayoutParams(lp2);
            status_tv.setGravity(Gravity.CENTER);
            status_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            int status_id = row.getInt("status");
            // The checks are separate ifs. A status other than 0, 1 or 2 leaves the cell without
            // text but still underlined.
            if (status_id == 0) {
                status_tv.setText("审核中");
                status_tv.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status_id == 1) {
                status_tv.setText("成功");
                status_tv.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status_id == 2) {
                status_tv.setText("失败");
                status_tv.setTextColor(getResources().getColorStateList(R.color.red));
            }
            ll.addView(status_tv);

            // Makes the whole row open FastHistoryDetail for this tid, which that screen reads
            // from its extras.
            opensDetail(ll, FastHistoryDetail.class, tid);
            items.addView(ll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
