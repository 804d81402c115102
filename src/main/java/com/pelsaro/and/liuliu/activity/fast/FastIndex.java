/*
 * Home screen for native KS tasks. On each resume it checks that the KS app is installed. It then
 * fetches the user's review status and, unless that status blocks work, the daily totals that
 * decide whether the task button or a notice is shown; the notice links to two other task screens.
 * Tapping the button or the exam link fetches one task or exam, may pass it through the up-limit
 * warning flow, and then either asks the server to start it first or opens FastStart with it
 * directly. The four requests share the inherited isLoading flag, and while it is set each of them
 * returns without sending. Status fields saved by checkStatus feed getTask and isLimit, and eMsg
 * carries the text that showTips shows for code 000.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastIndex extends Fast {

    /**
     * At most one timer is kept: showCountdown cancels the old one before replacing it, and
     * onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;
    private TextView notask;
    private LinearLayout notaskLayout;
    private Button notask_btn1;
    private Button notask_btn2;
    /**
     * Text for showTips("000"). It is set just before each such call, in load_total and in
     * getTask's error path.
     */
    private String eMsg;
    /**
     * Review status from checkStatus. It stays -1 until that request succeeds, so getTask skips
     * its status-0 prompt before then. A value of 0 makes getTask open the audit prompt, 3 opens
     * FastAudit with the error cause, and 4 shows tip 004.
     */
    private int check_status = -1;
    /**
     * Upload-limit level from the server. A value of 0 makes getTask bypass isLimit, 1 or 2 gets a
     * one-time notice, and 3 or more with an expiry gets the countdown.
     */
    private int up_limit = 0;
    /**
     * Expiry of that limit in epoch seconds; showCountdown multiplies it by 1000 to compare with
     * millisecond clock time.
     */
    private long up_limit_expired = 0;
    private String up_limit_intro;
    private TextView limitTime;
    private Button btn;
    /**
     * When this is 1, the audit prompt in getTask shows att_up_limit_intro instead of tip 009.
     */
    private int att_up_limit = 0;
    private String att_up_limit_intro;
    /**
     * Ad container, filled in onCreate and emptied in onDestroy.
     */
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_index);
        container = findViewById(R.id.advert_fast_container);
        notask = findViewById(R.id.notask);
        notaskLayout = findViewById(R.id.notask_layout);
        notask_btn1 = findViewById(R.id.notask_btn1);
        notask_btn2 = findViewById(R.id.notask_btn2);
        btn = findViewById(R.id.btn);
        // The main button asks for a normal task (type 1); exams use type 2 through the to_exam
        // link set up in load_total.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTask(1);
            }
        });
        // All six views route to the onClick below.
        addClickListener(R.id.to_subscribe, R.id.history, R.id.to_mp4, R.id.datainfo, R.id.notask_btn1, R.id.notask_btn2);

        loadNotice(api("/v4/version/kuaishou_notice"));

        // 加载客服微信号
        loadKefuWx(2);
        AdvertUtil.showAd(getActivity(), "fast", container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so status and totals are fetched again after
        // the user comes back from a task or audit page. When KS is missing nothing is loaded, and
        // confirming the dialog opens the KS mobile site.
        if(!AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker")){

            Alert.confirm(getActivity(), "您还没有安装“KS”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    AppUtil.openUrl(getActivity(), "http://m.kuaishou.com/");
                }
            });
        }else{
            checkStatus();
        }
    }

    private void showGuide(int nowStep) {
    }

    private void checkStatus() {

        // This flag is shared with load_total, getTask and startTask; while it is set, a second
        // request is not sent.
        if(isLoading){
            return;
        }
        isLoading = true;
        String api = api("/v4/user/getUserKuaishou");
        api = LoginInfo.getUrl(getActivity(), api, null);
        HttpTool.get(getActivity(), api, new HttpTool.Run() {
            @Override
            public boolean run() {
                // Clears the shared flag for this request before the base handling runs.
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject res) throws Exception {
                JSONObject data = res.getJSONObject("data");
                // Fields are read in order, so if one key is missing, the fields after it keep
                // their earlier values. If ks_check_status itself is missing on the first load,
                // check_status stays -1.
                try{
                    check_status = data.getInt("ks_check_status");
                    up_limit = data.getInt("ks_24h_up_limit");
                    up_limit_expired = data.getLong("ks_24h_up_limit_expired");
                    up_limit_intro = data.getString("ks_24h_up_limit_intro");
                    att_up_limit = data.getInt("ks_att_up_limit");
                    att_up_limit_intro = data.getString("ks_att_up_limit_intro");
                }catch (Exception e){e.printStackTrace();}
                // Only statuses other than 3 and 4 go on to the totals request. Status 0 still
                // loads the totals; it is blocked later, in getTask.
                if(check_status == 4){
                    showTips("004");
                }else if(check_status == 3){
                    String err_cause = data.getString("ks_check_err_cause");
                    FastAudit.go(getActivity(), check_status, err_cause);
                }else{
                    load_total();
                }
            }
        });
    }

    private int btn_guide_state;

    private void load_total(){
        if(isLoading){
            return;
        }
        isLoading = true;
        String api = api("/v4/kuaishou/get_kuaishou_total");
        api = LoginInfo.getUrl(getActivity(), api, null);
        HttpTool.get(getActivity(), api, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject res) throws Exception {
                JSONObject data = res.getJSONObject("data");
                setTotalData(data);

                try{
                    int is_show_enter_notice_subscribe = data.getInt("is_show_enter_notice_subscribe");
                    if(is_show_enter_notice_subscribe == 1){
                        findViewById(R.id.to_subscribe_wrap).setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){e.printStackTrace();}

                // If the key is missing, -1 is treated like a failed exam state: exam_wrap and the
                // status line are shown, but no text is set and no exam link appears.
                int exam_status = -1;
                try{
                    exam_status = data.getInt("exam_status");
                }catch (Exception e){e.printStackTrace();}
                // Status 1 leaves the exam area as it is. Status 0 shows only the exam link, 2
                // shows the failure text plus the link, and 3 shows the under-review text without
                // a link.
                if(exam_status != 1){
                    findViewById(R.id.exam_wrap).setVisibility(View.VISIBLE);
                    if(exam_status != 0){
                        findViewById(R.id.exam_status).setVisibility(View.VISIBLE);
                        if(exam_status == 3){
                            setText(R.id.exam_status, "审核中");
                        } if(exam_status == 2){
                            setText(R.id.exam_status, "考试未通过，请学习教学视频，明天再来考试");
                        }
                    }
                    if(exam_status == 0 || exam_status == 2){
                        findViewById(R.id.to_exam).setVisibility(View.VISIBLE);
                        findViewById(R.id.to_exam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getTask(2);
                            }
                        });
                    }
                }


                // Both times are in seconds. For example, a value 120 s after now shows tip 007
                // followed by the formatted end time, and the method returns before the task
                // button is shown.
                long disabled_limit_time = data.getLong("disabled_limit_time");
                if(disabled_limit_time > 0){
                    long curTime = System.currentTimeMillis() / 1000;
                    if(disabled_limit_time > curTime){
                        eMsg = Cfg.ks("007") + AppUtil.getTs(new Date(disabled_limit_time*1000));
                        showTips("000");
                        return;
                    }
                }
                // The same check for the 30-minute fetch limit, using text 006. It is reached only
                // when the account-disable check above did not return.
                long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if(task_get_30m_limit_user_time > 0){
                    long curTime = System.currentTimeMillis() / 1000;
                    if(task_get_30m_limit_user_time > curTime){
                        eMsg = Cfg.ks("006") + AppUtil.getTs(new Date(task_get_30m_limit_user_time*1000));
                        showTips("000");
                        return;
                    }
                }
                // Example: maxima of 10, 5 and 5 sum to 20, so a task amount of 20 shows quota
                // text 005. If any of the four keys is missing, the check is skipped and the
                // button is shown.
                try{
                    int today_task_max_praise = data.getInt("today_task_max_praise");
                    int today_task_max_attention = data.getInt("today_task_max_attention");
                    int today_task_max_comment = data.getInt("today_task_max_comment");
                    int today_task_amount = data.getInt("today_task_amount");
                    int all = today_task_max_praise + today_task_max_attention + today_task_max_comment;
                    if(today_task_amount >= all){
                        eMsg = Cfg.ks("005");
                        showTips("000");
                        return;
                    }
                }catch (Exception e){e.printStackTrace();}
                // This is reached only when none of the three limit checks returned. It swaps the
                // notice for the task button.
                notask.setVisibility(View.GONE);
                notaskLayout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * local_task_type is 1 for a normal task and 2 for an exam. The status-0 prompt comes before
     * the isLoading guard, so it appears even while another request is pending. It sends no
     * request, and confirming it opens FastAudit with status 0.
     */
    private void getTask(final int local_task_type) {
        if(check_status == 0){
            if(att_up_limit == 1){
                Alert.confirm(getActivity(), att_up_limit_intro, new Runnable() {
                    @Override
                    public void run() {
                        FastAudit.go(getActivity(), 0, null);
                    }
                }, null, new Alert.AlertOptions().setYesTips(Cfg.ks("010")).setNoTips("关闭"));
            }else{
                Alert.confirm(getActivity(), Cfg.ks("009"), new Runnable() {
                    @Override
                    public void run() {
                        FastAudit.go(getActivity(), 0, null);
                    }
                }, null, new Alert.AlertOptions().setYesTips(Cfg.ks("010")).setNoTips("关闭"));
            }
            return;
        }
        if(isLoading){
            return;
        }
        isLoading = true;
        String api;
        // Task and exam requests use separate endpoints but share the handling below.
        if(local_task_type == 1){
            api = api("/v4/kuaishou/get_kuaishou_task");
        } else {
            api = api("/v4/kuaishou/get_kuaishou_exam");
        }
        api = LoginInfo.getUrl(getActivity(), api, null);
        HttpTool.get(getActivity(), api, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject res) throws Exception {
                JSONObject data = res.getJSONObject("data");
                JSONArray task_list = data.getJSONArray("task_list");
                int taskLen = task_list.length();
                if(taskLen > 0){

                    // Only the first entry is used. Its type is put into the task object that is
                    // passed on, so later screens can tell a task from an exam.
                    JSONObject task = task_list.getJSONObject(0);
                    task.put("local_task_type", local_task_type);
                    // An is_have value of 1 goes through startTask, which calls the start endpoint
                    // before opening FastStart; any other value opens FastStart directly.
                    final int is_have_prev_task = data.getInt("is_have");
                    // A positive limit level sends the same choice through isLimit, which may show
                    // a notice first or hold the task back.
                    if(up_limit > 0){
                        isLimit(is_have_prev_task, task, local_task_type);
                    } else {
                        if(is_have_prev_task == 1){
                            startTask(task, local_task_type);
                        } else {
                            go(task, FastStart.class);
                        }
                    }
                } else {
                    // An empty list gives an on-screen notice (tip 001) for tasks, but only an
                    // alert for exams.
                    if(local_task_type == 1){
                        showTips("001");
                    } else {
                        Alert.alert(getActivity(), "暂时没有考试任务，请5分钟后再来。若5分钟后仍没有考试任务，请联系客服");
                    }
                }

            }

            @Override
            public void ifelse(JSONObject res) throws Exception {
                // Non-success replies: for tasks, a non-blank server msg goes through eMsg,
                // otherwise tip 001 is shown; for exams, the msg is shown in an alert.
                if(local_task_type == 1){
                    try{
                        String msg = res.getString("msg");
                        if(AppUtil.isNotBlank(msg)){
                            eMsg = msg;
                            showTips("000");
                            return;
                        }
                    }catch (Exception e){e.printStackTrace();}
                    showTips("001");
                } else {
                    String msg = res.getString("msg");
                    Alert.alert(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Sends the task's tid with the login parameters. On success it opens FastStart with the same
     * task object; on failure it toasts the server message and stays. It throws before sending if
     * the task has no tid.
     */
    private void startTask(final JSONObject task, final int local_task_type) throws Exception{
        if(isLoading){
            return;
        }
        isLoading = true;
        String api;
        if(local_task_type == 1){
            api = api("/v4/kuaishou/start_kuaishou_task");
        } else {
            api = api("/v4/kuaishou/start_kuaishou_exam");
        }

        String query = "tid=" + task.getString("tid");
        api = LoginInfo.getUrl(getActivity(), api, query);
        HttpTool.get(getActivity(), api, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject res) {
                go(task, FastStart.class);
            }

            @Override
            public void ifelse(JSONObject res) throws Exception {
                Toast.makeText(getApplicationContext(), res.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The level stored in SPUtil records which notice the user has already seen. Example: up_limit
     * 3 with stored 0 gives an alert on the first tap, which stores 4 and shows the countdown but
     * opens no task. On the second tap, 4 differs from 3, so the countdown shows and the task
     * proceeds. If up_limit is 4 and 4 is stored, the values match and the task proceeds with no
     * countdown.
     */
    private void isLimit(final int is_have_prev_task, final JSONObject task, final int local_task_type) {
        int spUpLimit = SPUtil.getUpLimit(this);
        if(spUpLimit != up_limit){
            // Levels 1 and 2 store the level only after the alert is dismissed, then proceed. The
            // notice therefore appears once per change of level.
            if(up_limit > 0 && up_limit < 3){
                Alert.alert(this, up_limit_intro, new Runnable() {
                    @Override
                    public void run() {
                        SPUtil.setUpLimit(getActivity(), up_limit);
                        if(is_have_prev_task == 1){
                            try {
                                startTask(task, local_task_type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            go(task, FastStart.class);
                        }
                    }
                });
                return;
            } else if(up_limit >= 3 && up_limit_expired > 0){
                if(spUpLimit == 4){
                    limitTime = findViewById(R.id.up_limit_time);
                    limitTime.setVisibility(View.VISIBLE);
                    showCountdown();
                    findViewById(R.id.up_limit_notice).setVisibility(View.VISIBLE);
                    if(is_have_prev_task == 1){
                        try {
                            startTask(task, local_task_type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        go(task, FastStart.class);
                    }
                } else {
                    Alert.alert(this, up_limit_intro, new Runnable() {
                        @Override
                        public void run() {
                            SPUtil.setUpLimit(getActivity(), 4);
                            limitTime = findViewById(R.id.up_limit_time);
                            limitTime.setVisibility(View.VISIBLE);
                            showCountdown();
                            findViewById(R.id.up_limit_notice).setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Both level-3+ branches return here. A level of 3 or more with an expiry of 0
                // falls through to the plain routing below.
                return;
            }
        }

        if(is_have_prev_task == 1){
            try {
                startTask(task, local_task_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            go(task, FastStart.class);
        }
    }

    /**
     * up_limit_expired is in seconds. For an expiry 600 s ahead, countTime is 600000 ms, and each
     * 1000 ms tick shows millisUntilFinished/1000 remaining seconds. A time already past makes the
     * timer finish at once and hide both views.
     */
    private void showCountdown() {
        long nowTime = System.currentTimeMillis();
        long upTime = up_limit_expired * 1000;
        long countTime = upTime - nowTime;
        // Cancelling first keeps an earlier timer from also writing to limitTime.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(countTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                limitTime.setText(AppUtil.formatLongToTimeStr(millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                findViewById(R.id.up_limit_time).setVisibility(View.GONE);
                findViewById(R.id.up_limit_notice).setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }


    /**
     * Code "000" shows eMsg; any other code shows its text from Cfg.ks. Blank text falls back to a
     * placeholder. The task button is replaced by the notice and two links to other task screens.
     */
    private void showTips(String msg_header){
        String msg;
        if(msg_header.equals("000")){
            msg = eMsg;
            if(AppUtil.isBlank(msg)){
                msg = "eMsg none";
            }
        } else {

            msg = Cfg.ks(msg_header);
            if(AppUtil.isBlank(msg)){
                msg = "msg none";
            }
        }

        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
        notaskLayout.setVisibility(View.VISIBLE);
        notask_btn1.setText("去做PDD任务");
        notask_btn2.setText("去做小红薯任务");
    }

    @Override
    public void onClick(View view) {
        // Each view id matches at most one of these independent checks.
        if(view.getId() == R.id.to_subscribe){
            startActivity(new Intent(getActivity(), NoticeWeixinSubscribe.class));
        }
        if(view.getId() == R.id.to_mp4){
            PlayMp4.go(getActivity(), PlayMp4.kuaishou_1);
        }
        if(view.getId() == R.id.history){
            startActivity(new Intent(getActivity(), FastHistoryList.class));
        }
        if(view.getId() == R.id.datainfo){
            alertDataExplain();
        }
        // Both alternative screens are opened with openAdvert set to true.
        if(view.getId() == R.id.notask_btn1){
            Intent intent = new Intent(getActivity(), PddIndex.class);
            intent.putExtra("openAdvert", true);
            startActivity(intent);
        }
        if(view.getId() == R.id.notask_btn2){
            Intent intent = new Intent(getActivity(), BookIndex.class);
            intent.putExtra("openAdvert", true);
            startActivity(intent);
        }
    }

    private int stepColor = Color.WHITE;

    private void step(@IdRes int matchViewId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views of the destroyed activity.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Removes the ad views added by AdvertUtil.showAd in onCreate.
        if(container != null && container.getChildCount() > 0){
            container.removeAllViews();
        }
    }
}
