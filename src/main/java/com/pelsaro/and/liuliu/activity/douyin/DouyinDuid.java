/*
 * Loads one comment task, shows its title and comment text, and lets the user copy the comment and
 * jump to the task's link. The HttpTool callback fills the url and comment fields, which onClick
 * and copy read later. Until the reply arrives, comment is null, so the copy button only shows a
 * loading warning. A failed load shows an alert whose runnable closes the screen.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;

import org.json.JSONObject;

public class DouyinDuid extends Douyin {
    /**
     * Set only from the task reply and opened by scheme after a successful copy.
     */
    private String url;
    private String comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.douyin_duid);

        String currentUrl = api("/v4/douyin2/douyin_duid_task");
        HttpTool.get(getActivity(), currentUrl, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject dataJson) throws Exception {
                // getJSONObject and getString throw on a missing key, so any fields after the
                // missing one stay unassigned.
                JSONObject obj = dataJson.getJSONObject("data").getJSONObject("task");
                url = obj.getString("url");
                comment = obj.getString("comment");
                String title = obj.getString("title");
                setText(R.id.textView23, title);
                setText(R.id.du_content, comment);
            }

            @Override
            public void ifelse(JSONObject dataJson) throws Exception {
                super.ifelse(dataJson);
                String msg = null;
                try {
                    msg = dataJson.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or missing msg falls back to a fixed message, and the runnable passed
                // to the alert calls finish.
                if (AppUtil.isBlank(msg)) {
                    msg = "获取博主信息失败";
                }
                Alert.alert(getActivity(), msg, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        // The two ids registered here are the ones onClick tests.
        addClickListener(R.id.btn_copy, R.id.btn_back);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs, and a view can match only one of the ids.
        if (v.getId() == R.id.btn_copy) {
            if (AppUtil.isBlank(comment)) {
                Alert.alert(getActivity(), "数据加载中，请稍候");
            } else {
                copy(comment);
            }
        }
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The comment text is used as both the clip label and the clip content.
            ClipData clipData = ClipData.newPlainText(text, text);
            cm.setPrimaryClip(clipData);
            // The alert's runnable makes the back button visible and then opens the task url
            // through AppUtil.openAppByScheme.
            Alert.alert(getActivity(), "复制成功！", new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                    AppUtil.openAppByScheme(getActivity(), url);
                }
            }, new Alert.AlertOptions().setYesTips("去DY留言"));
        }
    }
}
