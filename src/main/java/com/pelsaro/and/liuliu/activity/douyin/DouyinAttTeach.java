/*
 * Reading-guide screen that only does anything when the launching intent carries request_read "1".
 * In that case its first button only warns the user to read longer. After a ten-second countdown,
 * that button is swapped for a second button, which records through SPUtil that the guide was read
 * and closes the screen. The countdown is a chain of one-second timeouts that reschedule
 * themselves while countdown stays positive. Leaving through up or back sets countdown to -1 so
 * the chain stops. Without the extra, the layout shows with no listeners and no timer.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class DouyinAttTeach extends Douyin {

    private Button btn0;
    private Button btn;
    /**
     * Seconds left on the reading timer, counting 10 down to 0; -1 marks that the screen was left.
     */
    private int countdown = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_att_teach);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if("1".equals(bundle.getString("request_read"))){
                btn0 = findViewById(R.id.btn0);
                btn0.setVisibility(View.VISIBLE);
                btn0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Alert.alert(getActivity(), "阅读不足10秒。请认真阅读！", null,
                                new Alert.AlertOptions().setYesTips("好的"));
                    }
                });

                btn = findViewById(R.id.btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SPUtil.setIsReadAttTeachDY(getActivity(), 1);
                        finish();
                    }
                });

                timeout();
            }
        }




    }

    /**
     * Each tick decrements countdown, posts the view change with runOnUiThread and schedules the
     * next tick only while the value is above zero. Trace: 10 becomes 9 and the label shows (9),
     * and so on down to 1; the tenth tick reaches 0, hides btn0 and shows btn, with no further
     * tick.
     */
    private void timeout(){
        TimeoutUtil.setTimeout(1000, new Runnable() {
            @Override
            public void run() {
                countdown -= 1;
                if(countdown > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setText("我已完成阅读（" + countdown + "）");
                        }
                    });
                    timeout();
                }
                if(countdown == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setVisibility(View.GONE);
                            btn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // -1 is used because the next pending tick decrements it to -2, which matches neither
        // branch, so nothing is rescheduled.
        countdown = -1;//关闭定时器
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onSupportNavigateUp so the timer is stopped the same way as with
        // the up arrow.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
