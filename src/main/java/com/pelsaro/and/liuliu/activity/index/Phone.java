/*
 * Lets the user bind or change the account's mobile number with an SMS code. The original number
 * comes from the intent extra "phone". Both buttons first run checkPhone, which returns a map
 * holding "msg" only when the number fails a check. Each button is throttled by its own timestamp
 * field, so one request is allowed per 5 seconds. A successful bind shows a toast and closes the
 * screen.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Phone extends BaseActivity {
	/**
	 * Stays null when the intent has no extras, so the "same as original" check in checkPhone
	 * never matches.
	 */
	private String phone_ori;

	private void init_phone_ori() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phone_ori = extras.getString("phone");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_phone);

		init_phone_ori();

		findViewById(R.id.i_phone_btn_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = getPhone();
				// checkPhone returns an empty map for a valid number, so msg is null only when
				// every check passes.
				String msg = checkPhone(phone).get("msg");
				if (msg != null){
					Alert.alert(getActivity(), msg);
					return;
				}

				// send_sms_code_time starts at 0, so the first tap passes. A second tap within
				// 5000 ms is dropped without any message. The time is stored before the request,
				// so a failed send still blocks taps for 5 seconds.
				if (System.currentTimeMillis() - send_sms_code_time > 5 * 1000L) {
					send_sms_code_time = System.currentTimeMillis();
				}else {
					return;
				}

				// getPhone has already stripped non-digits, so the value can be appended without
				// encoding.
				String url = LoginInfo.getUrl(getActivity(), api("/v4/user/send_mess")
						, "phone="+ phone
				);
				HttpTool.get(getActivity(), url, new HttpTool.Run() {
					@Override
					public void if100000(JSONObject json) {
						Alert.alert(getActivity(), "验证码已发送");
					}
					@Override
					public void ifelse(JSONObject json) throws Exception {
						Alert.alert(getActivity(), json.getString("msg"));
					}
				});
			}
		});
		findViewById(R.id.i_phone_btn_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = getPhone();
				String code = getCode();
				String msg = checkPhone(phone).get("msg");
				if (msg != null){
					Alert.alert(getActivity(), msg);
				}else if (AppUtil.isBlank(code)){
					Alert.alert(getActivity(), "请输入您收到的短信验证码");
				}else {
					// Same 5-second throttle as the code button, but it uses commit_time, so
					// sending a code does not block binding.
					if (System.currentTimeMillis() - commit_time > 5 * 1000L) {
						commit_time = System.currentTimeMillis();
					}else {
						return;
					}

					String url = LoginInfo.getUrl(getActivity(), api("/v4/user/bind_or_update_mobile")
							, "source=1"
							+ "&phone="+ phone
							+ "&code="+ code
					);
					HttpTool.get(getActivity(), url, new HttpTool.Run() {
						@Override
						public void if100000(JSONObject json) throws Exception {
							Toast.makeText(getActivity(), "手机号绑定成功", Toast.LENGTH_SHORT).show();
							finish();
						}
						@Override
						public void ifelse(JSONObject json) throws Exception {
							Alert.alert(getActivity(), json.getString("msg"));
						}
					});
				}
			}
		});
	}
	/**
	 * The checks run in order: blank, then mobile format, then equal to phone_ori. Only the first
	 * failure's message is stored. For example, an empty string stops at the blank check and never
	 * reaches isMobile.
	 */
	private Map<String,String> checkPhone(String phone){
		Map<String,String> map = new HashMap<String, String>();
		if (AppUtil.isBlank(phone)){
			map.put("msg", "请输入您的手机号");
		}else if (!AppUtil.isMobile(phone)){
			map.put("msg", "请输入有效的手机号");
		}else if (phone.equals(phone_ori)) {
			map.put("msg", "手机号与原手机号相同，无需重复绑定");
		}
		return map;
	}
	private String getPhone(){
		// Removes every non-digit, so "138-0013 8000" becomes "13800138000". Validation and the
		// request both use this stripped value.
		return ((EditText)findViewById(R.id.i_phone_phone)).getText().toString().replaceAll("[^\\d]","");
	}
	private String getCode(){
		return ((EditText)findViewById(R.id.i_phone_code)).getText().toString().replaceAll("[^\\d]","");
	}
	/**
	 * Epoch millis of the last accepted send-code tap; 0 until the first one.
	 */
	private long send_sms_code_time;
	private long commit_time;
}
