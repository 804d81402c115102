/*
 * SMS-code login screen. onCreate builds the views, wires both buttons, then asks for runtime
 * permissions. The send button requests a code for the typed number. The login button posts number
 * and code to the login endpoint. On success it builds a LoginInfo from the response's uid,
 * uid_code and login_token. Only if that LoginInfo reports isLogin() is it stored, statically and
 * through LoginInfo.login, before MainActivity is started and this screen finishes.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

/**
 * SMS-code login. Phone and code are only trimmed and then sent as typed, URL-encoded.
 */
public class PhoneLoginActivity extends AppCompatActivity {
	private EditText et_phone_number, et_verify_code;
	private Button btn_send_verify_code;
	private WebView wv;
	private Button btn_login;
	/**
	 * Holds this activity. It is set in onCreate before initView, so the click listeners and HTTP
	 * callbacks can use it.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_login);
		context = this;

		// Listeners are registered before the permission request, so the buttons work whatever the
		// user answers.
		initView();

		permission();

	}

	private void initView() {

		et_phone_number = findViewById(R.id.et_phone_number);

		btn_send_verify_code = findViewById(R.id.btn_send_verify_code);
		btn_send_verify_code.setOnClickListener(v -> {

			String phone = et_phone_number.getText().toString().trim();

			// Uri.encode escapes characters such as spaces and "+", so "138 0000" is sent as
			// "138%200000" and stays a single query value.
			String url = Api.url("/v4/user/send_mess")
					+ "?phone=" + Uri.encode(phone);
			Log.d("***********url", url);
			HttpTool.get(context, url, new HttpTool.Run() {
				@Override
				public void if100000(JSONObject json) throws Exception {
					Log.d("发送验证码", json.toString());
					Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void ifelse(JSONObject json) throws Exception {
					// The base class handling runs first, then this screen's own failure toast.
					super.ifelse(json);
					Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
				}
			});

		});

		et_verify_code = findViewById(R.id.et_verify_code);


		btn_login = findViewById(R.id.btn_login);
		btn_login.setOnClickListener(v -> {

			String phone = et_phone_number.getText().toString().trim();
			String verify_code = et_verify_code.getText().toString().trim();

			// channel is fixed at 1 and master is always sent empty.
			String url = Api.url("/v4/user/majia_mobile_login")
					+ "?mobile=" + Uri.encode(phone)
					+ "&code=" + Uri.encode(verify_code)
					+ "&channel=" + 1
					+ "&master=" ;


			HttpTool.get(context, url, new HttpTool.Run() {
				@Override
				public void if100000(JSONObject json) throws Exception {
					// the response carries the login token, so it is not logged
					Log.d("登录--", "login ok");

					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

					// Each getString throws JSONException if its key is absent. The throw happens
					// after the success toast, so the screen stays open.
					JSONObject data = json.getJSONObject("data");
					String uid = data.getString("uid");
					String uid_code = data.getString("uid_code");
					String login_token = data.getString("login_token");

					LoginInfo info = new LoginInfo(
							uid,
							"123",
							uid_code,
							login_token
					);
					// Login is stored, MainActivity opened and the screen closed only if isLogin()
					// accepts the built info. Otherwise the success toast has already shown, but the
					// user stays on this screen.
					if(info.isLogin()){
						LoginInfo.li = info;
						LoginInfo.login(PhoneLoginActivity.this, info);
						startActivity(new Intent(context, MainActivity.class));
						finish();
					}


				}
				@Override
				public void ifelse(JSONObject json) throws Exception {
					super.ifelse(json);
					Log.d("===========json = ", json.toString());
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}
			});

		});
	}
	/**
	 * Unlike the listeners above, which call Api.url directly, this first calls Api.getApi with
	 * this activity's context.
	 */
	protected String api(String url) {
		Api.getApi(context);
		return Api.url(url);
	}

	/**
	 * On API 23 and above, all three permissions are requested together if any one of them is not
	 * granted, under request code 999. Below 23 nothing is asked here.
	 */
	private void permission() {
		// Marshmallow+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| notGranted(Manifest.permission.READ_PHONE_STATE)
					|| notGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION
				}, 999);
			}
		}
	}
	private boolean notGranted(String permission) {
		int result = ContextCompat.checkSelfPermission(this, permission);
		// Any result other than PERMISSION_GRANTED counts as not granted.
		return result != PackageManager.PERMISSION_GRANTED;
	}
}
