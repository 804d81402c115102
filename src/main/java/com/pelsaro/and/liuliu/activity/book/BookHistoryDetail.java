/*
 * Shows one past submission. It reads tid from the intent, fetches that task's check details, and
 * fills the requirements through the inherited setTaskRequire. Up to two submitted images are
 * rendered as HTML img tags in text views, and tapping either opens it in ShowHtmlImg. A
 * non-success reply reveals textView16 instead.
 */
package com.pelsaro.and.liuliu.activity.book;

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

public class BookHistoryDetail extends Book {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_history_detail);
        // The intent must carry a tid extra. The value is stored in the inherited tid field and
        // reused in the request below.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);
        String url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONObject task_info = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");
                setTaskRequire(task_info);
                // 第1张图
                final String html1 = "<img src=\""+imgs.get(0)+"\"/>";
                TextView textView6 = findViewById(R.id.textView6);
                showHtmlImg(textView6, html1);
                textView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });
                // Only a second image is shown, and any beyond two are ignored. With a single
                // image, the second slot and textView12 are hidden; INVISIBLE keeps their layout
                // space.
                if (imgs.length() > 1) {
                    // 第2张图
                    final String html2 = "<img src=\""+imgs.getString(1)+"\"/>";
                    TextView textView7 = findViewById(R.id.textView7);
                    showHtmlImg(textView7, html2);
                    textView7.setOnClickListener(new View.OnClickListener() {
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
            public void ifelse(JSONObject json) throws Exception {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
