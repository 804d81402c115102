/*
 * Lists the user's past checked tasks. onCreate inflates the layout, keeps the items container and
 * fetches the list once. Each entry first gets a separator from addLine and then a horizontal row
 * of four equal columns: short tid, finish date, points and status. Tapping a row opens
 * LookHistoryDetail for that tid. Rows are added to items in the order the server returns them.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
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

public class LookHistoryList extends Look {

    /**
     * These two params objects are shared by every row and column built here. weightParams gives
     * each column weight 1, so the four columns split the row width evenly.
     */
    private LinearLayout.LayoutParams
            matchParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT),
            weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

    /**
     * Formats only month and day, two digits each. Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);
    private LinearLayout items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.look_history_list);
        // This must be assigned before loadDatas runs, because the response callback adds views to
        // it.
        items = findViewById(R.id.items);
        loadDatas();
    }

    private void loadDatas() {
        String url = api("/v4/look/check_task_list");
        url = LoginInfo.getUrl(getActivity(), url, null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject jo) throws Exception {
                JSONArray list = jo.getJSONObject("data").getJSONArray("list");

                // An empty list adds no rows, so the container stays as the layout defines it.
                if (list.length() > 0) {

                    for (int i = 0; i < list.length(); i++) {

                        // The separator is added before addItem runs, so if a row fails to build,
                        // its separator is still shown.
                        addLine(items);
                        addItem(list.getJSONObject(i));

                    }
                }
            }
        });
    }
    private void addItem(JSONObject task) {
        // Any missing or mistyped key aborts only this row before items.addView, and the loop goes
        // on with the next entry.
        try {
            LinearLayout line = new LinearLayout(getActivity());
            line.setLayoutParams(matchParams);
            line.setOrientation(LinearLayout.HORIZONTAL);
            // Padding values are raw pixels, not dp.
            line.setPadding(0, 24, 0, 24);

            String tid = task.getString("tid");
            long finish_time = task.getLong("finish_time");

            TextView col = new TextView(getActivity());
            col.setLayoutParams(weightParams);
            col.setGravity(Gravity.CENTER);
            col.setText(tidTo5(tid));
            line.addView(col);

            col = new TextView(getActivity());
            col.setLayoutParams(weightParams);
            col.setGravity(Gravity.CENTER);
            // finish_time is in Unix seconds, and Date expects milliseconds. For example, 1000
            // seconds becomes 1000000 ms.
            col.setText(sdf.format(new Date(finish_time * 1000L)));
            line.addView(col);

            col = new TextView(getActivity());
            col.setLayoutParams(weightParams);
            col.setGravity(Gravity.CENTER);
            col.setText(AppUtil.simplifyNumber(task.getDouble("price") * 10000.00));
            line.addView(col);

            // Status 0 is gray "审核中", 1 is green "成功" and 2 is red "失败". Any other value leaves
            // the fourth column empty, though it is still underlined.
            int status = task.getInt("status");
            col = new TextView(getActivity());
            col.setLayoutParams(weightParams);
            col.setGravity(Gravity.CENTER);
            col.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            if (status == 0) {
                col.setText("审核中");
                col.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status == 1) {
                col.setText("成功");
                col.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status == 2) {
                col.setText("失败");
                col.setTextColor(getResources().getColorStateList(R.color.red));
            }
            line.addView(col);

            opensDetail(line, LookHistoryDetail.class, tid);
            items.addView(line);

        } catch (Exception e) { e.printStackTrace(); }
    }
}
