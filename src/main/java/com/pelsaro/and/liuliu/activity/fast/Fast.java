/*
 * Base activity for this package's screens. On creation it sets the action bar title. toIndex
 * moves to FastIndexActivity, setTaskRequire is left empty for subclasses, and open launches an
 * external app through AppUtil using a fixed package name.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Fast extends BaseTaskActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("KS");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), FastIndexActivity.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) { }

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.smile.gifmaker");
    }


}
