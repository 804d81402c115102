/*
 * Share screen for the subscribe task: onCreate asks the server for the share link and keeps it in
 * taskurl; the button shares that link as a WeChat card and then records the task day through
 * SomeTask.lastTaskDay.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

/**
 * Share entry for the official-account subscribe task. The button does nothing until the share
 * link has come from the server.
 */
public class Subscribe extends BaseActivity {

    /**
     * Null until url_subscribe answers; onClick checks it before sharing.
     */
    private String taskurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_subscribe);
        setActionBarTitle("关注公众号");

        addClickListener(R.id.btn);

        HttpTool.get(getActivity(), api("/v4/version/url_subscribe"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                taskurl = json.getJSONObject("data").getString("url");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps before the link arrives, or after the request failed, are ignored without any
        // message.
        if (v.getId() == R.id.btn && AppUtil.isNotBlank(taskurl)) {
            WeixinUtil.shareCard(getWxApi(), "优质公众号推荐", "\n点开，去看看", taskurl);
            // The result of shareCard is not checked before the day is recorded.
            SomeTask.lastTaskDay(getActivity());
        }
    }
}
