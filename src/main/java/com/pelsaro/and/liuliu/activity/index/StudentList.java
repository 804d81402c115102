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
 * Hosts the page listing the user's students, opened from the student page.
 */
public class StudentList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);
        setActionBarTitle("我的徒弟");

        WebView wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // Like the student index page, the page is the address plus ".html".
        wv.loadUrl(LoginInfo.getUrl(getActivity(), H5.student_list + ".html", "ts=" + System.currentTimeMillis()));
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv), "register_js");
    }
}
