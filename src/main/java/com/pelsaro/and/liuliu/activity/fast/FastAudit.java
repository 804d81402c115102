/*
 * Shows the user's qualification check for this task type, and lets them upload and submit one
 * screenshot when the check has not started. The static go puts a status and a rejection reason in
 * the intent; onCreate reads them, and showPage switches the layout on the status. An upload runs
 * from the photo button through uu to postFile. postFile stores the upload reply in upload_img1,
 * and submitTask sends that value. The permission and activity results must be forwarded to uu.
 * The back key and the up arrow both go through onSupportNavigateUp.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.app.Activity;
import android.content.Intent;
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
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class FastAudit extends Fast {

    // 0未审核，  1审核中，   2通过，  3拒绝
    private int check_status = -1;

    /**
     * Rejection reason shown in status 3. It is read from the intent only for that status, so it
     * stays null for every other status.
     */
    private String check_err_cause;

    /**
     * Packs the extras that onCreate reads. The retry button in showPage calls this with status 0
     * and a null cause to reopen the upload form.
     */
    public static void go(Activity activity, int check_status, String check_err_cause) {
        Bundle bundle = new Bundle();
        bundle.putInt("check_status", check_status);
        bundle.putString("check_err_cause", check_err_cause);
        Intent intent = new Intent(activity, FastAudit.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_audit);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so extras without a status open the
        // upload form. With no extras at all, showPage is skipped, the status stays -1, and the
        // layout stays as inflated.
        if (bundle != null) {
            check_status = bundle.getInt("check_status");
            if (check_status == 3) {
                check_err_cause = bundle.getString("check_err_cause");
            }

            showPage();
        }

        // The guide image link is wired whatever the status, even when showPage did not run.
        findViewById(R.id.to_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNetImg.go(getActivity(), "http://cdnimg2.reader.example/apk66/guide_ks.png", false);
            }
        });
    }

    private void showPage() {
        TextView tv25 = findViewById(R.id.textView25);
        ImageView example = findViewById(R.id.user_example);
        TextView tv6 = findViewById(R.id.textView6_tips);
        ImageView iv1 = findViewById(R.id.iv1);
        Button btn1 = findViewById(R.id.btn1);
        TextView dsline2 = findViewById(R.id.d_start_line2);
        Button dsbtn1 = findViewById(R.id.d_start_btn1);
        Button dsbtn3 = findViewById(R.id.d_start_btn3);
        TextView tv27 = findViewById(R.id.textView27);


        // Status 0 is the only branch that shows the upload controls and attaches their listeners.
        // tv27 is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (check_status == 0) {
            tv25.setText("请上传个人中心截图");
            example.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            dsline2.setVisibility(View.VISIBLE);
            dsbtn1.setVisibility(View.VISIBLE);
            dsbtn3.setVisibility(View.VISIBLE);
            tv27.setVisibility(View.INVISIBLE);

            // The sample screenshot is drawn with the watermark bitmap laid over it at offset 0,0.
            // Tapping it opens the unwatermarked drawable through ShowLocalImg.
            example.setImageBitmap(AppUtil.addWatermark(BitmapFactory.decodeResource(getResources(), R.drawable.user_fast), getWatermarkBitmap(), 0, 0));
            example.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLocalImg.go(getActivity(), R.drawable.user_fast, true);
                }
            });

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the photo pick. Its outcome arrives in this activity's
                    // onRequestPermissionsResult and onActivityResult, which hand it back to uu.
                    uu.openPhoto(getActivity());
                }
            });

            dsbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitTask();
                }
            });

            dsbtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open();
                }
            });

        } else if (check_status == 1) {
            // Statuses 1 and 2 only change the heading; the upload controls keep their inflated
            // state.
            tv25.setText("审核中，请稍等会！");
        } else if (check_status == 2) {
            tv25.setText("您已通过验证，可以做任务了！");
            tv25.setTextColor(getResources().getColor(R.color.green));
        } else if (check_status == 3) {
            tv25.setText("您没有通过资质验证");
            tv25.setTextColor(getResources().getColor(R.color.red));
            tv27.setText("原因：" + check_err_cause);
            tv27.setVisibility(View.VISIBLE);
            Button dsbtn2 = findViewById(R.id.d_start_btn2);
            dsbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry opens a new instance of this screen in status 0 and closes the
                    // rejected view.
                    go(getActivity(), 0, null);
                    finish();
                }
            });
            dsbtn2.setVisibility(View.VISIBLE);
        } else {
            // Any status outside 0 to 3 is shown as its raw number.
            tv25.setText("check_status: " + check_status);
        }
    }

    /**
     * Sends the chosen file to the image host under the form field userfile. A non-blank reply
     * becomes upload_img1, the value submitTask sends, and showUploadImg then refreshes the
     * preview. A blank reply leaves upload_img1 unchanged and only shows a toast.
     */
    private UploadUtil uu = new UploadUtil(){
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.reader.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        upload_img1 = result;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Given to uu first, so it can react to the permission it asked for before the base
        // handling runs.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base handling, so uu receives the picker result started by openPhoto.
        uu.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Refuses to send until an upload has set upload_img1, then passes that value as the imgs
     * parameter of the update request.
     */
    private void submitTask() {
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
            return;
        }

        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/update_kuaishou"), "imgs=" + upload_img1);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject res) {

                // On success, a centred long toast confirms the submission and the screen closes.
                Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }

            @Override
            public void ifelse(JSONObject res) {
                String msg = null;
                // If res has no msg key, getString throws and the trace is printed. msg then stays
                // null, and string concatenation shows it as the word null after the prefix.
                try {
                    msg = res.getString("msg");
                    if (msg == null) msg = "" + res;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Alert.alert(getActivity(), "提交失败：" + msg);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A rejected user is redirected to MainActivity; for every other status this screen just
        // closes.
        if (check_status == 3) AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        else finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Makes the hardware back key follow the same rule as the up arrow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) return onSupportNavigateUp();
        else return super.onKeyDown(keyCode, event);
    }

}
