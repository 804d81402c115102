/*
 * Install gate for the KS app. It loads a hosted page with login parameters, and the page's
 * buttons call the register_js bridge either to open the KS mobile site or to check, by package
 * name, whether KS is now installed.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastInstallActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_install);

        wv = findViewById(R.id.fast_install_webview);
        AppUtil.setWebview(wv);
        String url = "https://h5.app.example/topspeed/html/fast/fast_install.html";
        url = LoginInfo.getUrl(this, url, null);
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toInstall(){
                AppUtil.openUrl(FastInstallActivity.this.getActivity(), "http://m.kuaishou.com/");
            }
            @JavascriptInterface
            public void toCheck(){
                // When KS is installed, the user moves to FastIndexActivity and this screen
                // finishes, so Back does not return to the gate. Otherwise an alert is shown and
                // the user stays here.
                boolean isInstall = AppUtil.isAppInstalled(FastInstallActivity.this.getActivity(), "com.smile.gifmaker");
                if(isInstall){
                    Intent intent = new Intent(FastInstallActivity.this.getActivity(), FastIndexActivity.class);
                    FastInstallActivity.this.startActivity(intent);
                    finish();
                } else {
                    Alert.alert(FastInstallActivity.this, "未检测到KS，请确认已安装");
                }
            }
        }, "register_js");
    }

}
