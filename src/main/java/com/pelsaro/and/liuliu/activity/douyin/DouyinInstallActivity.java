/*
 * Shows an install-guide web page and gives it two bridge methods under the name register_js.
 * toInstall opens an external site through AppUtil.openUrl. toCheck tests whether the package
 * com.ss.android.ugc.aweme is present and, if so, moves on to DouyinIndexActivity; otherwise it
 * shows an alert.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinInstallActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_install);

        wv = findViewById(R.id.douyin_install_webview);
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(
                this,
                "https://h5.reader-app.example/topspeed/html/douyin/douyin_install.html",
                null
        );
        wv.loadUrl(url);

        // The anonymous RegisterJs subclass adds the methods the page calls as
        // register_js.toInstall() and register_js.toCheck().
        wv.addJavascriptInterface(new RegisterJs(this, wv){
            @JavascriptInterface
            public void toInstall() {
                AppUtil.openUrl(DouyinInstallActivity.this.getActivity(), "https://www.douyin.com/");
            }

            @JavascriptInterface
            public void toCheck() {
                if (AppUtil.isAppInstalled(DouyinInstallActivity.this.getActivity(), "com.ss.android.ugc.aweme")) {
                    Intent intent = new Intent(DouyinInstallActivity.this.getActivity(), DouyinIndexActivity.class);
                    DouyinInstallActivity.this.startActivity(intent);
                    // finish removes this screen, so Back from the index screen skips the install
                    // check.
                    finish();
                } else {
                    Alert.alert(DouyinInstallActivity.this, "未检测到爆音，请确认已安装");
                }
            }
        }, "register_js");
    }
}
