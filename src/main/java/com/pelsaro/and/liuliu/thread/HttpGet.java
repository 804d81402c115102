/*
 * Runs a GET request on a worker thread and passes the response to the subclass's after method on
 * the thread that owns the handler.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;

import com.pelsaro.and.liuliu.util.HttpUtil;

public abstract class HttpGet extends Threader {
	private String url,result;
	private int timeout;
	public HttpGet(String url){ this(url,-1); }
	public HttpGet(String url,int timeout){
		this.url=url;
		this.timeout=timeout;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SUCCESS){
					// An exception thrown by after is printed and dropped rather than propagated.
					try { after(result); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		};
	}
	@Override
	public void run() {
		// A non-positive timeout, such as the -1 from the one-argument constructor, uses the
		// default doGet overload.
		result=timeout>0?HttpUtil.doGet(url,timeout):HttpUtil.doGet(url);
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}
	protected abstract void after(String result);
}
