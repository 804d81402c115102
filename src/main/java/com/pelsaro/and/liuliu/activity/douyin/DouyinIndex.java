/*
 * Runs the Douyin task home screen, where a user can fetch and start a task, a task exam or a
 * follow exam. Each resume first checks that the Douyin app is installed. It then calls
 * checkStatus, which loads account, audit and exam state, and that chains into load_total for
 * daily limits and bans. getTask reads the state kept in these fields to decide whether to show a
 * dialog or ask the server for work. Requests share the inherited isLoading flag, so only one runs
 * at a time, and showTips swaps the fetch button for a no-task panel that links to other task
 * sections.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.fast.FastIndex;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.SomeTask;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouyinIndex extends Douyin {
    /**
     * Audit state from the server, used by getTask: 0 sends the user to the audit screen, 2 skips
     * the image-upload check, and 3 is handled in checkStatus. It stays -1 until the first status
     * reply.
     */
    private int check_status = -1;
    /**
     * Privacy state from the server; getTask treats 3 as a reason to send the user to the settings
     * screen before fetching.
     */
    private int secret_status = -1;
    /**
     * Image list from the status reply; when it is null or empty, getTask asks for an upload
     * unless check_status is 2.
     */
    private JSONArray img_check = null;
    private int auto_open_dy = -1;
    /**
     * Follow model from the server, 1 or 2. It picks which follow-guide screen opens and is copied
     * into every fetched task.
     */
    private int attModel = 1;
    private int stepColor = -1;
    // 抖音
    private int today_task_max_praise = 0;
    /**
     * The max fields stay 0 and the count fields stay -1 until load_total reads them, so the "all
     * limits reached" test in getTask is false before the first totals reply (-1 >= 0 fails).
     */
    private int today_task_max_attention = 0;
    private int today_task_max_comment = 0;
    private int today_task_praise_num=-1;
    private int today_task_attention_num=-1;
    private int today_task_comment_num=-1;

    private FrameLayout container;

    private TextView notask;
    private LinearLayout notaskLayout;
    private Button notask_btn1;
    private Button notask_btn2;
    private Button btn;
    /**
     * Message shown by showTips("000"); it is set just before each such call.
     */
    private String eMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_index);


        container = this.findViewById(R.id.advert_douyin_container);

        notask = findViewById(R.id.notask);
        notaskLayout = findViewById(R.id.notask_layout);
        notask_btn1 = this.findViewById(R.id.notask_btn1);
        notask_btn2 = this.findViewById(R.id.notask_btn2);
        btn = findViewById(R.id.btn);
        // The main button always fetches an ordinary task (type 1); the exam buttons are wired
        // later in checkStatus.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTask(1);
            }
        });
        // These ids are the ones handled by the onClick method below.
        addClickListener(R.id.to_subscribe,  R.id.d_list_history, R.id.to_att_tech, R.id.to_mp4, R.id.datainfo, R.id.notask_btn1, R.id.notask_btn2);

        // 加载公告
        this.loadNotice(api("/v4/version/douyin_notice"));
        loadKefuWx(1);

        // Both ad slots are given the same container, and onDestroy clears whatever they added.
        AdvertUtil.showAd(this.getActivity(), "douyin", container);
        AdvertUtil.showAd(this.getActivity(), "huoshan", container);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the Douyin package the screen returns early, so checkStatus is skipped and the
        // status fields keep their last values until a later resume finds the app.
        if (!AppUtil.isAppInstalled(this.getActivity(), "com.ss.android.ugc.aweme")) {
            Alert.confirm(this.getActivity(), "您还没有安装“爆音”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    AppUtil.openUrl(DouyinIndex.this.getActivity(), "https://www.douyin.com/");
                }
            });
            return;
        }

        step(R.id.step_1);

        checkStatus();
    }


    /**
     * Loads the account's Douyin status and updates the audit, privacy, image and exam fields and
     * views. It returns at once if a request is already in progress. It ends by calling
     * load_total, unless the audit state is 3.
     */
    private void checkStatus() {

        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = LoginInfo.getUrl(this.getActivity(), api("/v4/user/getUserDouyin"), null);
        HttpTool.get(this.getActivity(), url, new HttpTool.Run() {

            // Clears the shared busy flag and then lets the base handler go on with the reply.
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");

                step(R.id.step_2);

                // When the server's model differs from the stored one, the new model is saved. On
                // a switch from 2 to 1, the read flag for the first guide is set to 2; on a switch
                // from 1 to 2, the flag for the second guide is set. Each optional field sits in
                // its own try block, so a missing key only leaves that field at its old value.
                try {
                    attModel = data.getInt("wxzb_douyin_att_model");
                    int localAttModel = SPUtil.getWxzbDouyinAttModel(DouyinIndex.this.getActivity());
                    if (attModel != localAttModel) {
                        SPUtil.setWxzbDouyinAttModel(DouyinIndex.this.getActivity(), attModel);

                        if (attModel == 1 && localAttModel == 2) {
                            SPUtil.setIsReadAttTeachDY(DouyinIndex.this.getActivity(), 2);
                        }
                        if (attModel == 2 && localAttModel == 1) {
                            SPUtil.setIsReadAttTeachDY2(DouyinIndex.this.getActivity(), 2);
                        }
                    }

                    // 展示指引
                    if (attModel == 1 || attModel == 2) {
                        DouyinIndex.this.findViewById(R.id.to_att_tech_wrap).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    check_status = data.getInt("check_status");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    secret_status = data.getInt("douyin_is_secret");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An audit state of 3 opens the audit screen with the server's reason and stops
                // here, so images, exams and totals are not loaded. This getString is outside any
                // try, so a missing reason ends the handler with an exception.
                if (check_status == 3) {
                    String check_err_cause = data.getString("check_err_cause");
                    DouyinAudit.go(DouyinIndex.this.getActivity(), check_status, check_err_cause);
                    return;
                }

                try {
                    img_check = data.getJSONArray("img_check");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                step(R.id.step_3);

                // 考试状态
                int user_exam_status = -1;
                try {
                    user_exam_status = data.getInt("user_exam_status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exam states: 1 hides the section. 0 shows it with the take-exam button. 2 adds
                // the failure text and the button, and 3 adds the in-review text with no button. A
                // missing value (-1) shows the section and its status view but sets no text and no
                // button.
                if (user_exam_status != 1) {
                    // 展示考试
                    findViewById(R.id.exam_wrap).setVisibility(View.VISIBLE);
                    if (user_exam_status != 0) {
                        findViewById(R.id.exam_status).setVisibility(View.VISIBLE);
                        if (user_exam_status == 3) {
                            DouyinIndex.this.setText(R.id.exam_status, "审核中");
                        }
                        if (user_exam_status == 2) {
                            DouyinIndex.this.setText(R.id.exam_status, "考试未通过，请学习教学视频，明天再来考试");
                        }
                    }

                    // 参加考试，可点击
                    if (user_exam_status == 0 || user_exam_status == 2) {
                        findViewById(R.id.to_exam).setVisibility(View.VISIBLE);
                        findViewById(R.id.to_exam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTask(2);
                            }
                        });
                    }
                }

                // 关注考试状态
                int douyin_att_exam_flag = -1;
                try {
                    douyin_att_exam_flag = data.getInt("douyin_att_exam_flag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Follow-exam states: 1 shows the section with the button, 2 shows in-review with
                // no button, and 3 shows the failure text plus the button. Any other value,
                // including a missing one, leaves the section hidden.
                if (douyin_att_exam_flag == 1 || douyin_att_exam_flag == 2 || douyin_att_exam_flag == 3) {
                    // 展示考试
                    findViewById(R.id.att_exam_wrap).setVisibility(View.VISIBLE);
                    if (douyin_att_exam_flag == 2 || douyin_att_exam_flag == 3) {
                        findViewById(R.id.att_exam_status).setVisibility(View.VISIBLE);
                        if (douyin_att_exam_flag == 2) {
                            DouyinIndex.this.setText(R.id.att_exam_status, "审核中");
                        }
                        if (douyin_att_exam_flag == 3) {
                            DouyinIndex.this.setText(R.id.att_exam_status, "考试未通过，请阅读“关注指引”，5分钟后再重新参加考试");
                        }
                    }

                    // 参加考试，可点击
                    if (douyin_att_exam_flag == 1 || douyin_att_exam_flag == 3) {
                        findViewById(R.id.to_att_exam).setVisibility(View.VISIBLE);
                        findViewById(R.id.to_att_exam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTask(3);
                            }
                        });
                    }
                }

                // This call checks the same busy flag, so it only sends its request if the flag is
                // already clear when this handler runs.
                load_total();

            }
        });
    }


    /**
     * Loads today's totals, the auto-open setting and any ban or 30-minute limit. It either shows
     * the limit message or reveals the fetch button and hides the no-task panel.
     */
    private void load_total() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = LoginInfo.getUrl(this.getActivity(), api("/v4/douyin2/get_douyin_total"), null);
        HttpTool.get(this.getActivity(), url, new HttpTool.Run() {

            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {

                JSONObject data = jsonObject.getJSONObject("data");
                // 赋值数据
                DouyinIndex.this.setTotalData(data);

                try {
                    auto_open_dy = data.getInt("auto_open_dy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 是否自动开启抖音
                SPUtil.setAutoOpenDy(DouyinIndex.this.getActivity(), auto_open_dy);


                // 是否显示去订阅推送提示
                try {
                    if (data.getInt("is_show_enter_notice_subscribe") == 1) {
                        DouyinIndex.this.findViewById(R.id.to_subscribe_wrap).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // 是否被禁用
                long disabled_limit_time = data.getLong("disabled_limit_time");
                if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis() / 1000) {
                    DouyinIndex.this.eMsg = Cfg.dy("007") + AppUtil.getTs(new Date(disabled_limit_time * 1000));
                    DouyinIndex.this.showTips("000");
                    return;
                }

                //  是否因为30m限制，被禁用
                long getTaskLimitTime = data.getLong("task_get_30m_limit_user_time");
                if (getTaskLimitTime > 0 && getTaskLimitTime > System.currentTimeMillis() / 1000) {
                    DouyinIndex.this.eMsg = Cfg.dy("006") + AppUtil.getTs(new Date(getTaskLimitTime * 1000));
                    DouyinIndex.this.showTips("000");
                    return;
                }

                // All six values share one try block, so one missing key leaves that field and
                // every later field at its previous value.
                try {
                    today_task_max_praise = data.getInt("today_task_max_praise");
                    today_task_max_attention = data.getInt("today_task_max_attention");
                    today_task_max_comment = data.getInt("today_task_max_comment");
                    today_task_praise_num = data.getInt("today_task_praise_num");
                    today_task_attention_num = data.getInt("today_task_attention_num");
                    today_task_comment_num = data.getInt("today_task_comment_num");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DouyinIndex.this.notask.setVisibility(View.GONE);
                DouyinIndex.this.notaskLayout.setVisibility(View.GONE);
                DouyinIndex.this.btn.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Fetches work of the given type: 1 is a task, 2 an exam and any other value a follow exam.
     * Three gates run first, in order, and each shows a dialog instead of fetching: audit state 0,
     * privacy state 3, and missing images without audit state 2. The gates come before the busy
     * check, so a dialog can appear while a request is still running.
     */
    private void getTask(final int type) {
        if (check_status == 0) {
            Alert.confirm(this.getActivity(), Cfg.dy("009"), new Runnable() {
                @Override
                public void run() {
                    DouyinAudit.go(DouyinIndex.this.getActivity(), 0, null);
                }
            }, null, new Alert.AlertOptions().setYesTips(Cfg.dy("010")).setNoTips("关闭"));
            return;
        }

        if (DouyinIndex.this.secret_status == 3) {
            Alert.confirm(this.getActivity(), Cfg.dy("014"), new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(DouyinIndex.this.getActivity(), DouyinSetActivity.class);
                    DouyinIndex.this.startActivity(intent);
                }
            }, null, new Alert.AlertOptions().setYesTips(Cfg.dy("015")).setNoTips("关闭"));
            return;
        }

        // Before any status reply, check_status is -1 and img_check is null, so a tap lands on the
        // upload prompt.
        if (check_status != 2 && (img_check == null || img_check.length() == 0)) {
            Alert.confirm(this.getActivity(), Cfg.dy("011"), new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(DouyinIndex.this.getActivity(), DouyinCenterUpload.class);
                    DouyinIndex.this.startActivity(intent);
                }
            }, null, new Alert.AlertOptions().setYesTips(Cfg.dy("012")).setNoTips("关闭"));
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        // This is called just before every fetch request.
        SomeTask.lastTaskDay(this.getActivity());

        String path;
        if (type == 1) {
            path = "/v4/douyin2/get_douyin_task";
        } else if (type == 2) {
            path = "/v4/douyin2/get_douyin_exam";
        } else {
            path = "/v4/douyin2/get_douyin_att_exam";
        }

        String url = LoginInfo.getUrl(this.getActivity(), api(path), "appversion=1.0");
        HttpTool.get(this.getActivity(), url, new HttpTool.Run() {

            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");

                JSONArray task_list = data.getJSONArray("task_list");
                // Only the first task is used. It is tagged with the requested type and the
                // current follow model before it is passed on.
                if (task_list.length() > 0) {
                    // 取第一个
                    JSONObject task = task_list.getJSONObject(0);
                    task.put("local_task_type", type);
                    task.put("wxzb_douyin_att_model", attModel);

                    int is_have = data.getInt("is_have");
                    // If is_have is 1, startTask asks the server to start the task before opening
                    // the task screen; any other value opens the task screen directly. startTask
                    // checks the busy flag too, so it only proceeds if the flag is already clear
                    // when this handler runs.
                    if (is_have == 1) {
                        // 如果已领取
                        startTask(task, type);
                        return;
                    } else {
                        go(task, DouyinStart.class);
                        return;
                    }
                }

                if (type == 1) {
                    DouyinIndex.this.showTips("001");
                } else {
                    Alert.alert(DouyinIndex.this.getActivity(), "暂时没有考试，请5分钟后再来。若5分钟后仍没有考试，请联系客服");
                }

            }

            // Handles replies that are not a success. Code 100015 opens the DouyinDuid screen,
            // 200015 shows the message and closes this screen when it is dismissed, and 200016
            // offers a version check.
            @Override
            public void ifelse(JSONObject jsonObject) throws Exception {
                if ("100015".equals(jsonObject.getString("code"))) {
                    Intent intent = new Intent(DouyinIndex.this.getActivity(), DouyinDuid.class);
                    DouyinIndex.this.startActivity(intent);
                } else if ("200015".equals(jsonObject.getString("code"))) {
                    Alert.alert(DouyinIndex.this.getActivity(), jsonObject.getString("msg"), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if ("200016".equals(jsonObject.getString("code"))) {
                    Alert.alert(DouyinIndex.this.getActivity(), jsonObject.getString("msg"), new Runnable() {
                        @Override
                        public void run() {
                            VersionReceiver.check(DouyinIndex.this.getActivity(), true);
                        }
                    }, new Alert.AlertOptions().setYesTips("检查新版本"));
                } else {
                    // For ordinary tasks, a non-blank server message wins. Otherwise, if praise is
                    // 10/10, attention 5/5 and comment 3/3, the daily-limit text "005" is shown.
                    // With comment at 2/3 instead, the generic "001" text is shown. A missing msg
                    // is caught and falls through to that count test.
                    if (type == 1) {
                        try {
                            String msg = jsonObject.getString("msg");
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
                                && today_task_comment_num >= today_task_max_comment) {
                            eMsg = Cfg.dy("005");
                            showTips("000");
                        } else {
                            showTips("001");
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Alert.alert(DouyinIndex.this.getActivity(), msg);
                    }
                }
            }
        });
    }

    /**
     * Marks the task as started on the server using its tid, with the path chosen by type as in
     * getTask. On success it opens the task screen; on failure it shows the server message as a
     * toast.
     */
    private void startTask(final JSONObject task0, final int type) throws Exception{
        if (isLoading) {
            return;
        }
        isLoading = true;

        String path;
        if (type == 1) {
            path = "/v4/douyin2/start_douyin_task";
        } else if (type == 2) {
            path = "/v4/douyin2/start_douyin_exam";
        } else {
            path = "/v4/douyin2/start_douyin_att_exam";
        }

        String url = LoginInfo.getUrl(this.getActivity(), api(path), "tid=" + task0.getString("tid"));
        HttpTool.get(this.getActivity(), url, new HttpTool.Run() {

            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jsonObject) {
                // 跳转到测评界面
                DouyinIndex.this.go(task0, DouyinStart.class);
            }

            @Override
            public void ifelse(JSONObject jsonObject) throws Exception {
                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 显示提示文字
     */
    private void showTips(String msgKey) {
        // This local variable hides the field of the same name. Key "000" reads the field that
        // callers set just before, and any other key is looked up with Cfg.dy. Blank results are
        // replaced by fixed placeholder text.
        String eMsg;
        if (msgKey.equals("000")) {
            eMsg = this.eMsg;
            if (AppUtil.isBlank(eMsg)) {
                eMsg = "eMsg none";
            }
        } else {
            eMsg = Cfg.dy(msgKey);
            if (AppUtil.isBlank(eMsg)) {
                eMsg = "msg none";
            }
        }

        // The fetch button is hidden until a later load_total success shows it again and hides
        // this panel.
        this.btn.setVisibility(View.GONE);

        this.notask.setText(eMsg);
        this.notask.setVisibility(View.VISIBLE);
        this.notaskLayout.setVisibility(View.VISIBLE);

        this.notask_btn1.setText("去做KS任务");
        this.notask_btn2.setText("去做PDD任务");
    }


    @Override
    public void onClick(View v) {
        // The checks are independent ifs, and each id matches only one of them.
        if (v.getId() == R.id.to_subscribe) {
            Intent intent = new Intent(DouyinIndex.this.getActivity(), NoticeWeixinSubscribe.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.to_att_tech) {
            // Model 1 opens the first guide screen and any other value opens the second one; the
            // model is also passed as an extra.
            Intent intent = new Intent(DouyinIndex.this.getActivity(), attModel == 1 ? DouyinAttTeach.class : DouyinAttTeach2.class);
            intent.putExtra("model", attModel);
            startActivity(intent);
        }

        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(this.getActivity(), PlayMp4.douyin);
        }

        if (v.getId() == R.id.d_list_history) {
            Intent intent = new Intent(this.getActivity(), DouyinHistoryList.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.datainfo) {
            alertDataExplain();
        }

        if (v.getId() == R.id.notask_btn1) {
            Intent intent = new Intent(DouyinIndex.this.getActivity(), FastIndex.class);
            // Both no-task buttons open the other section with openAdvert set to true.
            intent.putExtra("openAdvert", true);
            DouyinIndex.this.startActivity(intent);
        }
        if (v.getId() == R.id.notask_btn2) {
            Intent intent = new Intent(DouyinIndex.this.getActivity(), PddIndex.class);
            intent.putExtra("openAdvert", true);
            DouyinIndex.this.startActivity(intent);
        }
    }


    private void step(@IdRes int step) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the ad views added in onCreate when the screen is destroyed.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }
}
