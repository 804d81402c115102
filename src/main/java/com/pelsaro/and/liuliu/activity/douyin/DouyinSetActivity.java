/*
 * Shows a settings guide page with two buttons, using the Douyin base class's ui field and its
 * open, api and toIndex methods. btn0 sets ui to 2 and calls open, and once ui is 2, onResume
 * shows btn. btn queries a user endpoint through HttpTool and either goes on with toIndex or shows
 * the server's msg or code.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

public class DouyinSetActivity extends Douyin {
    private Button btn0, btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_set);

        WebView wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        wv.loadUrl("http://h5.reader-app.example/topspeed/douyin/leadsetting");

        btn0 = findViewById(R.id.btn0);

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ui is set before open runs, so the next onResume of this screen sees 2.
                ui = 2;
                open(getActivity());
            }
        });

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // api builds the endpoint path, and LoginInfo.getUrl finishes the URL with no
                // extra query.
                String url = LoginInfo.getUrl(getActivity(), api("/v4/user/have_open_secret"), null);
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject data) {
                        DouyinSetActivity.this.toIndex();
                    }

                    @Override
                    public void ifelse(JSONObject data) throws Exception {
                        super.ifelse(data);
                        try {
                            // org.json's getString throws JSONException for a missing key; the
                            // catch then only logs it, and no alert appears.
                            String msg = data.getString("msg");
                            if (msg != null) {
                                Alert.alert(DouyinSetActivity.this.getActivity(), msg);
                            } else {
                                Alert.alert(DouyinSetActivity.this.getActivity(), data.getString("code"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so btn appears on the first return after btn0 has set ui to 2.
        if (ui == 2) {
            btn.setVisibility(View.VISIBLE);
        }
    }
}
