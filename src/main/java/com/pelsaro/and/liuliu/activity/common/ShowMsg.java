/*
 * Shows one system message and, optionally, a button that jumps to another section of the app.
 * When extras exist, onCreate copies the message fields from them and fills the views through
 * showMsg. It then always requests a large image ad, adds the ad view to msg_ads_container once it
 * loads, and keeps it in mAdsView so onDestroy can release it. The button appears only for a
 * positive numeric landing value. Tapping it first sends a click-record request, then opens the
 * activity mapped to that value.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnLargeImageAdLoadedCallback;

/**
 * <p>
 * 系统消息查看
 */
public class ShowMsg extends BaseActivity {
    /**
     * landing holds a numeric code as a string: it is parsed for the visibility check, then
     * matched as text in the button's switch.
     */
    private String title, content, ts, btnTxt, landing;
    /**
     * messageId and send_time are joined with a hyphen into the record request's query, e.g. 5 and
     * 1000 give messageId=5-1000.
     */
    private int messageId;
    private long send_time;
    /**
     * Assigned from the ad callback, possibly after onCreate has returned; stays null until an ad
     * loads.
     */
    private View mAdsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_msg_show);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            content = b.getString("content");
            ts = b.getString("ts");
            btnTxt = b.getString("btnTxt");
            landing = b.getString("landing");
            messageId = b.getInt("messageId");
            send_time = b.getLong("send_time");
            // Without extras the message views keep their layout defaults, but the ad is still
            // requested below.
            showMsg();
        }

        //广告
        AdsController.getInstance(this)
                .loadSingleLargeImageAdAndCSJ2Main(this, "945336289", "6041605441469037", new OnLargeImageAdLoadedCallback() {
                    @Override
                    public void onAdLoaded(View view) {
                        // Any exception while adding the ad view is swallowed, leaving the message
                        // screen unchanged.
                        try {
                            mAdsView = view;
                            FrameLayout frameLayout = findViewById(R.id.msg_ads_container);
                            frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        } catch (Exception e) {
                        }
                    }

                    // Load errors are ignored, so the ad container simply stays empty.
                    @Override
                    public void onError(int i, String s) {
                    }
                });
    }

    /**
     * 显示消息
     */
    private void showMsg() {
        ((TextView) findViewById(R.id.textView18)).setText(title);
        ((TextView) findViewById(R.id.textView19)).setText(Html.fromHtml(content));
        ((TextView) findViewById(R.id.textView20)).setText(ts);

        // A blank, zero or negative landing keeps the button hidden.
        if (AppUtil.isNotBlank(landing) && Integer.parseInt(landing) > 0) {
            Button button = findViewById(R.id.msg_btn);
            button.setVisibility(View.VISIBLE);
            button.setText(btnTxt);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录
                    String url = api("/v4/user/click_landing_site_message");
                    url = LoginInfo.getUrl(getActivity(), url, "messageId=" + messageId + "-" + send_time);
                    // The record request goes out before the switch, so a click is recorded even
                    // for a landing code that matches no case.
                    HttpTool.get(getActivity(), url, null);
                    // Codes 1, 9 and 11 open WXTaskIndexActivity, 2 opens DouyinIndexActivity, 3
                    // BookIndex, 4 FastIndexActivity and 7 PddIndex. Any other positive code shows
                    // the button, but tapping it only records the click.
                    switch (landing) {
                        case "1":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                        case "2":
                            startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
                            break;
                        case "3":
                            startActivity(new Intent(getActivity(), BookIndex.class));
                            break;
                        case "4":
                            startActivity(new Intent(getActivity(), FastIndexActivity.class));
                            break;
                        case "7":
                            startActivity(new Intent(getActivity(), PddIndex.class));
                            break;
                        case "9":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                        case "11":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an ad view of type NativeExpressADView is destroyed here; a null mAdsView or any
        // other view type is left alone.
        if (mAdsView instanceof NativeExpressADView) {
            ((NativeExpressADView) mAdsView).destroy();
        }
    }

}
