/*
 * Native-layout start screen for a task, built on Fast. After initTask, a task whose
 * need_upload_img_count is 0 triggers an alert and toIndex; otherwise the demo images load with
 * false. The button opens the task's url by scheme and sets ui to 2, and the next onResume with ui
 * at 2 opens FastSubmit and resets ui to 1. The text button gives the task up through the drop
 * endpoint.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class FastStart extends Fast {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_start);

        initTask();
        try{
            // A count of 0 is treated as a broken task. Exceptions from this step are only logged,
            // so the screen stays open.
            if (need_upload_img_count == 0) {
                Alert.alert(getActivity(),"任务异常：img_count=0");
                toIndex();
            }else{
                loadDemoImgs(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ui 2 means the user left through the button, so returning goes straight to submission;
        // resetting to 1 stops a second launch on later resumes.
        if (ui == 2) {
            go(task, FastSubmit.class);
            ui = 1;
        }
        //立即打开快手
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            // Both listeners are set again on every resume, replacing the previous ones.
            @Override
            public void onClick(View v) {
                // Set before the launch, so even if openAppByScheme throws, the next resume still
                // opens FastSubmit.
                ui = 2;
                try {
                    AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //不做快手任务
        new ClickTextView(findViewById(R.id.btn_tv1)){

            @Override
            public void doClick(View v) {
                // Sends the give-up request through giveupTask to the path built by api.
                giveupTask(api("/v4/kuaishou/drop_kuaishou_task"));
            }
        };

    }
}
