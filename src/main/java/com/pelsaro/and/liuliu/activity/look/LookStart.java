/*
 * Shows a task the user has taken. initTask loads the task, an example screenshot is shown with a
 * watermark drawn on it, and the share button sends the task URL to WeChat. The inherited ui field
 * works as a flag: the button sets it to 2, and the next onResume opens LookSubmit with the same
 * task and sets it back to 1. The second text button drops the task through the drop endpoint.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class LookStart extends Look {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_start);
        initTask();


        // ---------- 示例图片
        try {
            Bitmap example_look = BitmapFactory.decodeResource(getResources(), R.drawable.example_look);
            Bitmap textBitmap = getWatermarkBitmap();
            // A decode or watermark error is caught and printed, leaving iv1 as the layout defines
            // it.
            Bitmap watermark_view = AppUtil.addWatermark(example_look, textBitmap, 0,0);
            ImageView iv1 = findViewById(R.id.iv1);
            iv1.setImageBitmap(watermark_view);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // ui is 2 only after the share button was tapped. Resetting it to 1 stops a later resume
        // from opening LookSubmit again.
        if (ui == 2) {
            go(task, LookSubmit.class);
            ui = 1;
        }

        // Listeners are set again on every resume, replacing the previous ones on the same views.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before sharing, so the next resume opens LookSubmit even if
                // reading "url" throws.
                ui = 2;

                try {
                    share2friend(task.getString("url"));
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        });
        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View v) {
                giveupTask(api("/v4/look/drop_look_task"));
            }
        };
    }
}
