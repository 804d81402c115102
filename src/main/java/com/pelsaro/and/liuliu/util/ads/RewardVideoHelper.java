/*
 * Loads and plays reward video ads through AdsController, keeps a per-day count of rewarded views
 * in SharedPreferences, and asks the server for the award after each reward. All state is static:
 * init stores the context, WebView and activity, resets the day key and unlocks loading, and
 * release locks it again. startLoadRewardVideo requests an ad. Its callbacks post messages to a
 * main-thread handler. A cached video triggers play. A reward bumps and saves the count, then
 * fetches the award and shows it in a toast.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RewardVideoHelper
{
    public static String TAG = "RewardVideoHelper";
    private static String SP_NAME = "66read_reward_video_sp";
    private static String KEY_TODAY = "today";

    public static final int MSG_LOAD_AD = 1;
    public static final int MSG_REWARD = 2;
    public static final int MSG_SHOW_PLAY_BTN = 3;
    public static final int MSG_HIDE_PLAY_BTN = 4;
    public static final int MSG_PLAY_AD = 5;

    private static Context sContext;
    private static WebView sWebView;
    private static Activity sActivity;

    private static IRewardVideoAd sRewardVideoAd;
    /**
     * Bound to the main looper, so the award request, toast, WebView calls and ad playback run on
     * the UI thread whichever thread posts the message.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_LOAD_AD){
                startLoadRewardVideo();
            }else if(msg.what == MSG_REWARD){
                Api.getApi(sActivity);
                String url = Api.url("/v4/ads/awards");
                url = LoginInfo.getUrl(sActivity, url, null);

                HttpTool.get(sActivity, url, new HttpTool.Run() {

                    @Override
                    public void if100000(JSONObject baseJson) throws Exception {
                        JSONObject data = baseJson.getJSONObject("data");
                        double coinValue = data.getDouble("coin");
                        // The server reports coin as a fraction; it is scaled by 10000 and
                        // truncated, so 0.5 shows 5000 and 0.00019 shows 1.
                        int coin = (int) (coinValue * 10000);
                        Toast toast = Toast.makeText(sActivity, "恭喜您，获得了" + coin + "积分", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                });
            }else if(msg.what == MSG_SHOW_PLAY_BTN){
                showH5PlayButton(sContext, sWebView);
            }else if(msg.what == MSG_HIDE_PLAY_BTN){
                hideH5PlayButton(sContext, sWebView);
            }else if(msg.what == MSG_PLAY_AD){
                startPlayRewardVideoAd();
            }
        }
    };

    /**
     * Set when a request starts and cleared only by onError or onVideoCached, so a second load
     * between those points is refused.
     */
    private static boolean sIsLoading = false;

    /**
     * Starts true, so loads are ignored until init runs.
     */
    private static boolean sIsReleased = true;

    private static String sToday;
    private static int sWatchCounter = 0;

    /**
     * Created once from the first context passed in and reused afterwards.
     */
    private static synchronized SharedPreferences getSp(Context context){
        if(sSp == null) {
            sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sSp;
    }

    /**
     * Must run before any load. A stored day key is reused on the same day; on any other day (or
     * when none is stored) today's date is written, so the count starts again.
     */
    public static void init(@NonNull Context context,
                            @NonNull WebView webView, Activity activity){
        sContext = context;
        sWebView = webView;
        sActivity = activity;
        sIsReleased = false;
        SharedPreferences.Editor editor = getSpEditor(sContext);
        sToday = getSp(sContext).getString(KEY_TODAY, "");
        // The day key is an eight-digit year-month-day string; a mismatch or an empty stored value
        // means a new day.
        if(!TextUtils.equals(sToday, getTodayDateStr())){
            sToday = getTodayDateStr();
            editor.putString(KEY_TODAY, sToday);
        }
        // Every key other than KEY_TODAY and today's date is a past day's count, so it is removed
        // and only today's count survives.
        for(String key : getSp(sContext).getAll().keySet()){
            if(!TextUtils.equals(key, KEY_TODAY)
                    && !TextUtils.equals(key, sToday)){
                editor.remove(key);
            }
        }
        editor.apply();
        // Picks up today's saved count, or 0 when the key was just reset.
        sWatchCounter = getSp(sContext).getInt(sToday, 0);
    }

    public static void release(){
        sContext = null;
        sWebView = null;
        sRewardVideoAd = null;
        // Only pending load messages are dropped; other queued messages can still run.
        sHandler.removeMessages(MSG_LOAD_AD);
        sIsReleased = true;
        sIsLoading = false;
    }

    private static SharedPreferences.Editor getSpEditor(Context context){
        return getSp(context).edit();
    }

    private static String getTodayDateStr(){
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static SharedPreferences sSp;

    public static void startLoadRewardVideo(){
        if(sIsReleased){
            return;
        }
        if(sIsLoading){
            Log.w(TAG, "is loading.");
            return;
        }
        sIsLoading = true;
        AdsController.getInstance(sContext).loadRewardVideoAd(sContext, 0, "945336336",
                true, new OnRewardVideoLoadedCallback() {
                    @Override
                    public void onRewardVideoAdLoaded(IRewardVideoAd ad) {
                        sRewardVideoAd = ad;
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e("RewardVideo", "code=" + code + " msg=" + message);
                        sRewardVideoAd = null;
                        sIsLoading = false;
                    }

                    @Override
                    public void onReward() {
                        // Pre-increment, so the first reward of the day stores 1 under today's
                        // key.
                        getSpEditor(sContext).putInt(sToday, ++sWatchCounter).apply();
                        sHandler.sendEmptyMessage(MSG_REWARD);
                    }

                    @Override
                    public void onVideoCached() {
                        sIsLoading = false;
                        // Playback waits for the cache callback, not the load callback, so the
                        // video is ready when it plays.
                        sHandler.sendEmptyMessage(MSG_PLAY_AD);
                    }
                });
    }

    private static void showH5PlayButton(Context context, WebView webView){
        // Skipped when the WebView is null, as after release.
        if(webView != null) {
            webView.loadUrl("javascript:void(0);");
        }
    }

    private static void hideH5PlayButton(Context context, WebView webView){
        if(webView != null){
            webView.loadUrl("javascript:void(0);");
        }
    }

    public static void startPlayRewardVideoAd(){
        // Does nothing until a load has delivered an ad.
        if(sRewardVideoAd != null){
            sRewardVideoAd.playAdVideo();
        }
    }

    public static int getTodayWatchCount(Context context){
        // Reads the persisted value under the day key set by init, and returns 0 when nothing has
        // been stored for today.
        return getSp(sContext).getInt(sToday, 0);
    }

    private static void showShareDailog(int coin) {
        // Resets the share alert flag before the dialog showing the coin amount opens.
        SPUtil.setIs_share_news_alert(sActivity, 0);
        AlertDialog alertDialog = new AlertDialog.Builder(sContext).create();
        View view = View.inflate(sContext, R.layout.alert_new_share, null);
        alertDialog.setView(view, 0, 0, 0, 0);
        TextView pri = view.findViewById(R.id.share_price);
        pri.setText("+" + coin + "积分");
        Button shareBtn = view.findViewById(R.id.news_share_btn);
        FrameLayout adContainer = view.findViewById(R.id.news_share_advert);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        alertDialog.show();
    }
}
