/*
 * Reading-task screen. onCreate records an access statistic, fetches the task URL in the
 * background into taskurl, and shows an ad in the container. The share button works only after
 * that URL has arrived. It sends a WeChat card and keeps the returned transaction in a static
 * field. The history button opens ReadHistory, and onDestroy clears the ad views.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Read extends BaseActivity{
	/**
	 * Static, so the value from the last share outlives this activity instance.
	 */
	public static String transaction;
	private String taskurl;
	private FrameLayout container;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_read);

        StatisticsUtil.access(getActivity(), 8);

        container = findViewById(R.id.advert_read_container);

        addClickListener(R.id.btn,R.id.history);

        HttpTool.get(getActivity(), api("/v4/version/url_read"), new HttpTool.Run(){
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                taskurl = data.getString("url");
            }
        });

        AdvertUtil.showAd(getActivity(),"read", container);

    }

    @Override
    public void onClick(View v){
        // A tap before the url_read response arrives, or after it failed, does nothing because
        // taskurl is still blank.
        if(v.getId() == R.id.btn && AppUtil.isNotBlank(taskurl)){
            transaction = WeixinUtil.shareCard(getWxApi(),"优质文章推荐", "\n点开，读文章", taskurl);
            SomeTask.lastTaskDay(getActivity());
        }
        if(v.getId() == R.id.history){
            startActivity(new Intent(getActivity(), ReadHistory.class));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes whatever AdvertUtil.showAd placed in the container when the screen is destroyed.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }
}
