/*
 * Downloads an image on a worker thread, overlays the optional watermark at its top-left corner,
 * and sets the result on the ImageView from the handler's thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.util.AppUtil;

/**
 *加载网络图片 
 */
public class ImgThread extends Threader {
	private String url;
	private Bitmap bm,watermarkBitmap;
	public ImgThread(String url, final ImageView iv, Bitmap watermarkBitmap){
		this.url=url;
		this.watermarkBitmap=watermarkBitmap;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SUCCESS)
					iv.setImageBitmap(bm);
			}
		};
	}
	@Override
	public void run() {
		try {
			bm=AppUtil.url2Bitmap(url);
			if(bm!=null){
				if (watermarkBitmap!=null) bm=AppUtil.addWatermark(bm, watermarkBitmap, 0, 0);
				handler.obtainMessage(MSG_SUCCESS).sendToTarget();
			}else{
				// MSG_FAILURE is ignored by the handler, so a null bitmap leaves the ImageView
				// unchanged; an exception sends no message at all.
				handler.obtainMessage(MSG_FAILURE).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
