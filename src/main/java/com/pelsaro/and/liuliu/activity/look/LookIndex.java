/*
 * Entry screen for the task flow. Each resume fetches the day's totals and decides whether the
 * get-task button or a no-task message is shown. Tapping the button fetches a task, and depending
 * on is_have it either starts that task on the server first or goes straight to LookStart. The
 * inherited isLoading flag blocks a second request while one is pending, and each callback's run
 * override clears it. eMsg carries the status-10 text from load_total to noTask.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookIndex extends Look {

    private Button btn;
    private TextView notask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_index);
        StatisticsUtil.access(getActivity(), 11);

        btn = findViewById(R.id.btn);
        notask = findViewById(R.id.notask);

        addClickListener(R.id.btn, R.id.history, R.id.to_mp4);

        loadNotice(api("/v4/version/look_notice"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume re-checks the exam state and time limits every time the user comes
        // back to this screen.
        load_total();
    }

    private void load_total() {
        // A call made while another request is pending is dropped, not queued.
        if (isLoading) { return; }
        isLoading = true;

        String url = api("/v4/look/get_look_total");
        url = LoginInfo.getUrl(getActivity(), url, null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                // The flag is cleared before handing on to the default handling, so the next
                // request can start.
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jo) throws Exception {
                JSONObject data = jo.getJSONObject("data");

                setText(R.id.today_task_amount, data.get("today_task_amount"));
                // today_task_coin uses the same ×10000 scaling as task prices.
                setText(R.id.today_task_coin_check,      AppUtil.simplifyNumber(data.getDouble("today_task_coin") * 10000.00));

                int exam_status = data.getInt("exam_status");
                // Exam status 2 and 3 map to noTask messages 8 and 9. The return skips the
                // time-limit checks, so the button stays hidden.
                if (exam_status == 2) {
                    noTask(8);
                    return;
                }
                if (exam_status == 3) {
                    noTask(9);
                    return;
                }

                // Limit times are Unix seconds, compared with the current milliseconds divided by
                // 1000. A value of 0 means no limit, and a time already past falls through to the
                // next check.
                long disabled_limit_time = data.getLong("disabled_limit_time");
                if (disabled_limit_time > 0) {
                    if (disabled_limit_time > System.currentTimeMillis()/1000) {

                        // eMsg must be set before noTask(10), because noTask reads it for that
                        // status.
                        eMsg = "提交错误两次，一小时内不分配内容，请观看教学视频。"
                                +"限制解除时间："+AppUtil.getTs(new Date(disabled_limit_time * 1000L));
                        noTask(10);
                        return;
                    }
                }

                // The 30-minute limit is checked only after any disable limit has passed. It
                // reuses status 10 with its own eMsg.
                long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if (task_get_30m_limit_user_time > 0) {
                    if (task_get_30m_limit_user_time > System.currentTimeMillis()/1000) {

                        eMsg = "下一波到达时间："
                                +AppUtil.getTs(new Date(task_get_30m_limit_user_time * 1000L));
                        noTask(10);
                        return;
                    }
                }

                // This is reached only when no check above returned. It is the only place that
                // shows the button again after noTask has hidden it.
                notask.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);

            }
        });
    }

    private void getTask() {
        if (isLoading) { return; }
        isLoading = true;

        String url = api("/v4/look/get_look_task");
        url = LoginInfo.getUrl(getActivity(), url, null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jo) throws Exception {

                JSONObject data = jo.getJSONObject("data");
                JSONArray task_list = data.getJSONArray("task_list");

                // Only the first task in the list is used. An empty list shows the default "no
                // more" message.
                if (task_list.length() > 0) {

                    JSONObject task = task_list.getJSONObject(0);
                    int is_have = data.getInt("is_have");
                    // When is_have is 1, the task is first started on the server. Otherwise
                    // LookStart opens directly with the task.
                    if (is_have == 1) {
                        startTask(task);
                    } else {
                        go(task, LookStart.class);
                    }
                } else {
                    noTask(6);
                }
            }
        });
    }
    /**
     * This is called from inside getTask's response. It returns without doing anything unless
     * isLoading has already been cleared by that callback's run.
     */
    private void startTask(final JSONObject task) throws Exception {
        if (isLoading) { return; }
        isLoading = true;

        String tid = task.getString("tid");
        String params = "tid="+tid;

        String url = api("/v4/look/start_look_task");
        url = LoginInfo.getUrl(getActivity(), url, params);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jo) {
                 go(task, LookStart.class);
            }
        });
    }

    private String eMsg;
    /**
     * Status 9 and 8 get exam-specific texts and 10 takes eMsg. Status 6 and any other value keep
     * the default text. The button is hidden in every case.
     */
    private void noTask(int status) {
        String msg = "暂时没有了，去看看其他的";
        if (status == 9) {
            msg = "正在审核您的资质，请稍后再来";
        }
        if (status == 8) {
            msg = "您本次考试没有通过，请学习教学视频，明天再来考试";
        }
        if (status == 10) {
            msg = eMsg;
        }

        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            getTask();
        }
        if (v.getId() == R.id.to_mp4) {
            Alert.alert(getActivity(), "暂无视频");
        }
        if (v.getId() == R.id.history) {
            startActivity(new Intent(getActivity(), LookHistoryList.class));
        }
    }
}
