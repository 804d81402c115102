/*
 * Posts content of the given type to a URL on a worker thread, then hands the response to after on
 * the handler's thread; after does nothing unless a subclass overrides it.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;

import com.pelsaro.and.liuliu.util.HttpUtil;

/**
 * 异步POST
 */
public class HttpPost extends Threader {
	private String url,content,result,contentType;

	public HttpPost(String content, String url, String contentType){
		this.content=content;
		this.url=url;
		this.contentType=contentType;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SUCCESS){
					// Exceptions from after are printed and swallowed, so they do not reach the
					// handler's thread.
					try { after(result); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		};
	}

	@Override
	public void run() {
		result=HttpUtil.doPost(content,url,contentType);
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}

	protected void after(String result){}
}
