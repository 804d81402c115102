/*
 * Handles the result of the authorization flow started through Douyin and binds the returned code
 * to the user's account on the server. onCreate passes the launching intent to the SDK, which
 * calls back into onResp; an empty code sends the user to MainActivity, otherwise the code is sent
 * with HttpTool. On success today's date is saved and DouyinIndexActivity opens after a short
 * delay; on failure the page either offers to authorize again or shows the server message. The
 * buttons show a help image, go home, or call Douyin.open, and the ui flag makes the page leave
 * for MainActivity when the user comes back afterwards.
 */
package com.pelsaro.and.liuliu.bdopen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.activity.douyin.Douyin;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BdEntryActivity extends AppCompatActivity implements BDApiEventHandler {
    private int ui = 1;     //点击按钮打开抖音后置为2，返回页面时回到主页。

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_entry);
        // handleIntent gets this activity as its handler, which is how the SDK response reaches
        // onResp.
        TTOpenApiFactory.create(this)
                .handleIntent(getIntent(), this);

        findViewById(R.id.update_douyin_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNetImg.go(BdEntryActivity.this,
                        "http://cdnimg2.content.example/apk66/update_douyin.png",
                        false);
            }
        });

        findViewById(R.id.to_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Douyin.open(BdEntryActivity.this);
                ui = 2;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ui starts at 1, so the resume that follows onCreate keeps the page open; only a resume
        // after the btn click sends the user home.
        if (ui == 2) {
            toMain();
        }
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only type 2 is handled, and its response is cast to SendAuth.Response; other types are
        // ignored.
        if (baseResp.getType() == 2) {
            SendAuth.Response authResponse = (SendAuth.Response) baseResp;
            final String code = authResponse.authCode;
            String state = authResponse.state;
            // With no code there is nothing to bind, so the page simply goes home.
            if (AppUtil.isBlank(code)) {
                toMain();
            } else {
                String param = "code=" + code;
                // The state carried back with the response picks an extra flag: "reAuth" adds
                // is_check=4, "changeDY" adds is_agree=1, and any other state sends the code
                // alone, e.g. "code=abc&is_agree=1".
                if ("reAuth".equals(state)) {
                    param += "&is_check=4";
                } else {
                    if ("changeDY".equals(state)) {
                        param += "&is_agree=1";
                    }
                }


                // Api.getApi is called before Api.url, from which the request address is built
                // together with param.
                Api.getApi(this);
                HttpTool.get(this,
                        LoginInfo.getUrl(this, Api.url("/v4/user/getDouyinTokenBind"), param),
                        new HttpTool.Run() {


                            @Override
                            public void if100000(JSONObject object) throws Exception {
                                // The day is saved as eight digits in yyyyMMdd form with a fixed
                                // US locale, so the stored digits do not depend on the device
                                // locale.
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                SPUtil.setLastDouyinAuthDay(BdEntryActivity.this, format.format(new Date()));
                                showBindInfo("授权成功！！");
                                // The Timer runs its task once after 500 ms on the timer's own
                                // thread; cancelling inside run stops that thread, and finish
                                // removes this page once DouyinIndexActivity starts.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(BdEntryActivity.this, DouyinIndexActivity.class);
                                        startActivity(intent);
                                        finish();
                                        timer.cancel();
                                    }
                                }, 500);
                            }

                            @Override
                            public void ifelse(JSONObject object) throws Exception {
                                String resultCode = object.getString("code");
                                // Codes 100011 and 100014 offer a choice: the yes button restarts
                                // authorization with state "changeDY", so the next onResp adds
                                // is_agree=1, and the no button goes home.
                                if ("100011".equals(resultCode) || "100014".equals(resultCode)) {
                                    Alert.confirm(BdEntryActivity.this, object.getString("msg"),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    //重新授权
                                                    Douyin.auth(BdEntryActivity.this, "changeDY");
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    toMain();
                                                }
                                            }, new Alert.AlertOptions()
                                                    .setYesTips("解除绑定")
                                                    .setNoTips("返回")
                                    );
                                } else {
                                    //显示错误信息到界面上。
                                    showBindInfo(object.getString("msg"));
                                    // Besides the message, the p123 view is made visible for these
                                    // other codes.
                                    findViewById(R.id.p123).setVisibility(View.VISIBLE);
                                }
                            }

                        });
            }
        }
    }


    /**
     * Writes status text into textView23, used for both the success note and server errors.
     */
    private void showBindInfo(String info) {
        ((TextView) findViewById(R.id.textView23)).setText(info);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into a trip to MainActivity instead of the default back navigation; other
        // keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMain();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Finishing after starting MainActivity removes this page, so back from MainActivity does not
     * return here.
     */
    private void toMain() {
        startActivity(new Intent(BdEntryActivity.this, MainActivity.class));
        finish();
    }

}
