/*
 * Start page for the profile feature, hosted in a WebView with a "register_js" bridge. The page
 * can open FastPersonSubmitActivity to add an entry, open FastPersonChangeListActivity to change
 * one, or request a reload. The page reloads on every resume after the first, so it reflects what
 * those screens saved.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastPersonShowActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_person_show);


        wv= findViewById(R.id.fast_person_show_webview);
        AppUtil.setWebview(wv);
        String url = "https://h5.reader.example/topspeed/html/fast/fast_person_show.html";
        url = LoginInfo.getUrl(this,url,"ts="+ System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(FastPersonShowActivity.this,wv){

            @JavascriptInterface
            public void toAdd(){
                // Starts the add screen with no extras.
                Intent intent = new Intent(getActivity(),FastPersonSubmitActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void toChange(){
                Intent intent = new Intent(getActivity(),FastPersonChangeListActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void reload(){
                // Hops to the UI thread because bridge calls arrive on a background thread and
                // WebView must be used from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.reload();
                    }
                });

            }
        },"register_js");
    }

    /**
     * Skips a reload on the first onResume, which directly follows the load in onCreate.
     */
    private int refresh = 0;

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh == 1){
            wv.reload();
        }else{
            // Set only in this branch, but once it is 1 it stays 1, so the result matches setting
            // it unconditionally.
            refresh = 1;
        }

    }
}
