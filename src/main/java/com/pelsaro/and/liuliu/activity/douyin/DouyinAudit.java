/*
 * Screen for the account qualification check, driven by check_status from the intent. Status 0
 * asks for a profile screenshot, 1 says review is pending, 2 says the user is verified, and 3
 * shows the rejection reason with a button that restarts at status 0. Any other value is printed
 * raw. In status 0 the user picks a photo through uploadUtil, which receives the forwarded
 * permission and activity results. postFile uploads the photo, stores the returned value in
 * upload_img1 and calls showUploadImg; submitTask then sends that value to the server and returns
 * to the index on success. Up and back finish the screen, or go to MainActivity after a rejection.
 */
package com.pelsaro.and.liuliu.activity.douyin;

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
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class DouyinAudit extends Douyin {

    /**
     * Stays -1 until read from the intent; showPage branches on the values 0 to 3.
     */
    private int check_status = -1;
    /**
     * Only filled in when check_status is 3.
     */
    private String check_err_cause;
    /**
     * Turns a picked photo into an upload; the activity forwards both result callbacks to it
     * below.
     */
    private UploadUtil uploadUtil = new UploadUtil(){
        @Override
        public void postFile(File file) {
            //上传截图
            new UploadThread(file, "https://img.app.example/upload_profile.php", "userfile", getApplicationContext()){
                @Override
                protected void after(String result) {
                    // A blank response counts as a failed upload. Otherwise the response is kept
                    // as the image reference that submitTask later sends.
                    if(AppUtil.isBlank(result)){
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    }else{
                        upload_img1 = result;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    /**
     * Starts this screen with the status and reason as extras. This class itself calls
     * go(activity, 0, null) to let a rejected user resubmit.
     */
    public static void go(Activity activity, int check_status, String check_err_cause){
        Bundle bundle = new Bundle();
        bundle.putInt("check_status", check_status);
        bundle.putString("check_err_cause", check_err_cause);
        Intent intent = new Intent(activity, DouyinAudit.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_audit);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getInt returns 0 when the key is absent, so extras without check_status open the
            // upload form.
            check_status = bundle.getInt("check_status");
            // Status 3 only needs the reason; every other status first shows the configured notice
            // in an alert.
            if(check_status == 3){
                check_err_cause = bundle.getString("check_err_cause");
            }else{//弹出提示信息
                Alert.alert(getActivity(), Cfg.dy("013"), null,
                        new Alert.AlertOptions().setYesTips("我知道了"));
            }
            // With no extras at all, showPage is skipped and the layout keeps its defaults.
            showPage();
        }

        findViewById(R.id.to_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowNetImg.go(getActivity(), "http://cdn.app.example/apk66/guide_douyin.png",
                        false);
            }
        });
    }



    private void showPage(){
        TextView textView25 = findViewById(R.id.textView25);
        ImageView user_example = findViewById(R.id.user_example);
        TextView textView6_tips = findViewById(R.id.textView6_tips);
        ImageView iv1 = findViewById(R.id.iv1);
        Button btn1 = findViewById(R.id.btn1);
        TextView d_start_line2 = findViewById(R.id.d_start_line2);
        Button d_start_btn1 = findViewById(R.id.d_start_btn1);
        Button d_start_btn3 = findViewById(R.id.d_start_btn3);
        TextView textView27 = findViewById(R.id.textView27);
        Button d_start_btn2 = findViewById(R.id.d_start_btn2);

        // Only status 0 reveals and wires the upload controls. The other branches change the
        // texts, and status 3 also wires the retry button.
        if(check_status == 0){//需上传截图
            textView25.setText("请上传个人中心截图");
            user_example.setVisibility(View.VISIBLE);
            textView6_tips.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            d_start_line2.setVisibility(View.VISIBLE);
            d_start_btn1.setVisibility(View.VISIBLE);
            d_start_btn3.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            textView27.setVisibility(View.INVISIBLE);


            user_example.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_douyin));
            user_example.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowLocalImg.go(getActivity(), R.drawable.user_douyin, false);
                }
            });
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadUtil.openPhoto(getActivity());
                }
            });
            d_start_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitTask();
                }
            });
            d_start_btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open(getActivity());
                }
            });

        }else if(check_status == 1){//审核中，请稍等
            textView25.setText("审核中，请稍等会！");
        }else if(check_status == 2){//可以做任务
            textView25.setText("您已通过验证，可以做任务了！");
            textView25.setTextColor(getResources().getColor(R.color.green));
        }else if(check_status == 3){//没有通过
            textView25.setText("您没有通过资质验证");
            textView25.setTextColor(getResources().getColor(R.color.red));
            // String concatenation prints a missing reason as the text null.
            textView27.setText("原因：" + check_err_cause);
            textView27.setVisibility(View.VISIBLE);
            d_start_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a fresh copy of this screen in status 0 without finishing this one, so
                    // the rejected page stays underneath.
                    go(getActivity(), 0, null);
                }
            });
            d_start_btn2.setVisibility(View.VISIBLE);
        }else{
            // Any status outside 0 to 3 is shown as its raw number.
            textView25.setText("check_status: " + check_status);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uploadUtil sees the permission result before the base class does.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class so uploadUtil can react to results of requests it
        // started.
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 提交任务
     */
    private void submitTask(){
        // Submitting before a successful upload stops here with an alert.
        if(AppUtil.isBlank(upload_img1)){
            Alert.alert(getActivity(), "请上传截图，再提交");
            return;
        }
        // The uploaded value goes in the imgs parameter; LoginInfo.getUrl builds the request URL
        // from the api path and that query.
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/update_douyin"), "imgs=" + upload_img1);
        HttpTool.get(getActivity(), url, new HttpTool.Run(){

            @Override
            public void if100000(JSONObject json) {
                // Success shows a centered long toast and then moves to the index screen.
                Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                toIndex();
            }

            @Override
            public void ifelse(JSONObject json) {
                // When there is no msg field, the whole JSON becomes the message. If json is null
                // the lookup throws, the exception is logged and the alert reads 提交失败：null.
                String msg = null;
                try{
                    msg = json.optString("msg", null);
                    if(msg == null){
                        msg = json + "";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Alert.alert(getActivity(), "提交失败：" + msg);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A rejected user (status 3) is sent to MainActivity; any other status just closes the
        // screen.
        if(check_status == 3){
            AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        }else{
            finish();
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same path as the up arrow.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
