/*
 * Exchanges a login code for user identifiers with a GET request on a worker thread, then calls
 * after on the handler's thread with the results.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;

import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.ResultCodeUtil;

import org.json.JSONObject;

public abstract class LoginThread extends Threader {
	private String code,url,uid,unionid,uid_code,login_token,msg_login;
	public LoginThread(String code,String url){
		this.code=code;
		this.url=url;
		super.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SUCCESS)
					after(uid,unionid,uid_code,login_token,msg_login);
			}
		};
	}
	@Override
	public void run() {
		try {
			// The code is appended to url unencoded, so url must end where the code value belongs,
			// e.g. "...?code=" plus "abc".
			String response=HttpUtil.doGet(url+code+"&device=android");
			try {
				JSONObject jo=new JSONObject(response);
				if(ResultCodeUtil.is100000(jo)){
					jo=jo.getJSONObject("data");
					uid=jo.getString("uid");
					unionid=jo.getString("unionid");
					uid_code=jo.getString("uid_code");
					login_token=jo.getString("login_token");
					if(uid==null||unionid==null||uid_code==null||login_token==null){
						msg_login="微信授权登录失败-3";
					}
				}else{
					msg_login=jo.getString("msg");
				}
			} catch (Exception e) {
				msg_login="微信授权登录失败-2";
			}
		} catch (Exception e) { msg_login="微信授权登录失败-1"; }
		// Sent even on failure, so after always runs; msg_login stays null only when every field
		// was read, so callers should check it first.
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}
	public abstract void after(String uid,String unionid,String uid_code,String login_token,String msg_login);
}
