/*
 * Shows a comment-task page: on creation it records an access event and requests the share link,
 * and the two registered buttons are routed to onClick. Tapping btn shares that link as a WeChat
 * card, keeps the returned value in the static transaction field and calls SomeTask.lastTaskDay.
 * Tapping to_mp4 opens the video player in comment mode.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Comment extends BaseActivity {

    private String taskurl;

    /**
     * Static, so the value outlives this activity instance; each share overwrites it.
     */
    public static String transaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_comment);
        StatisticsUtil.access(getActivity(), 12);

        addClickListener(R.id.btn, R.id.to_mp4);

        HttpTool.get(getActivity(), api("/v4/version/url_comment"), new HttpTool.Run() {

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");
                taskurl = data.getString("url");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // Taps made before the url request answers do nothing, because taskurl is still blank.
            if (AppUtil.isNotBlank(taskurl)) {
                transaction = WeixinUtil.shareCard(getWxApi(), "微信留言入口", "\n点开，去留言", taskurl);
                SomeTask.lastTaskDay(getActivity());
            }
        }
        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.comment);
        }
    }
}
