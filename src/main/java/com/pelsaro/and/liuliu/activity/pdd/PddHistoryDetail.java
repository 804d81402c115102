/*
 * Shows the review of one finished task. It reads the tid from the intent, requests its check
 * detail, renders the requirements through the inherited setTaskRequire and shows up to two
 * submitted screenshots. Each screenshot opens full-screen in ShowHtmlImg when tapped. A
 * non-success response only reveals textView16.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddHistoryDetail extends Pdd {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdd_history_detail);

        // The launching intent must carry extras with a "tid" string; without extras getExtras()
        // returns null and this line throws.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        String url = LoginInfo.getUrl(
                getActivity(), api("/v4/pinduoduo/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {

            @Override
            public void if100000(JSONObject obj) throws Exception {
                JSONObject data = obj.getJSONObject("data");
                JSONObject task = data.getJSONObject("task_info");
                // "task_info" and "imgs" are both read before any view changes, so a response
                // missing either renders nothing from this callback.
                JSONArray imgs = data.getJSONArray("imgs");

                setTaskRequire(task);

                // The first image is required: an empty imgs array makes get(0) throw before
                // anything is shown. The markup is kept final so the click listener can reuse it.
                final String html = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView textView = findViewById(R.id.textView6);
                showHtmlImg(textView, html);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html);
                    }
                });

                // The second screenshot is optional. Without it, textView7 and textView12 are set
                // INVISIBLE rather than GONE, so the layout keeps their space.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView textView2 = findViewById(R.id.textView7);
                    showHtmlImg(textView2, html2);

                    textView2.setOnClickListener(new View.OnClickListener() {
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
            public void ifelse(JSONObject obj) throws Exception {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });

    }


}
