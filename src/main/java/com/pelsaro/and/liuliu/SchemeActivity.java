/*
 * Launch target that starts StartActivity only when it is the root of its task, then finishes
 * itself in every case.
 */
package com.pelsaro.and.liuliu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 只有作为任务根时才启动 StartActivity，否则直接结束 */

        if (isTaskRoot()) {
            Intent i = new Intent(this, StartActivity.class);
            startActivity(i);
        }

        // Runs whether or not StartActivity was started, so this screen never stays on top of an
        // existing task.
        finish();
    }
}
