/*
 * Share screen for the like task with a tutorial video: the server's share link is kept in
 * taskurl, the main button shares it as a WeChat card and records the task day, and the video
 * button opens the like tutorial through PlayMp4.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

/**
 * Share entry for the like task, with its tutorial video. The button does nothing until the share
 * link has come from the server.
 */
public class LikeIndex extends BaseActivity {

    /**
     * Null until url_like answers; only the share button depends on it.
     */
    private String taskurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_like);
        setActionBarTitle("点赞");

        addClickListener(R.id.btn, R.id.to_mp4);

        HttpTool.get(getActivity(), api("/v4/version/url_like"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                taskurl = json.getJSONObject("data").getString("url");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps before the link arrives, or after the request failed, do nothing.
        if (v.getId() == R.id.btn && AppUtil.isNotBlank(taskurl)) {
            WeixinUtil.shareCard(getWxApi(), "微信点赞入口", "\n点开，去点赞", taskurl);
            SomeTask.lastTaskDay(getActivity());
        }
        // A separate check rather than else; the ids differ, so one click runs at most one branch,
        // and the video opens even without a link.
        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.like);
        }
    }
}
