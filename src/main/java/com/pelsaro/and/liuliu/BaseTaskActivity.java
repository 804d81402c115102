/*
 * Shared base for task screens. It passes a task between screens as JSON, shows a five-digit form
 * of its tid, and runs the give-up, submit, notice, support-contact and demo-image requests
 * through HttpTool callbacks. A subclass must call initTask so that task and tid are set before
 * setTaskRequire and the request methods that read tid. Uploads keep state: upload_cur picks slot
 * 1 or 2, and showPreChooseImg marks its UploadUtil with act 2 and keeps it in preUu.
 * showUploadImg later reads that mark to decide on a one-time tip.
 */
package com.pelsaro.and.liuliu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.thread.ImgThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public abstract class BaseTaskActivity extends BaseExtActivity {
    protected int need_upload_img_count = 1;

    protected JSONObject task;
    protected String tid;
    /**
     * Selects the slot the upload methods act on: 1 uses upload_img1, iv1 and btn1, and any other
     * value uses upload_img2, iv2 and btn2.
     */
    protected int upload_cur = 1;
    protected String upload_img1;
    protected String upload_img2;

    protected int ui = 1;

    /**
     * Puts the whole task into the "task" extra, which initTask on the started screen parses back;
     * unlike opensDetail, the started screen gets the full JSON rather than only the tid.
     */
    protected void go(JSONObject task, Class<? extends BaseTaskActivity> clazz) {
        Bundle bundle = new Bundle();
        bundle.putString("task", task.toString());

        Intent it = new Intent(getActivity(), clazz);
        it.putExtras(bundle);
        startActivity(it);
    }

    /** A tap on a history row starts the detail screen with the task's tid under the key "tid". */
    protected void opensDetail(View row, final Class<? extends BaseTaskActivity> detail, final String tid) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), detail).putExtra("tid", tid));
            }
        });
    }

    /**
     * Does nothing when the screen was started without extras. initTask(String) must run first
     * because showTid and setTaskRequire read the tid and task fields it sets.
     */
    protected void initTask() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initTask(bundle.getString("task"));
            showTid(tid);
            setTaskRequire(task);
        }
    }

    /**
     * On malformed JSON the exception is only printed and task stays as it was. If the JSON parses
     * but has no "tid" key, task is replaced while tid keeps its earlier value.
     */
    protected void initTask(String json) {
        try {
            task = new JSONObject(json);
            tid = task.getString("tid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void setTaskRequire(JSONObject task);

    protected void showTid(String tid) {
        setActionBarAppend(tidTo5(tid));
    }

    /**
     * Strings of up to 8 characters are parsed, longer ones leave tid_int at 0, and an Integer is
     * used directly. Positive values keep their last five digits and are raised to at least 10000:
     * "1234567" gives 34567 and "1234" gives 11234. Zero, negative or unparsable values are
     * returned as their own string, as are strings of 9 or more characters such as "123456789".
     */
    protected String tidTo5(Object tid) {
        if (tid == null) {
            return "";
        }

        int tid_int = 0;

        try {
            if (tid.toString().length() < 9) {
                tid_int = Integer.valueOf(tid.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Covers Integers whose text has 9 or more characters, which the parse above skips; for
        // example, 123456789 becomes 56789.
        if (tid instanceof Integer) {
            tid_int = (int) tid;
        }

        if (tid_int > 0) {
            // 显示为 5 位数：取后 5 位，不足 10000 时补足
            tid_int = tid_int % 100000;
            if (tid_int < 10 * 1000) {
                tid_int += 10 * 1000;
            }
        } else {
            return tid.toString();
        }

        return String.valueOf(tid_int);
    }

    /**
     * Asks for confirmation first, and only on confirm builds and requests the URL that carries
     * the tid. A null result shows the give-up error toast, the if100000 branch goes back through
     * toIndex, and any other response shows the server's msg in an alert.
     */
    protected void giveupTask(final String uri) {
        Alert.confirm(getActivity(), "确定放弃？", new Runnable() {
            public void run() {
                String url = LoginInfo.getUrl(getActivity(), uri, "tid=" + tid);
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    public boolean nullResultAndContinue(Context context) {
                        showGiveupTaskError(tid);
                        return false;
                    }

                    public void if100000(JSONObject data) {
                        toIndex();
                    }

                    public void ifelse(JSONObject data) throws Exception {
                        Alert.alert(getActivity(), data.getString("msg"));
                    }
                }.setNeedReportError(true));
            }
        });
    }

    protected abstract void toIndex();

    /**
     * Unlike giveupTask, the uri is requested as given, so the caller must put the tid into it.
     * Both outcomes end in toIndex after 2000 ms: on success a dialog is shown and dismissed
     * first, otherwise the server's msg is toasted.
     */
    protected void submitTask(String uri) {
        HttpTool.get(getActivity(), uri, new HttpTool.Run() {
            public boolean nullResultAndContinue(Context context) {
                showCommitTaskError(tid);
                return false;
            }

            public void if100000(JSONObject data) {
                final AlertDialog ad = Alert.alert2(getActivity(), "提交成功！正在为您准备下一个...");

                TimeoutUtil.setTimeout(2000, new Runnable() {
                    public void run() {
                        try {
                            // Any exception from dismiss is printed and caught, so toIndex still
                            // runs afterwards.
                            ad.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        toIndex();
                    }
                });
            }

            public void ifelse(JSONObject data) throws Exception {
                Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();

                TimeoutUtil.setTimeout(2000, new Runnable() {
                    public void run() {
                        toIndex();
                    }
                });
            }
        }.setNeedReportError(true));
    }

    /**
     * Fills the notice view from data.text; a blank text leaves the view as it was.
     */
    protected void loadNotice(String uri) {
        HttpTool.get(getActivity(), uri, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                String tips = data.getString("text");

                if (AppUtil.isBlank(tips)) {
                    return;
                }

                String color = data.getString("color");

                TextView tv = findViewById(R.id.notice);
                tv.setText(tips);

                if (AppUtil.isNotBlank(color) & false) {
                    tv.setTextColor(Color.parseColor(color));
                }
            }
        });
    }

    /**
     * Kept as a field so the copy button copies the value from the latest response.
     */
    protected String kefu_wx;

    /**
     * sid is appended as the type query parameter. The support row is only made visible when the
     * returned wx is not blank; otherwise its visibility is left unchanged.
     */
    protected void loadKefuWx(int sid) {
        String uri = api("/v4/version/kefu_wx?type=") + sid;

        HttpTool.get(getActivity(), uri, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject data) throws Exception {
                data = data.getJSONObject("data");
                kefu_wx = data.getString("wx");

                if (AppUtil.isNotBlank(kefu_wx)) {
                    findViewById(R.id.wrap_kefu_wx).setVisibility(View.VISIBLE);
                    setText(R.id.kefu_wx, "微信咨询：" + kefu_wx);

                    findViewById(R.id.kefu_wx_copy).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtil.copy(getActivity(), kefu_wx);
                            Alert.alert(getActivity(), "已成功复制客服微信号！", new Runnable() {
                                @Override
                                public void run() {
                                    WeixinUtil.openWeixin(getActivity());
                                }
                            }, new Alert.AlertOptions().setYesTips("去微信添加客服为好友"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Coin values are multiplied by 10000 before simplifyNumber, so 0.25 becomes 2500.0. A missing
     * or non-numeric key throws and the exception is printed; fields set before it keep their new
     * text and the ones after it are skipped.
     */
    protected void setTotalData(JSONObject data) {
        try {
            setText(R.id.today_task_amount, data.get("today_task_amount"));
            setText(R.id.today_task_amount_check, data.get("today_task_amount_check"));
            setText(R.id.today_task_coin_check, AppUtil.simplifyNumber(data.getDouble("today_task_coin_check") * 10000));
            setText(R.id.today_task_coin_uncheck, AppUtil.simplifyNumber(data.getDouble("today_task_coin_uncheck") * 10000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on the first call and reused on later calls.
     */
    private Dialog datainfoDialog;

    protected void alertDataExplain() {
        if (datainfoDialog == null) {
            datainfoDialog = new Dialog(getActivity());
            datainfoDialog.setContentView(R.layout.alert_datainfo);
            // Not cancelable, so only the yes button closes it.
            datainfoDialog.setCancelable(false);

            datainfoDialog.findViewById(R.id.yes)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            datainfoDialog.dismiss();
                        }
                    });
        }

        datainfoDialog.show();
    }

    /**
     * Only the first two demo_imgs entries are shown: the first in iv1, and the second in iv2,
     * whose wrapper is then made visible. Further entries are ignored, and a task without
     * demo_imgs throws and shows nothing. Tapping either image passes its URL to ShowNetImg with
     * the same watermark flag.
     */
    protected void loadDemoImgs(final boolean watermark) {
        try {
            JSONArray demo_imgs = task.getJSONArray("demo_imgs");

            if (demo_imgs.length() > 0) {
                String img = demo_imgs.getString(0);
                ImageView iv = findViewById(R.id.iv1);
                new ImgThread(img, iv, watermark ? getWatermarkBitmap() : null).go(100);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowNetImg.go(getActivity(), img, watermark);
                    }
                });
            }

            if (demo_imgs.length() > 1) {
                String img = demo_imgs.getString(1);
                ImageView iv = findViewById(R.id.iv2);
                new ImgThread(img, iv, watermark ? getWatermarkBitmap() : null).go(100);

                findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowNetImg.go(getActivity(), img, watermark);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A centered long toast, whereas showCommitTaskError uses a short toast in the default
     * position; both show the tid in its tidTo5 form.
     */
    protected void showGiveupTaskError(String tid) {
        Toast msg = Toast.makeText(getApplicationContext(), "放弃异常[result is null][tid: " + tidTo5(tid) + "]",
                Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }

    protected void showCommitTaskError(String tid) {
        Toast.makeText(getApplicationContext(), "提交异常[result is null][tid: " + tidTo5(tid) + "]", Toast.LENGTH_SHORT).show();
    }

    /**
     * Remembers the UploadUtil given to showPreChooseImg, so showUploadImg can later check whether
     * the image came from the automatic pick.
     */
    private UploadUtil preUu;

    /**
     * Static, so it is shared by every task screen in the process: a latest photo with a given
     * timestamp is processed automatically only once, even if the screen is reopened.
     */
    private static long ts_auto_upload = 0;

    /**
     * 取相册中最新的一张图片，压缩后自动上传。同一时间戳的图片只自动处理一次。
     */
    protected void showPreChooseImg(UploadUtil uu) {
        preUu = uu;
        try {
            Pair<Long, String> p = UploadUtil.getLatestPhoto(getActivity());

            if (p == null) {
                return;
            }

            // p.first is multiplied by 1000 before it is compared with and stored in
            // ts_auto_upload.
            long ts = p.first * 1000;

            if (ts_auto_upload == ts) {
                return;
            }

            // Recorded before resizing, so a photo whose resize returns null is not tried again.
            ts_auto_upload = ts;

            File file = uu.resizeFile(new File(p.second));

            // The original path is saved even when resizeFile returns null.
            SPUtil.setSubmitImagPath(getActivity(), p.second);

            if (file != null) {
                uu.act = 2; // 表明这是自动取图，可能要上传
                uu.postFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relabels the button of the current slot. The work is wrapped in runOnUiThread so this method
     * can be called from the TimeoutUtil callback.
     */
    private void updateUploadBtnText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Button btn = findViewById(upload_cur == 1 ? R.id.btn1 : R.id.btn2);
                    btn.setText("重新上传");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the current slot's image through AppUtil.getImgUrl and makes it tappable. After 200 ms
     * the slot's button gets the re-upload label. If the image came from the automatic pick and
     * the stored tip flag is 2, an explanation is shown and the flag is set to 1, so the
     * explanation appears only once.
     */
    protected void showUploadImg() {
        try {
            String src = upload_cur == 1 ? upload_img1 : upload_img2;

            final String url = AppUtil.getImgUrl(src);

            ImageView iv = findViewById(upload_cur == 1 ? R.id.iv1 : R.id.iv2);
            new ImgThread(url, iv, null).go();

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ShowNetImg.go(getActivity(), url, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TimeoutUtil.setTimeout(200, new Runnable() {
                @Override
                public void run() {
                    updateUploadBtnText();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (preUu != null && preUu.act == 2 && SPUtil.getAutoUploadTip(getActivity()) == 2) {
                                SPUtil.setAutoUploadTip(getActivity(), 1);
                                Alert.alert(getActivity(), "已帮您选择可能要上传的截图。如确认无误，直接提交即可。\n\n（点图片下方的 “重新上传” 按钮，可以重新选择要上传的截图）",
                                        null, new Alert.AlertOptions().setYesTips("我知道了"));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
