/*
 * Ends the app by starting a screen that finishes itself and kills its own process. go starts it
 * with FLAG_ACTIVITY_CLEAR_TOP, and the kill sits in a finally block, so it runs even when finish
 * throws.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExitActivity extends Activity {

    public static void go(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent it = new Intent(activity, ExitActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
