/*
 * Shows the account page in a WebView with the app's settings and the register_js bridge, at an
 * address built by LoginInfo.getUrl with a ts part.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.H5;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * Hosts the user's account page (balance and its records).
 */
public class MyAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);
        setActionBarTitle("我的账户");

        WebView wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // ts is the current time in milliseconds, so each opening asks for a different address.
        wv.loadUrl(LoginInfo.getUrl(getActivity(), H5.user_account, "ts=" + System.currentTimeMillis()));
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv), "register_js");
    }
}
