/*
 * Runs the same Douyin task start through a web page instead of native views. onCreate reads
 * attModel and user_type, loads the page with a ts timestamp parameter, and registers a
 * register_js bridge through which the page reads tid and the task JSON, opens Douyin, goes to
 * DouyinSubmitActivity or drops the task. Leaving for Douyin sets ui to 2, so onResume opens the
 * submit screen on return. For most tasks it also fetches the user's Douyin profile and stores the
 * starting like and following counts.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinStartActivity extends Douyin {
	private int user_type;
	private WebView wv;
	private int attModel = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douyin_start);
		
		initTask();
		try {
			attModel = task.optInt("wxzb_douyin_att_model");

			// A missing att-model key leaves attModel at 0, and user_type is still read.
			user_type = task.getInt("user_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		wv = findViewById(R.id.douyin_start_webview);
		
		AppUtil.setWebview(wv);
		
		String url = LoginInfo.getUrl(getActivity(),
				"https://h5.sample-app.example/topspeed/html/douyin/douyin_start.html"
				, "ts=" + System.currentTimeMillis());
		
		wv.loadUrl(url);
		
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public String getTid() {
				return tid;
			}

			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public String getTask() {
				return task.toString();
			}
			
			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			@Override
			public void toDouyin() {
				ui = 2;
				// Auto-submit is "0" on this path and "1" in toSubmitActivity, recording which
				// path led to the submit screen.
				SPUtil.setIsAutoSubmit(getActivity(), "0");
				try {
					if(task.getInt("attention")==2){
						// Only model 1 copies dyid and opens the app through Douyin.open; other
						// models and non-follow tasks open the task url scheme. A missing
						// attention or url key ends the call with nothing opened.
						if(AppUtil.isNotBlank(task.getString("dyid")) && attModel == 1){
							AppUtil.copy0(getActivity(), task.getString("dyid"));
						}
						if (attModel == 1) {
							Douyin.open(getActivity());
						} else {
							AppUtil.openAppByScheme(getActivity(), task.getString("url"));
						}
					}else{
						AppUtil.openAppByScheme(getActivity(), task.getString("url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public void toSubmitActivity() {
				SPUtil.setIsAutoSubmit(getActivity(), "1");
				go(task, DouyinSubmitActivity.class);
			}

			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public void dropTask() {
				giveupTask(api("/v4/douyin2/drop_douyin_task"));
			}
		}, "register_js");
		
		try {
			// Skipped when user_type or comment is 2, or when the comment key is missing; a
			// missing user_type key leaves it 0, which doesn't skip.
			if(user_type != 2 && task.getInt("comment") != 2){
				getDouyinData(task.optString("new_url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ui == 2) {
			go(task, DouyinSubmitActivity.class);
			ui = 1;
		}
	}
	
	private void getDouyinData(String url) {
		new HttpGet(url, 3000) {
			@Override
			protected void after(String json) {
				// All four fields are read before anything is stored, so if one is missing the
				// parse throws and neither the counts nor the nickname are saved.
				if(AppUtil.isNotBlank(json)){
					JSONObject response = null;
					try {
						response = new JSONObject(json);
						JSONObject userinfo = response.getJSONObject("user_info");
						int praise_num = userinfo.getInt("favoriting_count");
						int attention_num = userinfo.getInt("following_count");
						String nickname = userinfo.getString("nickname");

						JSONObject dynum = new JSONObject();
						dynum.put("startPraiseNum", praise_num);
						dynum.put("startAttentionNum",attention_num);
						SPUtil.setThirdAppDataDouyin(getActivity(), dynum);

						// optString gives an empty string for a missing key, so the nickname is
						// saved only when the task has none.
						if (AppUtil.isBlank(task.optString("nickname"))) {
							saveNickName(nickname);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.go();
	}

	private void saveNickName(String nickname) {
		HttpTool.get(this, LoginInfo.getUrl(this, api("/v4/Douyin2/saveDouyinNickName"), "nickname=" + Uri.encode(nickname) + "&task_type=1"), new HttpTool.Run() {
			@Override
			public void if100000(JSONObject data) throws Exception {

			}
		});
	}
}
