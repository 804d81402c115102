/*
 * Shows the start page of a Huoshan task in a WebView and gives that page a JavaScript bridge
 * named "register_js" for reading the task and triggering actions. attModel is read from the task
 * once in onCreate. It decides how toSubmit opens the target app and which "read the guide" flag
 * needReadAttTeach checks. toSubmit sets ui to 2 before leaving, and when the activity resumes
 * with ui at 2 it forwards the task to HuoshanSubmit and resets ui to 1.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;

import org.json.JSONException;

public class HuoshanStart extends Huoshan {

    private WebView wv;

    /**
     * Stays 0 when the task has no usable "wxzb_huoshan_att_model"; 1 and 2 pick separate follow
     * flows in toSubmit and needReadAttTeach.
     */
    private int attModel = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_start);
        initTask();

        try {
            // If this throws, attModel stays 0. Then an attention-2 task opens nothing in toSubmit
            // and never triggers the guide prompt, because isRead stays 0.
            attModel = task.getInt("wxzb_huoshan_att_model");
        } catch (Exception e) {
            e.printStackTrace();
        }

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The current-millisecond "ts" parameter gives every load a distinct URL, so a cached copy
        // of the page is not reused.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/topspeed/html/huoshan/huoshan_start.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        /*
         * 注册js到h5
         * */
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }
            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @JavascriptInterface
            public void toSubmit() {
                // Set before leaving for the other app, so onResume forwards to the submit page
                // once the user comes back.
                ui = 2;
                // "0" marks this manual path; toSubmitActivity stores "1". HuoshanSubmit reads the
                // flag in showSource to decide whether to open the image picker automatically.
                SPUtil.setIsAutoSubmit(getActivity(), "0");
                try {
                    // When attention is 2, attModel 1 passes dyid to copy0 and then calls open(),
                    // while attModel 2 opens the task url. Any other attention value opens the url
                    // directly. With attention 2 and attModel 0, nothing is opened.
                    if (task.getInt("attention") == 2) {
                        if (AppUtil.isNotBlank(task.getString("dyid")) && attModel == 1) {
                            AppUtil.copy0(getActivity(), task.getString("dyid"));
                        }

                        if (attModel == 1) {
                            open();
                        } else if (attModel == 2) {
                            AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                        }
                    } else {
                        AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmitActivity() {
                SPUtil.setIsAutoSubmit(getActivity(), "1");
                go(task, HuoshanSubmit.class);
            }

            @JavascriptInterface
            public void dropTask() {
                giveupTask(api("/v4/huoshan/drop_huoshan_task"));
            }
        }, "register_js");

        ThirdAppDataUtil.douyinStart(getActivity(), task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The return value is ignored; only the alert it may show matters here.
        needReadAttTeach();

        // Only toSubmit sets ui to 2. Resetting it to 1 keeps a later resume from opening the
        // submit page a second time.
        if (ui == 2) {
            go(task, HuoshanSubmit.class);
            ui = 1;
        }
    }

    /**
     * Returns true and shows an alert only when attention is 2 and the flag for the current
     * attModel equals 2. Confirming the alert opens HuoshanAttTeach with "model" set to attModel.
     * Any exception, such as a missing "attention" key, yields false.
     */
    private boolean needReadAttTeach() {
        try {
            if (task.getInt("attention") == 2) {
                int isRead = 0;

                if (attModel == 1) {
                    isRead = SPUtil.getIsReadAttTeachHS(getActivity());
                } else if (attModel == 2) {
                    isRead = SPUtil.getIsReadAttTeachHS2(getActivity());
                }

                if (isRead == 2) {
                    Alert.alert(
                            getActivity(),
                            "请先阅读“关注指引”，仔细阅读后，点按钮“我已完成阅读”",
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), HuoshanAttTeach.class);
                                    intent.putExtra("model", attModel);
                                    startActivity(intent);
                                }
                            },
                    new Alert.AlertOptions().setTitle("关注流程指引").setYesTips("好的"));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
