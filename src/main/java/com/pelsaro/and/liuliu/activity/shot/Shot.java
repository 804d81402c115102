/*
 * Base for the bounty screens. It sets the action bar title after the base setup, and sends
 * toIndex to ShotIndex.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Shot extends BaseTaskActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("高价悬赏");
    }

    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), ShotIndex.class);
    }
    /**
     * Does nothing here, so these screens add no task-requirement display.
     */
    protected void setTaskRequire(JSONObject task) {}
}
