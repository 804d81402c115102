/*
 * Plays an MP4 from a URL in a full-screen activity with no title bar. Callers start it through
 * go, which puts the address into the intent extras under url_mp4. onCreate reads it back,
 * finishes at once when it is absent or blank, and otherwise hands it to a VideoView with playback
 * controls. The static constants are video addresses read from Cfg.video by key when the class is
 * initialized, ready to be passed to go.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;

/**
 * <p>
 * 播放mp4文件
 */
public class PlayMp4 extends Activity {

    private String url_mp4;
    public static final String like = Cfg.video("like");
    public static final String comment = Cfg.video("comment");
    public static final String douyin = Cfg.video("douyin");
    public static final String kuaishou_1 = Cfg.video("kuaishou_1");
    public static final String kuaishou_2 = Cfg.video("kuaishou_2");
    public static final String xiaohongshu_1 = Cfg.video("xiaohongshu_1");
    public static final String xiaohongshu_2 = Cfg.video("xiaohongshu_2");
    public static final String pdd = Cfg.video("pdd");

    /**
     * @param mActivity 当前activity
     * @param url_mp4   要播放的MP4地址
     */
    public static void go(Activity mActivity, String url_mp4) {
        Bundle bundle = new Bundle();
        bundle.putString("url_mp4", url_mp4);
        mActivity.startActivity(new Intent(mActivity, PlayMp4.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.common_play_mp4);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url_mp4 = bundle.getString("url_mp4");
        }
        // A missing bundle and a missing extra both leave url_mp4 null, so this single check
        // covers both cases as well as an empty address.
        if (AppUtil.isBlank(url_mp4)) {
            finish();
            return;
        }

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url_mp4));
        videoView.start();

        // textView5 acts as the close control: tapping it only finishes the activity.
        findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
