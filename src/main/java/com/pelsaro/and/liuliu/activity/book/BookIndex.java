package com.pelsaro.and.liuliu.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookIndex extends Book {

    private Button btn;
    private Button notask_btn1;
    private Button notask_btn2;
    private int check_status = -1;
    private int auto_open_xhs = -1;
    private int att_exam_flag = -1;
    private LinearLayout notaskLayout;
    private TextView notask;
    private int btn_type = 0;
    private int today_task_max_praise = 0;
    private int today_task_max_attention = 0;
    private int today_task_max_comment = 0;
    private int today_task_max_collect = 0;
    private int today_task_praise_num = -1;
    private int today_task_attention_num = -1;
    private int today_task_comment_num = -1;
    private int today_task_collect_num = -1;
    private String eMsg;
    private int stepColor = -1;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_index);
        btn = findViewById(R.id.btn);
        notask = findViewById(R.id.notask);
        notaskLayout = findViewById(R.id.notask_layout);
        notask_btn1 = findViewById(R.id.notask_btn1);
        notask_btn2 = findViewById(R.id.notask_btn2);
        container = findViewById(R.id.advert_book_container);
        addClickListener(R.id.btn, R.id.btn_guide, R.id.history
                , R.id.to_att_tech, R.id.to_mp4, R.id.datainfo, R.id.notask_btn1, R.id.notask_btn2
        );
        loadNotice(api("/v4/version/xiaohongshu_notice"));
        loadKefuWx(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean installed = AppUtil.isAppInstalled(getActivity(), "com.xingin.xhs");
        if (!installed) {
            Alert.confirm(getActivity(), "您还没有安装“小红薯”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    AppUtil.openUrl(getActivity(), "https://www.xiaohongshu.com/");
                }
            });
            return;
        }
        checkStatus();
    }

    private void checkStatus() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/getUserXiaohongshu"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jobj) throws Exception {
                JSONObject data = jobj.getJSONObject("data");
                try {
                    check_status = data.getInt("check_status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (check_status == 3) { //没通过审核
                    String err_cause = data.getString("check_err_cause");
                    BookAudit.go(getActivity(), check_status, err_cause);
                    return;
                }
                if (check_status == 1 || check_status == 4) {
                    showTips("004");
                    return;
                }
                try {
                    att_exam_flag = data.getInt("xhs_att_exam_flag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                load_total();
            }
        });
    }

    private void load_total() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_data_total"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jobj) throws Exception {
                JSONObject data = jobj.getJSONObject("data");
                setTotalData(data);

                try {
                    auto_open_xhs = data.getInt("auto_open_xhs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SPUtil.setAutoOpenXHS(getActivity(), auto_open_xhs);
                if (auto_open_xhs == 1 || auto_open_xhs == 2) {
                    findViewById(R.id.to_att_tech_wrap).setVisibility(View.VISIBLE);
                }

                int exam_status = data.getInt("exam_status");
                if (exam_status == 2) {
                    showTips("002");
                    return;
                }
                if (exam_status == 3) {
                    showTips("003");
                    return;
                }
                if (exam_status == 0) {
                    btn_type = 2;
                } else {
                    btn_type = 1;
                }
                if (att_exam_flag == 1 || att_exam_flag == 2 || att_exam_flag == 3) {
                    findViewById(R.id.att_exam_wrap).setVisibility(View.VISIBLE);
                    if (att_exam_flag == 2 || att_exam_flag == 3) {
                        findViewById(R.id.att_exam_status).setVisibility(View.VISIBLE);
                        if (att_exam_flag == 2) { // 关注考试审核中
                            setText(R.id.att_exam_status, "审核中");
                        }
                        if (att_exam_flag == 3) { // 失败
                            setText(R.id.att_exam_status, "考试未通过，请阅读“关注教程”，5分钟后再重新参加考试");
                        }
                    }
                    if (att_exam_flag == 1 || att_exam_flag == 3) {
                        findViewById(R.id.to_att_exam).setVisibility(View.VISIBLE);
                        findViewById(R.id.to_att_exam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getTask(3);
                            }
                        });
                    }
                }

                long disabled_limit_time = data.getLong("disabled_limit_time");
                if (disabled_limit_time > 0) {
                    long ts = System.currentTimeMillis() / 1000;
                    if (disabled_limit_time > ts) {
                        eMsg = Cfg.xhs("007") + AppUtil.getTs(new Date(disabled_limit_time * 1000));
                        showTips("000");
                        return;
                    }
                }
                long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if (task_get_30m_limit_user_time > 0) {
                    long ts = System.currentTimeMillis() / 1000;
                    if (task_get_30m_limit_user_time > ts) {
                        eMsg = Cfg.xhs("006") + AppUtil.getTs(new Date(task_get_30m_limit_user_time * 1000));
                        showTips("000");
                        return;
                    }
                }

                try {
                    today_task_max_praise = data.getInt("today_task_max_praise");
                    today_task_max_attention = data.getInt("today_task_max_attention");
                    today_task_max_comment = data.getInt("today_task_max_comment");
                    today_task_max_collect = data.getInt("today_task_max_collect");
                    today_task_praise_num = data.getInt("today_task_praise_num");
                    today_task_attention_num = data.getInt("today_task_attention_num");
                    today_task_comment_num = data.getInt("today_task_comment_num");
                    today_task_collect_num = data.getInt("today_task_collect_num");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notask.setVisibility(View.GONE);
                notaskLayout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }


    private void getTask(final int type) {
        if (check_status == 0) {
            Alert.confirm(getActivity(), Cfg.xhs("009")
                    , new Runnable() {
                        @Override
                        public void run() {
                            BookAudit.go(getActivity(), 0, null);
                        }
                    }
                    , null, new Alert.AlertOptions().setYesTips(Cfg.xhs("010")).setNoTips("关闭")
            );
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        SomeTask.lastTaskDay(getActivity());
        SomeTask.lastTaskDay2(getActivity());
        String url;
        if (type == 1) {
            url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_task"), "appversion=1.0");
        } else if (type == 2) {
            url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_xhs_exam"), "appversion=1.0");
        } else {
            url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_att_exam"), "appversion=1.0");
        }
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jobj) throws Exception {
                JSONObject data = jobj.getJSONObject("data");
                JSONArray task_list = data.getJSONArray("task_list");
                if (task_list.length() > 0) {
                    final JSONObject task = task_list.getJSONObject(0);
                    task.put("local_task_type", type);
                    int is_have = data.getInt("is_have");
                    if (is_have == 1) {
                        startTask(task, type);
                    } else {
                        go(task, BookStart.class);
                    }
                } else {
                    if (type == 1) {
                        showTips("001");
                    } else {
                        Alert.alert(getActivity(), "暂时没有考试，请5分钟后再来。若5分钟后仍没有考试，请联系客服");
                    }
                }
            }

            @Override
            public void ifelse(JSONObject jobj) throws Exception {
                String code = jobj.getString("code");
                if ("200016".equals(code)) {
                    Alert.alert(getActivity(), jobj.getString("msg"), new Runnable() {
                        @Override
                        public void run() {
                            VersionReceiver.check(getActivity(), true);
                        }
                    }, new Alert.AlertOptions().setYesTips("检查新版本"));
                    return;
                }
                if (type == 1) {
                    try {
                        String msg = jobj.getString("msg");
                        if (AppUtil.isNotBlank(msg)) {
                            eMsg = msg;
                            showTips("000");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (today_task_praise_num >= today_task_max_praise
                            && today_task_attention_num >= today_task_max_attention
                            && today_task_comment_num >= today_task_max_comment
                            && today_task_collect_num >= today_task_max_collect
                    ) {
                        eMsg = Cfg.xhs("005");
                        showTips("000");
                    } else {
                        showTips("001");
                    }
                } else {
                    String msg = jobj.getString("msg");
                    Alert.alert(getActivity(), msg);
                }
            }
        });
    }

    private void startTask(final JSONObject task, final int type) throws Exception {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url;
        final String tid = task.getString("tid");
        if (type == 1) {
            url = api("/v4/xiaohongshu/start_task");
        } else if (type == 2) {
            url = api("/v4/xiaohongshu/start_xhs_exam");
        } else {
            url = api("/v4/xiaohongshu/start_att_exam");
        }
        url = LoginInfo.getUrl(getActivity(), url, "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jobj) {
                go(task, BookStart.class);
            }

            @Override
            public void ifelse(JSONObject jobj) throws Exception {
                Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showTips(String code) {
        String msg;
        if (code.equals("000")) {
            msg = eMsg;
            if (AppUtil.isBlank(msg)) {
                msg = "eMsg none";
            }
        } else {
            msg = Cfg.xhs(code);
            if (AppUtil.isBlank(msg)) {
                msg = "msg none";
            }
        }
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
        notaskLayout.setVisibility(View.VISIBLE);
        notask_btn1.setText("去爆音看看");
        notask_btn2.setText("去KS看看");
    }

    private void step(@IdRes int id) {
        if (stepColor == -1) {
            stepColor = getResources().getColor(R.color.colorPrimary);
        }
        TextView step = findViewById(id);
        step.setTextColor(stepColor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            getTask(btn_type);
            return;
        }
        if (v.getId() == R.id.to_att_tech) {
            Intent att_tech = new Intent(getActivity(), BookAttTeach.class);
            startActivity(att_tech);
        }
        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.xiaohongshu_1);
        }
        if (v.getId() == R.id.history) {
            Intent history = new Intent(getActivity(), BookHistoryList.class);
            startActivity(history);
        }
        if (v.getId() == R.id.datainfo) {
            alertDataExplain();
            return;
        }
        if (v.getId() == R.id.notask_btn1) {
            StatisticsUtil.access(getActivity(), 28);
            boolean installed = AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme");
            if (!installed) {
                startActivity(new Intent(getActivity(), DouyinInstallActivity.class));
            } else {
                startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
            }
            return;
        }
        if (v.getId() == R.id.notask_btn2) {
            StatisticsUtil.access(getActivity(), 29);
            boolean installed = AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker");
            if (!installed) {
                startActivity(new Intent(getActivity(), FastInstallActivity.class));
            } else {
                startActivity(new Intent(getActivity(), FastIndexActivity.class));
            }
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }
}
