/*
 * Shows one network image: go packs the address and a watermark flag into the intent extras, and
 * onCreate reads them back and hands them to an ImgThread that fills the ImageView, passing the
 * sample-image mark from BaseActivity when the flag is set. Without a connected network the screen
 * is replaced by the error page before any extra is read.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.ImgThread;

/**
 * <p>
 * 浏览网络图片
 */
public class ShowNetImg extends BaseActivity {

    /**
     * @param mActivity 当前Activity
     * @param url       图片地址
     * @param addMark   是否加入水印
     */
    public static void go(Activity mActivity, String url, boolean addMark) {
        Bundle bundle = new Bundle();
        // The keys "url" and "watermark" must match the ones onCreate reads.
        bundle.putString("url", url);
        bundle.putBoolean("watermark", addMark);
        Intent intent = new Intent(mActivity, ShowNetImg.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_img_local);

        if (!existAvailableNetwork()) {
            toNetErrorPage();
            return;
        }

        // With no extras the ImageView is left empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            boolean mark = bundle.getBoolean("watermark");
            ImageView iv = findViewById(R.id.common_show_local_img_iv);
            // The mark bitmap is only built when the flag is true; otherwise null is passed.
            new ImgThread(url, iv, mark ? getWatermarkBitmap() : null).go();
        }
    }

}
