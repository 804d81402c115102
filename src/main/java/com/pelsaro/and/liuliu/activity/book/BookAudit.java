/*
 * Qualification-check screen for the external app. Callers pass a status and a rejection reason
 * through go, and showPage shapes the layout from the status. At status 0 the user picks a
 * screenshot through uploadUtil. Its postFile uploads the file with UploadThread and stores the
 * returned path in upload_img1, which submitTask then sends to the server. The picker only works
 * if permission and activity results are forwarded to uploadUtil, as the two overrides below do.
 * The back key and up navigation share one exit rule.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class BookAudit extends Book {

    /**
     * Stays -1 when the activity starts without extras; in that case showPage is never called and
     * the layout keeps its defaults.
     */
    private int check_status = -1; // 未获取
    /**
     * Read from the extras only when the status is 3.
     */
    private String check_err_cause; // 审核失败的原因

    /**
     * The picker calls postFile with the chosen file. The callbacks reach it through the
     * onRequestPermissionsResult and onActivityResult overrides.
     */
    private UploadUtil uploadUtil = new UploadUtil() {

        @Override
        public void postFile(File file) {
            new UploadThread(
                    file,
                    "https://img2.service.example/upload/vote",
                    "userfile",
                    getApplicationContext()
            ) {
                @Override
                protected void after(String imgPath) {
                    // A blank path counts as failure and leaves upload_img1 as it was, so an
                    // earlier successful upload is still the one that gets submitted.
                    if (AppUtil.isBlank(imgPath)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // This is the inherited field that submitTask checks and sends.
                        upload_img1 = imgPath;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    /**
     * Opens a new BookAudit screen for the given status. The retry button uses status 0 with a
     * null reason.
     */
    public static void go(Activity that, int check_status, String check_err_cause) {
        Bundle bundle = new Bundle();
        bundle.putInt("check_status", check_status);
        bundle.putString("check_err_cause", check_err_cause);
        Intent intent = new Intent(that, BookAudit.class);
        intent.putExtras(bundle);
        that.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_audit);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so extras without a status show the
            // upload form.
            check_status = bundle.getInt("check_status");
            if (check_status == 3) {
                check_err_cause = bundle.getString("check_err_cause");
            }
            showPage();
        }

        findViewById(R.id.to_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayMp4.go(getActivity(), PlayMp4.xiaohongshu_2);
            }
        });
    }

    private void showPage() {
        TextView textView25 = findViewById(R.id.textView25);
        ImageView user_example = findViewById(R.id.user_example);
        TextView textView6_tips = findViewById(R.id.textView6_tips);
        ImageView iv1 = findViewById(R.id.iv1);
        Button btn1 = findViewById(R.id.btn1);
        TextView d_start_line2 = findViewById(R.id.d_start_line2);
        Button d_start_btn1 = findViewById(R.id.d_start_btn1);
        Button d_start_btn3 = findViewById(R.id.d_start_btn3);
        TextView textView27 = findViewById(R.id.textView27);
        // 0 shows the upload form, 1 shows pending, 2 shows passed in green, and 3 shows the
        // rejection with its reason and a retry button. Any other value is printed raw.
        if (check_status == 0) {
            textView25.setText("请上传个人中心截图");
            user_example.setVisibility(View.VISIBLE);
            textView6_tips.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            d_start_line2.setVisibility(View.VISIBLE);
            d_start_btn1.setVisibility(View.VISIBLE);
            d_start_btn3.setVisibility(View.VISIBLE);
            textView27.setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_audit);
            // The watermark is drawn at offset 0,0, the top-left of the example image.
            bitmap = AppUtil.addWatermark(bitmap, getWatermarkBitmap(), 0, 0); // 添加水印
            user_example.setImageBitmap(bitmap);
            user_example.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the example opens a different drawable, user_book, full screen.
                    ShowLocalImg.go(getActivity(), R.drawable.user_book, true);
                }
            });
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadUtil.openPhoto(getActivity());
                }
            });
            d_start_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitTask();
                }
            });
            d_start_btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open();
                }
            });
        } else if (check_status == 1) {
            textView25.setText("审核中，请稍等会！");
        } else if (check_status == 2) {
            textView25.setText("您已通过验证，可以做任务了！");
            textView25.setTextColor(getResources().getColor(R.color.green));
        } else if (check_status == 3) {
            textView25.setText("您没有通过资质验证");
            textView25.setTextColor(getResources().getColor(R.color.red));
            textView27.setText("原因：" + check_err_cause);
            textView27.setVisibility(View.VISIBLE);
            // 按钮
            Button d_start_btn2 = findViewById(R.id.d_start_btn2);
            d_start_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts this screen at status 0 and finishes the rejected one, so
                    // back does not return to it.
                    BookAudit.go(getActivity(), 0, null);
                    finish();
                }
            });
            d_start_btn2.setVisibility(View.VISIBLE);
        } else {
            textView25.setText("check_status: " + check_status);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to uploadUtil before the base class handles them.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    private void submitTask() {
        // Submission is blocked until an upload has set upload_img1.
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
        } else {
            // The uploaded image path is sent as the imgs query value.
            String url = LoginInfo.getUrl(getActivity(), api("/v4/user/update_xiaohongshu"), "imgs=" + upload_img1);
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) {
                    final Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish(); // 关闭当前界面
                }
                @Override
                public void ifelse(JSONObject json) {
                    // Prefers the server's msg. optString returns null when the key is missing,
                    // and then the whole JSON text is shown instead.
                    String msg = null;
                    try {
                        msg = json.optString("msg", null);
                        if (msg == null) {
                            msg = "" + json;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Alert.alert(getActivity(), "提交失败：" + msg);
                }
                @Override
                public boolean nullResultAndContinue(Context that) {
                    // Shows a network hint, then returns the base class's answer unchanged.
                    Alert.alert(getActivity(), "网络请求异常（建议手机关机30秒试试）");
                    return super.nullResultAndContinue(that);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A rejected user is sent to MainActivity rather than back; all other statuses just
        // finish. Returning true marks the event as handled.
        if (check_status == 3) {
            AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reuses the up-navigation rule, so both exits behave the same.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

}
