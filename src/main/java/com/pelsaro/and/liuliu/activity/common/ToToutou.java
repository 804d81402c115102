/*
 * Vote screen: sets up a WebView with the register_js bridge, then asks the server for the vote
 * page address and loads it, so the page appears only once the reply reaches if100000.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

/**
 * Vote task: opens the vote page whose address the server hands out, like url_read and
 * url_comment.
 */
public class ToToutou extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);
        setActionBarTitle("投票");

        // Returning here leaves wv unset, and the request below is never sent.
        if (!existAvailableNetwork()) {
            toNetErrorPage();
            return;
        }

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The bridge is added before any page is loaded, so the vote page can use register_js from
        // its first load.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv), "register_js");

        HttpTool.get(getActivity(), api("/v4/version/url_vote"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                // If data or url is missing, getJSONObject or getString throws inside if100000,
                // which declares throws Exception.
                String url = json.getJSONObject("data").getString("url");
                wv.loadUrl(url);
            }
        });
    }
}
