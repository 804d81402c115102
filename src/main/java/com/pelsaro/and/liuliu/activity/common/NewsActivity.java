/*
 * Shows a news article loaded by the "nid" extra and, while the daily reward quota lasts, fills a
 * circular progress view from a background thread as a reading timer. The article request chains
 * into the quota request, which starts the first timer run, and every fifth finished run claims a
 * reward through the main-thread handler. Progress and the run count live in SPUtil, so they carry
 * across pauses and visits. onStop saves progress and makes a running thread stop, and a touch-up
 * on the scroll view starts the next run. A share menu fetches a share card and may arm a dialog
 * shown on resume.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.ui.WrapperContentView;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.CircleProgressView;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.SharePopwindow;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
    private ScrollView scrollView;
    private TextView author;
    private WrapperContentView content;
    private TextView title;
    private String id;
    private ImageView back;
    private CircleProgressView circleProgressView;

    private View mAnnounce;
    private int nums;
    private int rewardPrice;
    private TextView shareText;
    private RelativeLayout shareLayout;
    private ImageView share_tip;
    private String sharePrice;
    private String friendPrice;
    private String imgurl;
    private Button shareBtn;

    private SharePopwindow mPopwindow;

    /**
     * Set to 1 only when the last share response had flag "1"; onResume needs it to show the share
     * dialog.
     */
    private int show = 0;

    private int mCurrentProgress = 0;

    private boolean load = false;
    /**
     * Written by the main thread and read by the timer thread; false asks a running
     * ProgressRunable to pause at its next step.
     */
    private boolean isShow = true;

    /**
     * Built while the activity is constructed on the main thread, so message 1 from
     * ProgressRunable runs finishRead and its toasts there; progress is reset first so the next
     * cycle starts from an empty circle.
     */
    private  Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(1 == msg.what) {
                mCurrentProgress = 0;
                SPUtil.setReadProgress(NewsActivity.this, 0);
                finishRead();
            }

            return false;
        }
    });

    /**
     * Seconds the circle takes to go from 0 to 100 over five runs; the server's
     * rule_duration_second replaces the default before the first run can start.
     */
    private int readDuration = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        shareLayout = findViewById(R.id.new_share_layout);
        shareText = findViewById(R.id.new_share_text);
        share_tip = findViewById(R.id.share_tip);
        scrollView = findViewById(R.id.scroll_view);
        title = findViewById(R.id.news_title);
        author = findViewById(R.id.news_author);
        content = findViewById(R.id.news_content);
        circleProgressView = findViewById(R.id.new_circle_progress);

        mAnnounce = findViewById(R.id.news_under);
        FrameLayout frameLayout = findViewById(R.id.news_advert);
        if(getIntent() != null) {
            id = getIntent().getStringExtra("nid");
            imgurl = getIntent().getStringExtra("imgUrl");
        }
        // The timer only starts once both the article request and the quota request that init
        // chains into have succeeded.
        init();
        circleProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                startActivity(intent);
            }
        });
        // 监听onTouchEvent
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // load is true only while no ProgressRunable is running. A release of the finger
                // then resumes a paused read or starts the next one, never a second thread: load
                // is cleared here, before a quick second release can see it.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(load){
                        load = false;
                        // 开启获取奖励
                        new Thread(new ProgressRunable()).start();
                    }
                }
                return false;
            }
        });
        // Clears the stored share-dialog flag on each open, so a flag left from earlier does not
        // show the dialog here.
        SPUtil.setIs_share_news_alert(this, 0);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopwindow = new SharePopwindow(getActivity(), itemsOnClick);
                mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void showShareDialog(){
        SPUtil.setIs_share_news_alert(this, 0);
        AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
        View dialogView = View.inflate(this, R.layout.alert_new_share, null);
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        TextView price = dialogView.findViewById(R.id.share_price);
        TextView clickPrice = dialogView.findViewById(R.id.share_click_price);
        // Prices come as strings and are scaled by 10000 into points, e.g. "0.002" becomes 20;
        // onResume calls this only when show is 1, which is set together with both prices.
        String priceText = AppUtil.simplifyNumber(Double.parseDouble(sharePrice) * 10000) + "";
        String clickText = AppUtil.simplifyNumber(Double.parseDouble(friendPrice) * 10000) + "";
        price.setText(priceText + "积分");
        clickPrice.setText(clickText + "积分");
        Button btn = dialogView.findViewById(R.id.news_share_btn);
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        FrameLayout frameLayout = dialogView.findViewById(R.id.news_share_advert);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's button closes the whole activity, not only the dialog.
                finish();
            }
        });
        alertDialog.show();
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes the popup and restores full window alpha before sharing; pengyouquan shares
            // with type 1, weixinghaoyou with type 0, and other ids only close the popup.
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(NewsActivity.this, 1f);
            switch (v.getId()){
                case R.id.pengyouquan:
                    share(1);
                    break;
                case R.id.weixinghaoyou:
                    share(0);
                    break;
            }
        }
    };

    private void init(){
        String qs = "id="+ id;
        HttpTool.get(this, LoginInfo.getUrl(this, api("/v4/news/detail"), qs), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                title.setText(data.getString("title"));
                author.setText(data.getString("author"));
                content.setContent(data.getString("content"));
                mAnnounce.setVisibility(View.VISIBLE);
                initTotal();
            }
        });
    }

    private void initTotal(){
        HttpTool.get(this, LoginInfo.getUrl(this, api("/v4/news/total"), null), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                // Rewards left today, e.g. a max of 10 with 7 done leaves 3.
                nums = data.getInt("today_task_max")  - data.getInt("today_task_amount");
                // Scaled to points for the progress label, e.g. 0.0005 gives 5; the int cast drops
                // any remainder.
                rewardPrice = (int)(data.getDouble("rule_coin_get") * 10000);
                readDuration = data.getInt("rule_duration_second");
                if(nums > 0){
                    // 开启获取奖励
                    new Thread(new ProgressRunable()).start();
                }else {
                    // With no rewards left, dropping the touch listener means no touch-up can
                    // start a run on this screen.
                    scrollView.setOnTouchListener(null);
                    circleProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void finishRead(){
        HttpTool.get(this, LoginInfo.getUrl(this, api("/v4/news/finish"), null), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                // When this reward used up today's quota, the touch listener is removed so no
                // further runs start; the circle stays visible.
                if(data.getInt("today_task_max") - data.getInt("today_task_amount") <= 0){
                    scrollView.setOnTouchListener(null);
                    Toast.makeText(NewsActivity.this, "今日奖励次数用光啦~", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(NewsActivity.this, "获得积分", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void ifelse(JSONObject data) throws Exception {
                // The toast shows the response code, or nothing after the colon when the response
                // has none.
                String code = "";
                try{
                    code = data.getString("code");
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(NewsActivity.this, "奖励发放失败，请休息会再来：" + code, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        // The dialog appears only when the stored flag is 1 and the last share response set show
        // to 1; resuming does not restart the timer, which waits for a touch-up.
        if(SPUtil.getIs_share_news_alert(this) == 1){
            if(show == 1){
                showShareDialog();
            }

        }
    }

    class ProgressRunable implements Runnable {

        @Override
        public void run() {
            // Clearing load at the start keeps touch-ups from starting a second run while this one
            // works.
            load = false;
            int currentNums = SPUtil.getReadNums(NewsActivity.this);
            // Only a zero in-memory value is replaced by the saved progress, so a new visit
            // resumes where onStop left off while a live screen keeps its own value.
            if(0 == mCurrentProgress) {
                mCurrentProgress = SPUtil.getReadProgress(NewsActivity.this);
            }

            currentNums++;
            // Each run fills the next fifth of the circle: stored count plus one, times 20, e.g. a
            // stored count of 2 gives a target of 60.
            int targetRate = (int) (currentNums /5f * 100);
            while (mCurrentProgress < targetRate) {
                // activity不显示了，暂停进度条, 并标注恢复进度条继续进行
                if(!isShow){
                    // A paused run returns before saving the count, so the resumed run computes
                    // the same target and continues from the current progress.
                    load = true;
                    return;
                }
                // Each step adds 1 point and sleeps readDuration * 10 ms, e.g. 30 seconds gives
                // 300 ms a step and 6 seconds a fifth.
                mCurrentProgress += 1;
                circleProgressView.setProgress(mCurrentProgress, rewardPrice);
                try {
                    Thread.sleep(readDuration * 1000 / 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The fifth run resets the stored count and hands the reward claim to the handler;
            // earlier runs only store their count.
            if (currentNums == 5) {
                SPUtil.setReadNums(NewsActivity.this, 0);
                mHandler.sendEmptyMessage(1);
            } else {
                SPUtil.setReadNums(NewsActivity.this, currentNums);
            }

            // Setting load again lets the next touch-up start the next run.
            load = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves progress for the next visit and flags the timer thread to pause at its next step.
        SPUtil.setReadProgress(this, mCurrentProgress);
        isShow = false;
    }

    /**
     * Type 0 shares an image card and any other type a moments card; the share call runs on a new
     * thread once the server returns the card fields.
     */
    private void share(final int type){
        String qs = "tid="+ id;
        HttpTool.get(this, LoginInfo.getUrl(this, api("/v4/msg/app_inforam_nwes_share"), qs), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                final String url = data.getString("url");
                String flag = data.getString("flag");
                final String title = data.getString("title");
                final String desc = data.getString("desc");
                final String imgUrl = data.getString("thumbnail");
                // Only flag "1" stores the prices and arms the dialog; any other flag disarms it.
                if(flag.equals("1")){
                    show = 1;
                    sharePrice = data.getString("price");
                    friendPrice = data.getString("friendprice");
                }else {
                    show = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(type == 0){
                            WeixinUtil.shareImgCard(BaseActivity.getWxApi(NewsActivity.this), title, desc, url, imgUrl);
                        }else {
                            WeixinUtil.sharePYQCard(BaseActivity.getWxApi(NewsActivity.this), title, desc, url, imgUrl);
                        }
                    }
                }).start();

            }
        });
    }
}
