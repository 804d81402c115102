/*
 * Entry screen for the Pinduoduo tasks. onCreate logs the access, wires the clicks, loads the
 * notice and calls load_total. load_total either shows the task button or a no-task message with
 * links to the KS and Douyin task screens. Tapping btn runs getTask, which goes to PddStart either
 * through startTask or directly. All three requests share the inherited isLoading flag, so a new
 * request is ignored while one is pending. onResume asks the user to install the app whenever it
 * is missing.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PddIndex extends Pdd {

    private Button btn;
    private TextView notask;
    private LinearLayout notaskLayout;
    private Button notask_btn1;
    private Button notask_btn2;
    private FrameLayout container;
    /**
     * Holds the limit message that load_total builds. showTips reads it only for code "000".
     */
    private String eMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdd_index);
        StatisticsUtil.access(getActivity(), 4);
        btn = findViewById(R.id.btn);
        notask = findViewById(R.id.notask);
        notaskLayout = findViewById(R.id.notask_layout);
        notask_btn1 = findViewById(R.id.notask_btn1);
        notask_btn2 = findViewById(R.id.notask_btn2);
        container = findViewById(R.id.advert_pdd_container);
        addClickListener(R.id.btn, R.id.to_mp4, R.id.history, R.id.datainfo,
                R.id.notask_btn1, R.id.notask_btn2);

        loadNotice(api("/v4/version/pinduoduo_notice"));

        load_total();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is checked on every resume, so returning from the store without installing prompts
        // again. The first runnable opens the download page and the second closes this screen.
        if (!AppUtil.isAppInstalled(getActivity(), "com.xunmeng.pinduoduo")) {
            Alert.confirm(getActivity(), "您还没有安装“拼夕夕”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    AppUtil.openUrl(getActivity(), "https://www.pinduoduo.com/home/download/");
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private void load_total() {
        if (isLoading) return;

        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/get_data_total"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject obj) throws Exception {
                JSONObject data = obj.getJSONObject("data");
                setTotalData(data);

                try {
                    long disabled_limit_time = data.getLong("disabled_limit_time");
                    // Server limit times are in seconds, so they are compared with the current
                    // time divided by 1000. A value of 0 or a past value means no block. The
                    // checks run in this order: account disable, then the 30-minute limit, then
                    // the daily cap. Each is in its own try, so a missing field skips only that
                    // check, and the first limit hit returns before the others run.
                    if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis() / 1000) {
                        eMsg = Cfg.pdd("007") + AppUtil.getTs(new Date(disabled_limit_time * 1000));
                        showTips("000");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                    if (task_get_30m_limit_user_time > 0 && task_get_30m_limit_user_time > System.currentTimeMillis() / 1000) {
                        eMsg = Cfg.pdd("006") + AppUtil.getTs(new Date(task_get_30m_limit_user_time * 1000));
                        showTips("000");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    int today_task_max_bargain = data.getInt("today_task_max_bargain");
                    int today_task_max_cash = data.getInt("today_task_max_cash");
                    int today_task_amount = data.getInt("today_task_amount");

                    // The daily cap is the sum of the two maxima. For example, with 3 bargain and
                    // 2 cash tasks allowed and 5 done, 5 >= 5 blocks further tasks.
                    if (today_task_amount >= today_task_max_bargain + today_task_max_cash) {
                        eMsg = Cfg.pdd("005");
                        showTips("000");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is reached only when no limit returned early; it hides the no-task views
                // and reveals the task button.
                notask.setVisibility(View.GONE);
                notaskLayout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getTask() {
        if (isLoading) return;

        isLoading = true;
        SomeTask.lastTaskDay2(getActivity());

        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/get_task"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject obj) throws Exception {
                JSONObject data = obj.getJSONObject("data");
                JSONArray arr = data.getJSONArray("task_list");

                // Only the first entry of task_list is used. When is_have is 1, start_task is
                // called before moving to PddStart; otherwise the task is passed straight on.
                if (arr.length() > 0) {
                    JSONObject task = arr.getJSONObject(0);
                    if (data.getInt("is_have") == 1) {
                        startTask(task);
                    } else {
                        go(task, PddStart.class);
                    }
                } else {
                    showTips("001");
                }
            }
        });
    }

    /**
     * Called from inside getTask's success callback. It relies on getTask's run() having already
     * cleared isLoading, or this guard would return at once.
     */
    private void startTask(final JSONObject task) throws Exception {
        if (isLoading) return;

        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/start_task"),
                "tid=" + task.getString("tid"));
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject obj) {
                go(task, PddStart.class);
            }
        });
    }

    private void showTips(String code) {
        // "000" means load_total has already composed eMsg with a time; any other code is looked
        // up directly in Cfg.pdd.
        String msg = code.equals("000") ? eMsg : Cfg.pdd(code);
        // Hides the task button and relabels both fallback buttons, whose handlers in onClick open
        // the KS and Douyin task screens.
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
        notaskLayout.setVisibility(View.VISIBLE);
        notask_btn1.setText("去KS看看");
        notask_btn2.setText("去爆音看看");
    }

    @Override
    public void onClick(View v) {
        // The view ids are distinct, so at most one of these branches runs per click.
        if (v.getId() == R.id.btn) {
            getTask();
        }

        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.pdd);
        }

        if (v.getId() == R.id.history) {
            startActivity(new Intent(getActivity(), PddHistoryList.class));
        }

        if (v.getId() == R.id.datainfo) {
            alertDataExplain();
        }

        // Each fallback button logs its own access code, then opens the index screen if the
        // matching app is installed, or the install screen if not.
        if (v.getId() == R.id.notask_btn1) {
            StatisticsUtil.access(getActivity(), 30);
            if (AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker")) {
                startActivity(new Intent(getActivity(), FastIndexActivity.class));
            } else {
                startActivity(new Intent(getActivity(), FastInstallActivity.class));
            }
        }

        if (v.getId() == R.id.notask_btn2) {
            StatisticsUtil.access(getActivity(), 31);
            if (AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme")) {
                startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
            } else {
                startActivity(new Intent(getActivity(), DouyinInstallActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes any views added to the ad container when the screen is destroyed.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }
}
