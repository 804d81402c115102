/*
 * Runs one Pinduoduo task. onCreate loads the task through initTask, reads its code and url, shows
 * btn_tv2 for link-type tasks and renders the requirements. The main button copies the code and
 * opens the app, or copies the url and offers a WeChat share. It sets ui to 2 so that the next
 * onResume, after the user comes back, moves to PddSubmit and resets ui to 1. btn_tv1 abandons the
 * task through drop_task.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PddStart extends Pdd {

    private String code;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_start);

        initTask();

        // code and url are read in separate try blocks so that a missing code does not stop url
        // from being read. If code stays null, isUniqueId(code) below throws, the catch runs, and
        // btn_tv2 stays hidden.
        try {
            code = task.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            url = task.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!isUniqueId(code) && AppUtil.isNotBlank(url) && url.startsWith("http")) {
                findViewById(R.id.btn_tv2).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setTaskRequire(task);

            // A task with no images to upload could never be submitted, so it is reported and the
            // user is sent back to the index.
            if (need_upload_img_count == 0) {
                Alert.alert(getActivity(), "异常：img_count=0");
                toIndex();
            } else {
                loadDemoImgs(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ui is 2 only after one of the launch buttons was tapped. Resetting it to 1 keeps a later
        // resume from opening PddSubmit again.
        if (ui == 2) {
            go(task, PddSubmit.class);
            ui = 1;
        }

        // The listeners are reassigned on every resume, replacing the previous ones, so they
        // always see the current code and url fields.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppUtil.isBlank(code)) {
                        Alert.alert(getActivity(), "当前任务异常，请直接放弃[1]");
                        return;
                    }

                    ui = 2;
                    if (isUniqueId(code)) {
                        AppUtil.copy(getActivity(), code);
                        open();
                    } else if (AppUtil.isNotBlank(url) && url.startsWith("http")) {
                        AppUtil.copy(getActivity(), url);
                        Alert.alert(getActivity(), "链接已复制！！！请分享到微信打开。若微信打开无法做任务，请在浏览器打开。", new Runnable() {
                            @Override
                            public void run() {
                                WeixinUtil.share(getActivity(), url + "\n\n （微信里如果打不开，请复制上方链接在浏览器里打开）");
                            }
                        });
                    } else {
                        // Nothing was launched, so ui goes back to 1 and the next resume does not
                        // jump to submission.
                        ui = 1;
                        Alert.alert(getActivity(), "当前任务异常，请直接放弃 " + code);
                    }
                } catch (Exception e) {
                    Alert.alert(getActivity(), "当前任务异常，请直接放弃[2]");
                }
            }
        });

        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View v) {
                giveupTask(api("/v4/pinduoduo/drop_task"));
            }
        };

        new ClickTextView(findViewById(R.id.btn_tv2)) {
            @Override
            public void doClick(View v) {
                ui = 2;
                AppUtil.openUrl(getActivity(), url);
            }
        };
    }

    /**
     * Text with no http or https scheme counts as a unique id to paste into the app. With a
     * scheme, the first run of 13 or more word characters is taken. If there is none, the result
     * is false. If that run contains 8 or more consecutive digits, the result is false; otherwise
     * it is true. For example, a URL whose first long word is 14 letters returns true, while one
     * whose first long word is 13 digits returns false.
     */
    private boolean isUniqueId(String str) {
        if (str.contains("http://") || str.contains("https://")) {
            Pattern r = Pattern.compile("\\w{13,}");
            Matcher m = r.matcher(str);

            if (m.find()) {
                String word = m.group();

                if (str.contains("http://") || str.contains("https://")) {
                    Pattern r2 = Pattern.compile("\\d{8,}");
                    Matcher m2 = r2.matcher(word);

                    if (m2.find()) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
