/*
 * Shows one past submission. It reads tid from the intent, fetches the submission detail, and
 * renders the first one or two submitted images as HTML img tags inside text views; tapping a view
 * opens that image through ShowHtmlImg. When the request does not report success, a notice view is
 * made visible instead.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastHistoryDetail extends Fast {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fast_history_detail);
        // tid goes into an inherited field before showTid and the request use it.
        tid = getIntent().getExtras().getString("tid");

        showTid(tid);

        String url = LoginInfo.getUrl(getActivity(), api("/v4/kuaishou/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject res) throws Exception {
                JSONObject data = res.getJSONObject("data");
                JSONObject task_info = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");

                // Passes the task info to setTaskRequire before the images are drawn.
                setTaskRequire(task_info);

                // imgs must hold at least one entry, because get(0) throws JSONException on an
                // empty array.
                final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView tv6 = findViewById(R.id.textView6);

                showHtmlImg(tv6, html1);

                tv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });

                // With a single image, the second slot and textView12 are made INVISIBLE, so the
                // layout keeps its spacing.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView tv7 = findViewById(R.id.textView7);

                    showHtmlImg(tv7, html2);

                    tv7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowHtmlImg.go(getActivity(), html2);
                        }
                    });
                } else {
                    findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
                    findViewById(R.id.textView12).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void ifelse(JSONObject res) {
                // textView16 is the only change made when the server does not report success.
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }

}
