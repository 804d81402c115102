/*
 * Turns an HTML string into styled text on a worker thread, downloading each referenced image and
 * scaling it to a width, then sets the text on the TextView from the handler's thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.net.URL;

/**
 * 将HTML内容加载到TextView，图片按宽度缩放
 */
public class HtmlThread extends Threader {
	private int width,padding;
	private String html;
	private Spanned spanned;
	public HtmlThread(final TextView tv, String html, int width, final int padding){
		this.html=html;
		this.width=width;
		this.padding=padding;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SUCCESS)
					tv.setText(HtmlThread.this.spanned);
			}
		};
	}
	@Override
	public void run() {
		//获取本地或网络图片
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable=null;
				try {
					drawable = Drawable.createFromStream(new URL(source).openStream(),"");
					if(padding==-1){
						// A padding of -1 means 3/5 of width: width 1000 gives k = 600, and a
						// 400x300 image becomes 600 wide by 300*600/400 = 450 high.
						int h=drawable.getIntrinsicHeight(),w=drawable.getIntrinsicWidth(),k=width*3/5;
						drawable.setBounds(0, 0, k, h*k/w);
					}else{
						// Otherwise both paddings come off the width, e.g. 1000 - 2*20 = 960, with
						// height scaled by the same ratio.
						int h=drawable.getIntrinsicHeight(),w=drawable.getIntrinsicWidth(),k=width-2*padding;
						drawable.setBounds(0, 0, k, h*k/w);
					}
				} catch (Exception e) {
					// On any failure the drawable is returned as it stood, which is null when the
					// download itself failed.
					e.printStackTrace();
				}
				return drawable;
			}
		};
		spanned = Html.fromHtml(this.html, imageGetter, null);
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}
}
