/*
 * Shows one submitted task in detail. It reads tid from the intent extras, requests the detail
 * with it, and then fills the requirement texts and up to two screenshot previews. Each preview is
 * an HTML img tag rendered into a TextView, and tapping it opens the same HTML full-screen through
 * ShowHtmlImg. When the response is handled by ifelse instead of if100000, textView16 is made
 * visible and nothing else is filled.
 */
package com.pelsaro.and.liuliu.activity.look;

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

public class LookHistoryDetail extends Look {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_history_detail);

        // The launching intent must carry extras with a "tid" string. The inherited tid field is
        // filled here and then used both for showTid and for the request parameter.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        String url = api("/v4/look/get_detail_check");
        url = LoginInfo.getUrl(getActivity(), url, "tid=" + tid);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject jo) throws Exception {
                JSONObject data = jo.getJSONObject("data");

                JSONObject task = data.getJSONObject("task_info");
                final JSONArray imgs = data.getJSONArray("imgs");

                setTaskRequire(task);

                // The first image is required. An empty imgs array makes get(0) throw inside the
                // handler, so neither preview is set up.
                final String html1 = "<img src=\""+ (imgs.get(0))+"\"/>";
                final TextView img1 = findViewById(R.id.textView6);
                showHtmlImg(img1, html1);
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });


                // With a single image, the second preview and textView12 are set INVISIBLE rather
                // than GONE, so they still take up their space in the layout.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + (imgs.getString(1)) + "\"/>";
                    final TextView img2 = findViewById(R.id.textView7);
                    showHtmlImg(img2, html2);
                    img2.setOnClickListener(new View.OnClickListener() {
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
            public void ifelse(JSONObject jo) {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
