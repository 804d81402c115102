/*
 * Base for these worker threads: each subclass sets handler in its constructor, and go sends
 * MSG_START_LOADING and then starts the thread from that handler's thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;

public class Threader extends Thread {
	public static final int MSG_SUCCESS=0,MSG_FAILURE=1,MSG_START_LOADING=3,MSG_FINISH_LOADING=4;
	public Handler handler;
	/**
	 * A Thread can be started only once, so each instance supports a single go call.
	 */
	public final void go(){
		handler.obtainMessage(MSG_START_LOADING).sendToTarget();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Threader.this.start();
			}
		});
	}
	public final void go(long delayMillis){
		handler.obtainMessage(MSG_START_LOADING).sendToTarget();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Threader.this.start();
			}
		}, delayMillis);
	}
}
