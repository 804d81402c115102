/*
 * Shows a drawable resource in an ImageView, optionally with a watermark drawn over it. go stores
 * the resource id and the watermark flag in the intent extras. onCreate decodes the resource into
 * a Bitmap. When the flag is set, it replaces that Bitmap with AppUtil.addWatermark's result,
 * using getWatermarkBitmap at offset 0,0.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

/**
 * <p>
 * 浏览本地图片
 */
public class ShowLocalImg extends BaseActivity {

    /**
     * @param mActivity 当前Activity
     * @param id        资源ID
     * @param addMark   是否加入水印
     */
    public static void go(Activity mActivity, @DrawableRes int id, boolean addMark) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("watermark", addMark);
        Intent intent = new Intent(mActivity, ShowLocalImg.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_img_local);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Absent extras read as 0 and false, so a caller that skips the flag gets no
            // watermark.
            int resId = bundle.getInt("id");
            boolean mark = bundle.getBoolean("watermark");
            Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
            if (mark) {
                b = AppUtil.addWatermark(b, getWatermarkBitmap(), 0, 0);
            }

            ((ImageView) findViewById(R.id.common_show_local_img_iv)).setImageBitmap(b);
        }
    }

}
