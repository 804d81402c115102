/*
 * Shows one history entry. It reads tid from the launching intent, fetches the check details,
 * fills in the task requirements and displays up to two submitted images as HTML image tags.
 * Tapping a shown image opens it full-screen through ShowHtmlImg. When there is no second image,
 * its view and textView12 are hidden. When the request takes the ifelse path, only textView16 is
 * made visible.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinHistoryDetail extends Douyin {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_history_detail);

        // tid is the inherited field that showTid displays, and it is sent as the tid parameter of
        // the detail request.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        String postData = "tid=" + tid;
        String currentUrl = LoginInfo.getUrl(getActivity(), api("/v4/douyin2/get_detail_check"), postData);

        HttpTool.get(getActivity(), currentUrl, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject dataJson) throws Exception {
                JSONObject data = dataJson.getJSONObject("data");

                JSONObject task_info = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");

                setTaskRequire(task_info);

                // 第一张图
                final String firstHtml = "<img src=\"" + imgs.get(0) + "\"/>";
                // The HTML built from imgs.get(0) serves both the inline rendering and the
                // full-screen view opened on tap.
                TextView img1 = findViewById(R.id.textView6);
                showHtmlImg(img1, firstHtml);
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), firstHtml);
                    }
                });

                // 第二张图
                if (imgs.length() > 1) {
                    // If imgs holds one URL, its length is 1, so this branch is skipped and the
                    // second slot and textView12 become INVISIBLE, which keeps their layout space.
                    final String secondHtml = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView img2 = findViewById(R.id.textView7);
                    showHtmlImg(img2, secondHtml);
                    img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowHtmlImg.go(getActivity(), secondHtml);
                        }
                    });
                } else {
                    findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
                    findViewById(R.id.textView12).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void ifelse(JSONObject dataJson) throws Exception {
                // On the ifelse path textView16 is revealed and nothing else on the screen
                // changes.
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
