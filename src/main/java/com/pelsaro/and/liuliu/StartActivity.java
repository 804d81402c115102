/*
 * Decides at launch whether the user goes straight to the main screen or must log in first. With a
 * stored login it sends an app-open report and opens MainActivity. Otherwise, when a network is
 * available, a WebView loads a remote start page whose "register_js" bridge calls back into this
 * activity for the agreement, policy, QQ group, phone login or WeChat login. WeChat login first
 * asks for three runtime permissions in toMain and then sends an OpenSDK auth request. The
 * returned code is picked up from preferences by checkLogin in onResume, exchanged through
 * LoginThread and saved with LoginInfo before MainActivity opens.
 */
package com.pelsaro.and.liuliu;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.thread.LoginThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class StartActivity extends BaseExtActivity {

    /**
     * Shown while checkLogin's LoginThread runs; its after callback dismisses it.
     */
    private Dialog wxloadingDialog;
    /**
     * Lets onRequestPermissionsResult tell the request made in toMain apart from any other
     * permission request.
     */
    private final int PERMISSIONS_REQUEST_CODE = 999;
    /**
     * Indexed by the position of the first denied result, so the order must match the permissions
     * array in toMain: storage, phone, location.
     */
    private static final String[] permissionMsg = new String[]{
            "请开启存储权限",
            "请开启电话权限",
            "请开启位置信息权限"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Cfg.init(getActivity());
        // 以下代码是为防止微信登录后，又打开一个新的应用
        // 请短时间查看 本APP是否在手机的【最近任务里】，【快速切换】，以下代码是防止被重新打开的。
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A launcher start that lands on top of an existing task closes at once, so the
            // existing task comes forward. Non-launcher intents, or a new task root, go on as
            // normal.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        } // end
        try {
            // A saved login skips the start page entirely. The app-open report carries the stored
            // uid, and its reply is ignored because if100000 is empty.
            if (LoginInfo.isLogin(getActivity())) {
                String url = LoginInfo.getUrl(getActivity(), api("/v4/version/appopen"), "type=1&version=1.0&user_id=" + SPUtil.read(StartActivity.this, "uid_20190508"));
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                    }
                });
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mainIntent);
                finish();
                return;
            }
            // Without a login, the same report is sent without a user id. It is sent before the
            // network check, so it is tried even when offline.
            HttpTool.get(getActivity(), "https://api2.service.example/v4/version/appopen?type=1&version=1.0", new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {
                }
            });

            // With no network, the error page replaces the whole WebView flow and nothing below
            // runs.
            if (!super.existAvailableNetwork()) {
                toNetErrorPage();
                return;
            }

            final WebView wv = findViewById(R.id.wv);
            // The start page can only call the register_js bridge methods when JavaScript is
            // enabled.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebChromeClient(new WebChromeClient());
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (!request.isForMainFrame()) return; // a missing image or script leaves the page usable
                    // A main-frame failure shows an alert. When the alert is dismissed,
                    // Api.changeApi runs and the app leaves through ExitActivity.
                    Alert.alert(getActivity(), "发生异常，请重新打开", new Runnable() {
                        @Override
                        public void run() {
                            Api.changeApi(getActivity());
                            ExitActivity.go(getActivity());
                        }
                    });
                }
            });
            // The timestamp makes each load a distinct URL, so a cached copy of the start page is
            // not reused.
            wv.loadUrl("https://h5.service.example/topspeed/html/appstart.html?ts=" + System.currentTimeMillis());
            // Methods marked @JavascriptInterface are callable from the page as
            // register_js.<name>. They run on a WebView background thread, which is why the alerts
            // below are posted with runOnUiThread.
            wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
                @JavascriptInterface
                public void login() {
                    // The page's WeChat login goes through toMain, which may stop to ask for
                    // permissions first.
                    toMain();
                }
                @JavascriptInterface
                public void toAgreement() {
                    Intent agreementIntent = new Intent(StartActivity.this.getActivity(), AppAgreement.class);
                    StartActivity.this.startActivity(agreementIntent);
                }
                @JavascriptInterface
                public void toPolicy() {
                    Intent policyIntent = new Intent(StartActivity.this.getActivity(), AppPolicy.class);
                    StartActivity.this.startActivity(policyIntent);
                }
                @JavascriptInterface
                public void joinQQGroup() {
                    String key = Cfg.gqqKey("login");
                    // A false result means the group could not be opened; the alert text covers a
                    // missing or too-old QQ.
                    if (!WeixinUtil.joinQQGroup(StartActivity.this.getActivity(), key)) {
                        runOnUiThread(() -> Alert.alert(StartActivity.this.getActivity(), "未安装QQ或安装的版本不支持"));
                    }
                }
                @JavascriptInterface
                public void toAccountLogin() {
                    Intent accountLoginIntent = new Intent(StartActivity.this.getActivity(), PhoneLoginActivity.class);
                    StartActivity.this.startActivity(accountLoginIntent);
                    // Finishing here means that going back from the phone login screen does not
                    // return to the start page.
                    finish();
                }
                @JavascriptInterface
                public void toLogin(String uid, String uid_code, String login_token, String msg) {
                    // The page supplies the login values itself, and the second argument is fixed.
                    // When isLogin fails, the page's msg is shown instead.
                    LoginInfo logInfo = new LoginInfo(uid, "123", uid_code, login_token);
                    if (logInfo.isLogin()) {
                        // Any existing main screen is closed before the new login is stored, so
                        // only one MainActivity, with the new account, remains.
                        if (MainActivity.mainActivity != null) {
                            MainActivity.mainActivity.finish();
                        }
                        LoginInfo.li = logInfo;
                        LoginInfo.login(StartActivity.this.getActivity(), logInfo);
                        Intent mainIntent = new Intent(StartActivity.this.getActivity(), MainActivity.class);
                        StartActivity.this.startActivity(mainIntent);
                        finish();
                    } else {
                        runOnUiThread(() -> Alert.alert(StartActivity.this.getActivity(), msg));
                    }
                }
            }, "register_js");
        } catch (Exception e) {
            Alert.alert(getActivity(), e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    /**
     * Runs on every resume, including the return from WeChat. A blank stored code means no login
     * is pending, and the method returns at once.
     */
    private void checkLogin() {
        String code = SPUtil.getWxCode(getActivity());
        if (AppUtil.isBlank(code)) {
            return;
        }
        SPUtil.setWxCode(getActivity(), null); // 用完就清了，防止重复登录
        // 开启登录之旅
        wxloadingDialog = Alert.loading(getActivity(), "微信登录中...", null);
        new LoginThread(code, api("/v4/user/getAPPToken?master=0&code=")) {
            @Override
            public void after(String uid, String unionid, String uid_code, String login_token, String msg) {
                // The dialog is dismissed before either outcome is handled, so it never stays up
                // after the thread reports back.
                wxloadingDialog.dismiss();
                LoginInfo logInfo = new LoginInfo(uid, unionid, uid_code, login_token);
                // Same handover as the page-driven toLogin: close the old main screen, store the
                // login in LoginInfo.li and in LoginInfo.login, open MainActivity, then finish.
                if (logInfo.isLogin()) {
                    if (MainActivity.mainActivity != null) {
                        MainActivity.mainActivity.finish();
                    }
                    LoginInfo.li = logInfo;
                    LoginInfo.login(getActivity(), logInfo);
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    Alert.alert(getActivity(), msg);
                }
            }
        }.go(100);
    }

    private void toMain() {
        // Runtime permissions exist only from API 23. Older devices go straight to the WeChat
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean nw = notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE); // 存储权限
            boolean np = notGranted(Manifest.permission.READ_PHONE_STATE); // 电话权限
            boolean nl = notGranted(Manifest.permission.ACCESS_COARSE_LOCATION); // 位置信息权限
            // If any of the three is missing, all three are requested together. The flow continues
            // in onRequestPermissionsResult, which calls toMain again once every result is
            // granted.
            if (nw || np || nl) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(StartActivity.this, permissions, PERMISSIONS_REQUEST_CODE);
                return;
            }
        }
        // 微信登录方式
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile. The state string is echoed back by WeChat
        // with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        IWXAPI api = getWxApi(getActivity());
        api.sendReq(req);
    }

    private boolean notGranted(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop stops at the first denial and toasts its message. Example: storage granted but
        // phone denied gives i=1, so the phone message is shown and login does not continue. Only
        // when every result is granted does toMain rerun and send the auth request. An empty
        // grantResults array, as from a cancelled dialog, skips the loop and calls toMain, which
        // asks again.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { // 被拒绝的权限
                    Toast.makeText(getActivity().getApplicationContext(), permissionMsg[i], Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            toMain();
        }
    }

}
