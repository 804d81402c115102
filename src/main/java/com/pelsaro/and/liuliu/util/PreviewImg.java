/*
 * Shows a picture from a URL in a dialog. show sizes the preview to the screen and starts
 * ImgThread. Its run downloads the image, optionally stamps a watermark, scales it, and posts
 * message 0 to a Handler that sets the bitmap. Tapping the image closes the dialog.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.Threader;

/**
 * 图片预览
 */

public class PreviewImg {
    public static void show(Activity activity, String url, Bitmap watermarkBitmap) {

        final Dialog dailog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);

        dailog.setContentView(R.layout.preview_img);

        ImageView iv = dailog.findViewById(R.id.dailog_image);

        Point point = new Point();

        // The display size becomes the fit box passed to the loader thread.
        activity.getWindowManager().getDefaultDisplay().getSize(point);


        new ImgThread(url, iv, watermarkBitmap, point.x, point.y).go();

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailog.dismiss();
            }
        });
        dailog.show();
    }

    public static class ImgThread extends Threader {
        private String url;
        private Bitmap bm;
        private Bitmap watermarkBitmap;
        private int x;
        private int y;

        public ImgThread(final String url, final ImageView imageView, Bitmap watermarkBitmap, int x, int y) {
            this.url = url;
            this.watermarkBitmap = watermarkBitmap;
            this.x = x;
            this.y = y;
            // A Handler built with no argument uses the Looper of the thread running this
            // constructor, and that is where the image view gets updated.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        imageView.setImageBitmap(bm);
                    }
                }
            };
        }

        @Override
        public void run() {
            try {
                bm = AppUtil.url2Bitmap(url);
                // When the download returns null, no message is sent and the image view is never
                // set.
                if (bm != null) {
                    if (watermarkBitmap != null) {
                        // The watermark is applied with offsets 0, 0 before scaling, so it is
                        // resized along with the picture.
                        bm = AppUtil.addWatermark(bm, watermarkBitmap, 0, 0);
                    }
                    bm = scaleToFit(bm, x, y);
                    handler.obtainMessage(0).sendToTarget();
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    private static Bitmap scaleToFit(Bitmap bm, int x, int y) {

        if(bm == null) {
            return null;
        }

        int w = bm.getWidth();
        int h = bm.getHeight();
        //设置想要的大小
        int newW = x - 20;
        int newH = y - 20;

        //计算压缩的比率
        float scaleW = (float) newW / w;
        float scaleH = (float) newH / h;
        // The smaller ratio wins so the whole image fits, and using it for both axes keeps the
        // aspect ratio. On a 1080x1920 screen, a 2000x1000 image gives ratios 0.53 and 1.9, so
        // 0.53 is used and the result is 1060x530. Smaller images are enlarged the same way.
        if(scaleW > scaleH) {
            scaleW = scaleH;
        }
        //获取想要缩放的matrix
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        //获取新的bitmap
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
    }
}
