/*
 * Shows the first screen of a loaded task and starts the external step that the task asks for. In
 * onCreate, the task read by initTask supplies xhsid (only when attention is 2), ori_url and the
 * required image count. It may also show an attention-task dialog. onResume wires the main button,
 * which copies xhsid, shares ori_url to WeChat or opens the task's url scheme, and sets ui to 2.
 * On the next resume, that flag forwards the same task to BookSubmit. needReadAttTeach gates both
 * the dialog and the button until the attention tutorial has been read.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

public class BookStart extends Book {

    private Button btn;
    private String xhsid;
    private String ori_url;
    /**
     * Stays -1 until onCreate reads the stored setting. Only the value 1 selects the
     * copy-then-open path in the click handler; any other value just copies.
     */
    private int auto_open_xhs = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_start);

        this.initTask();

        auto_open_xhs = SPUtil.getAutoOpenXHS(getActivity());

        try {
            // If attention is missing, this lands in the catch, and xhsid stays null. Every later
            // isNotBlank(xhsid) check then treats the task as having no id, so the button falls
            // through to ori_url or the task url.
            if (task.getInt("attention") == 2) {
                xhsid = task.getString("xhsid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn = findViewById(R.id.btn);

        try {
            ori_url = task.getString("ori_url");
            // This only relabels the button. In the click handler a non-blank xhsid still takes
            // precedence over ori_url.
            if (AppUtil.isNotBlank(ori_url)) {
                btn.setText("分享到微信做任务");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A count of zero shows the alert and leaves through toIndex without loading the demo
            // images.
            if (need_upload_img_count == 0) {
                Alert.alert(getActivity(), "任务异常：img_count=0");
                toIndex();
            } else {
                this.loadDemoImgs(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtil.isNotBlank(xhsid)) {
            // When the tutorial is still required, needReadAttTeach has already shown its own
            // alert, so this dialog is skipped to avoid stacking two.
            if (this.needReadAttTeach()) return;

            final Dialog dl = new Dialog(getActivity());
            dl.setContentView(R.layout.alert_book_att);
            // Back and outside taps cannot close it; only the yes view dismisses it.
            dl.setCancelable(false);
            TextView yes = dl.findViewById(R.id.yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dl.dismiss();
                }
            });
            dl.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ui is set to 2 by the button click, so coming back from the other app or the share sheet
        // forwards to BookSubmit. It is reset to 1 so that a later resume, such as returning from
        // BookSubmit, does not forward again.
        if (ui == 2) {
            go(task, BookSubmit.class);
            this.ui = 1;
        }

        // This runs on every resume and replaces the previous listener, so only one handler is
        // ever attached.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BookStart.this.needReadAttTeach())
                    return;//关注任务必须先阅读完教程才能进行跳转

                // This is set before any branch runs, so the next resume forwards to BookSubmit
                // even if opening the url scheme below throws.
                ui = 2;
                if (AppUtil.isNotBlank(xhsid)) {
                    if (auto_open_xhs == 1) {
                        AppUtil.copy0(getActivity(), xhsid);
                        Alert.alert(getActivity(),
                                "复制成功！[小红薯id：" + xhsid + "]",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        BookStart.this.open();
                                    }
                                },
                                new Alert.AlertOptions().setYesTips("打开“小红薯”")
                        );
                    } else {
                        AppUtil.copy2(getActivity(), xhsid);
                    }
                } else if (AppUtil.isNotBlank(ori_url)) {
                    WeixinUtil.share(getActivity(), ori_url);
                } else {
                    try {
                        AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        View tv1 = findViewById(R.id.btn_tv1);
        new ClickTextView(tv1) {
            @Override
            public void doClick(View v) {
                // The drop route is resolved through api() and handed to giveupTask from Book.
                BookStart.this.giveupTask(BookStart.this.api("/v4/xiaohongshu/drop_task"));
            }
        };
    }

    /**
     * Returns true and shows the tutorial alert only when xhsid is non-blank, attention is 2 or
     * local_task_type is 3, and the stored read flag equals 2. If either key is missing, the
     * exception is logged and the method returns false, so nothing is blocked.
     */
    private boolean needReadAttTeach() {
        if (AppUtil.isNotBlank(xhsid)) {
            try {
                int attention = task.getInt("attention");
                int local_task_type = task.getInt("local_task_type");
                if ((attention == 2 || local_task_type == 3) && SPUtil.getIsReadAttTeachXHS(getActivity()) == 2) {

                    Alert.alert(getActivity(),
                            "请先阅读“关注任务教程”，阅读10秒后，滑动到页面底部，点按钮“开始做任务”",
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(BookStart.this.getActivity(), BookAttTeach.class);
                                    Bundle extras = new Bundle();
                                    // This tells BookAttTeach that the page was opened as a
                                    // required read.
                                    extras.putString("request_read", "1");
                                    intent.putExtras(extras);
                                    BookStart.this.startActivity(intent);
                                }
                            },
                            new Alert.AlertOptions()
                                    .setTitle("这是一个关注任务")
                                    .setYesTips("好的")
                    );

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
