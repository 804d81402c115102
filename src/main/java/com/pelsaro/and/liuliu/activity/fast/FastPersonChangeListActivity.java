/*
 * Shows a list page in a WebView. When the page calls toChange with an id and duid,
 * FastPersonChangeActivity opens with them as extras. The page can also ask for a reload, and the
 * list reloads on every resume after the first, so changes made on the change screen appear on
 * return.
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

public class FastPersonChangeListActivity extends BaseActivity {

    private WebView wv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_person_change_list);

        wv= findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = "https://h5.reader.example/topspeed/html/fast/fast_person_changelist.html";
        url = LoginInfo.getUrl(this,url,"ts="+ System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(FastPersonChangeListActivity.this,wv){
            @JavascriptInterface
            public void toChange(String id,String duid){
                // Runs on the bridge thread; the values pass through as given, so nulls arrive as
                // missing extras.
                Intent intent = new Intent(getActivity(),FastPersonChangeActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("duid",duid);
                startActivity(intent);
            }

            @JavascriptInterface
            public void reload(){
                // WebView methods must run on the UI thread, while bridge calls arrive on a
                // background thread.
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
     * 0 until the first onResume, which follows the load started in onCreate; after that every
     * resume reloads.
     */
    private int refresh = 0;

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh == 1){
            wv.reload();
        }
        refresh = 1;

    }
}
