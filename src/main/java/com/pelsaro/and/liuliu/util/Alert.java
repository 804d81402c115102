/*
 * Builds modal dialogs from the shared R.layout.alert layout. All alert and confirm overloads go
 * through go, which fills in the message and shows the yes button, adding a no button for confirm;
 * each button dismisses the dialog before running its callback. loading reuses the same layout as
 * a single-line progress message that a Timer refreshes every 200 ms until the dialog is dismissed
 * or 100 ticks pass. AlertOptions holds an optional title and button labels, set through chained
 * setters.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * alert tools
 */
public class Alert {

    /**
     * Shows a plain framework AlertDialog at once and returns it so the caller can dismiss it.
     */
    public static AlertDialog alert2(Activity context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        return builder.show();
    }

    public static void alert(Activity ctx, String msg) {
        alert(ctx, msg, null);
    }


    public static void alert(Activity ctx, String msg, Runnable runnable) {
        go(1, ctx, msg, runnable, null, null);
    }

    public static void alert(Activity ctx, String msg, Runnable runnable, AlertOptions options) {
        go(1, ctx, msg, runnable, null, options);
    }

    public static void confirm(Activity ctx, String msg, Runnable runYes) {
        confirm(ctx, msg, runYes, null);
    }

    public static void confirm(Activity ctx, String msg, Runnable runYes, Runnable runNo) {
        go(2, ctx, msg, runYes, runNo, null);
    }

    public static void confirm(Activity ctx, String msg, Runnable runYes, Runnable runNo, AlertOptions options) {
        go(2, ctx, msg, runYes, runNo, options);
    }

    /**
     * @param type {1 alert, 2 confirm}
     */
    private static void go(final int type, Activity ctx, String msg, final Runnable runYes, final Runnable runNo, AlertOptions options) {
        // The dialog is not cancelable, so only its buttons close it; a null runYes or runNo just
        // closes it.
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(false);


        if (options != null) {

            // The title view is made visible only when a title was set.
            if (options.title != null) {
                // title
                TextView title = dialog.findViewById(R.id.title);
                title.setText(options.title);
                title.setVisibility(View.VISIBLE);
            }

        }

        TextView msgView = dialog.findViewById(R.id.msg);
        // The message is at least as wide as the activity window (see getWidth).
        msgView.setMinimumWidth(getWidth(ctx));
        msgView.setText(msg);

        View seperate = dialog.findViewById(R.id.seperate_msg);
        seperate.setVisibility(View.VISIBLE);

        TextView yes = dialog.findViewById(R.id.yes);
        yes.setVisibility(View.VISIBLE);
        // Without options the default label is used; with options, a blank label also falls back
        // to it through getYesTips or getNoTips.
        yes.setText(options == null ? "确定" : options.getYesTips());
        yes.setOnClickListener((v) -> {
            // dismiss runs first, so the callback runs with this dialog already closed.
            dialog.dismiss();
            if (runYes != null) {
                runYes.run();
            }
        });

        // Type 2 shows the separator and the no button, while type 1 leaves them as the layout
        // defines them.
        if (type == 2) {

            View seperate2 = dialog.findViewById(R.id.seperate_yes_no);
            seperate2.setVisibility(View.VISIBLE);

            TextView no = dialog.findViewById(R.id.no);
            no.setVisibility(View.VISIBLE);
            no.setText(options == null ? "取消" : options.getNoTips());
            no.setOnClickListener((v) -> {
                dialog.dismiss();
                if (runNo != null) {
                    runNo.run();
                }
            });
        }
        dialog.show();
    }


    public static Dialog loading(Activity act, String msg, TimerTask task) {
        final Timer timer = new Timer();
        Handler handler = new Handler();
        // Overriding dismiss stops the timer whenever the dialog closes, whether the caller or the
        // default task closes it.
        Dialog dialog = new Dialog(act) {
            @Override
            public void dismiss() {
                super.dismiss();
                timer.cancel();
            }
        };
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(false);

        TextView tv = dialog.findViewById(R.id.msg);
        tv.setMinimumWidth(getWidth(act));
        tv.setGravity(Gravity.START);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        tv.setText(msg);

        // The first tick comes after 200 ms and then every 200 ms after that. A caller-supplied
        // task replaces the default animation but is still cancelled by dismiss.
        timer.schedule(
                task == null ? new TimerTask() {
                    // m counts the dots to append and n counts the ticks.
                    private int m;
                    private int n;

                    @Override
                    public void run() {
                        m += 1;
                        // After 100 ticks (100 x 200 ms = 20 s) the default task closes the
                        // dialog.
                        if (n++ < 100) {

                            Layout layout = tv.getLayout();
                            if (layout != null) {
                                int l = layout.getEllipsisCount(0);
                                // Once the first line is ellipsized, the dots restart from zero so
                                // the text fits again.
                                if (l > 0) {
                                    m = 0;
                                }
                            }

                            // Shows elapsed whole seconds in full-width parentheses after the
                            // message: at n = 7, 7 * 200 / 1000 = 1.
                            StringBuilder sb = new StringBuilder(msg + "（" + n * 200 / 1000 + "）");
                            for (int i = 0; i < m; i++) {
                                sb.append(".");
                            }
                            // The timer runs on its own thread, so setText is posted to the
                            // Handler, which belongs to the thread that called loading.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setText(sb);
                                }
                            });
                        } else {
                            dialog.dismiss();
                        }
                    }
                } : task
                , 200, 200);

        // For a finishing activity the dialog is not shown, but the timer still runs and the
        // dialog is still returned.
        if (!act.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 获取窗口宽度，取不到时为1080
     */
    public static int getWidth(Activity act) {
        // The decor view's width is 0 before it is laid out, and that 0 is replaced by 1080.
        int width = act.getWindow().getDecorView().getWidth();
        return width == 0 ? 1080 : width;
    }

    public static class AlertOptions {
        private String title;
        private String yesTips;
        private String noTips;

        public AlertOptions() {
        }

        public AlertOptions setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertOptions setYesTips(String yesTips) {
            this.yesTips = yesTips;
            return this;
        }

        public AlertOptions setNoTips(String noTips) {
            this.noTips = noTips;
            return this;
        }

        /**
         * Falls back to the default label whenever AppUtil.isBlank reports yesTips as blank.
         */
        public String getYesTips() {
            return AppUtil.isBlank(yesTips) ? "确定" : yesTips;
        }

        public String getNoTips() {
            return AppUtil.isBlank(noTips) ? "取消" : noTips;
        }
    }
}
