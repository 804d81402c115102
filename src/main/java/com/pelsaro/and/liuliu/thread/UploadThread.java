/*
 * Uploads a file as a named form field on a worker thread, then either passes the server reply to
 * after or shows an upload-failed toast, both on the handler's thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsaro.and.liuliu.util.AppUtil;

import java.io.File;

public abstract class UploadThread extends Threader {
	private File file;
	private String url,name,result;

	/**
	 * @param file 上传的文件目标
	 * @param url 文件上传到的服务器路径URL
	 * @param name 文件上传表单name属性
	 * @param ctx Activity上下文
	 */
	public UploadThread(File file,String url,String name,final Context ctx){
		this.file=file;
		this.url=url;
		this.name=name;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_SUCCESS:
						after(result);
						break;
					case MSG_FAILURE://非UI线程不可用Toast
						Toast.makeText(ctx, "上传失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
	}

	@Override
	public void run() {
		// Any exception from uploadFile becomes MSG_FAILURE, so after runs only when uploadFile
		// returned normally.
		try {
			result= AppUtil.uploadFile(file,url,name);
			handler.obtainMessage(MSG_SUCCESS).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(MSG_FAILURE).sendToTarget();
		}
	}

	protected abstract void after(String result);
}
