/*
 * Builds a native table of the user's checked tasks. loadDatas requests the list, and for each
 * entry it adds a separator through addLine and then a row from addItem, both appended to the
 * items container. Each row has four columns: the shortened tid, the finish date as MM.dd, the
 * price scaled by 10000 and a colored status label. All rows share the layout parameter objects
 * and the date formatter.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinHistoryList extends Douyin {
    /**
     * Row params set full width and a height that fits the content.
     */
    private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );

    /**
     * Every column gets weight 1, so no column takes more spare width than another.
     */
    private LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1f
    );

    /**
     * Locale.US fixes the formatting locale so the date digits do not depend on the device
     * setting.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    private LinearLayout items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_history_list);

        items = findViewById(R.id.items);
        // The tips text comes from the configured key "008".
        setText(R.id.tips, Cfg.dy("008"));

        loadDatas();
    }

    private void loadDatas() {
        String url = api("/v4/douyin2/check_task_list");
        url = LoginInfo.getUrl(getActivity(), url, null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject dataJson) throws Exception {
                dataJson = dataJson.getJSONObject("data");
                JSONArray list = dataJson.getJSONArray("list");
                // An empty list adds nothing, which leaves only the static layout.
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        // Each separator goes in before its row, so a row sits below its own line;
                        // if addItem fails, the line stays without a row.
                        addLine(items);
                        JSONObject item = list.getJSONObject(i);
                        addItem(item);
                    }
                }
            }
        });
    }

    private void addItem(JSONObject item) {
        try {
            LinearLayout row = new LinearLayout(getActivity());
            row.setLayoutParams(wrapParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Padding is in pixels: 24 above and 24 below.
            row.setPadding(0, 24, 0, 24);

            String tid = item.getString("tid");
            long finish_time = item.getLong("finish_time");

            TextView tidView = new TextView(getActivity());
            tidView.setLayoutParams(weightedParams);
            tidView.setGravity(Gravity.CENTER);
            tidView.setText(tidTo5(tid));
            row.addView(tidView);

            TextView dateView = new TextView(getActivity());
            dateView.setLayoutParams(weightedParams);
            dateView.setGravity(Gravity.CENTER);

            // finish_time is in seconds and Date expects milliseconds, so it is multiplied by
            // 1000; for example, 90 becomes 90000 ms.
            String date = sdf.format(new Date(finish_time * 1000));
            dateView.setText(date);
            row.addView(dateView);

            TextView priceView = new TextView(getActivity());
            priceView.setLayoutParams(weightedParams);
            priceView.setGravity(Gravity.CENTER);

            double price = item.getDouble("price");
            // The price is scaled by 10000 before simplifyNumber; for example, 0.5 becomes 5000.0.
            String priceStr = AppUtil.simplifyNumber(price * 10000);
            priceView.setText(priceStr);
            row.addView(priceView);

            TextView statusView = new TextView(getActivity());
            statusView.setLayoutParams(weightedParams);
            statusView.setGravity(Gravity.CENTER);

            int status = item.getInt("status");
            // Statuses 0, 1 and 2 map to under-review, success and failure labels in gray, green
            // and red; any other value leaves the column empty with the default color.
            if (status == 0) {
                statusView.setText("审核中");
                statusView.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status == 1) {
                statusView.setText("成功");
                statusView.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status == 2) {
                statusView.setText("失败");

                statusView.setTextColor(getResources().getColorStateList(R.color.red));
            }

            row.addView(statusView);

            items.addView(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
