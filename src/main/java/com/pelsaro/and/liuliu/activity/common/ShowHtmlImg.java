/*
 * Displays HTML text with embedded images in a TextView. go packs the HTML into the intent extras.
 * onCreate first checks for a usable network and switches to the error page when there is none. It
 * then passes the HTML, the screen width in pixels and a 0 to an HtmlThread, which it starts with
 * go(100L).
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HtmlThread;
import com.pelsaro.and.liuliu.util.AppUtil;

/**
 * <p>
 * 浏览html图片
 */
public class ShowHtmlImg extends BaseActivity {

    /**
     * @param mActivity 当前activity
     * @param html      图片html文案
     */
    public static void go(Activity mActivity, String html) {
        Bundle bundle = new Bundle();
        bundle.putString("html", html);
        Intent intent = new Intent(mActivity, ShowHtmlImg.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_img_html);

        // Returning right after the redirect keeps the rest of onCreate from running without a
        // network.
        if (!existAvailableNetwork()) {
            toNetErrorPage();
            return;
        }

        // 加载图片、文案
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String html = bundle.getString("html");
            if (AppUtil.isNotBlank(html)) {
                try {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    TextView desc = findViewById(R.id.common_show_img_desc);
                    new HtmlThread(desc, html, dm.widthPixels, 0).go(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
