/*
 * Base screen for the HS task pages. It sets the action bar title in onCreate, sends toIndex to
 * HuoshanIndex, and leaves setTaskRequire empty so subclasses inherit a no-op. open launches an
 * installed app by a fixed package name through AppUtil.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Huoshan extends BaseTaskActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarTitle("HS");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(this.getActivity(), HuoshanIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task_require) {

    }

    protected void open() {
        String packageName = "com.ss.android.ugc.live";
        AppUtil.openAppByPackageName(getActivity(), packageName);
    }
}
