/*
 * Base screen for the Taobao tasks: it titles the bar, sends toIndex to the index screen and opens
 * the Taobao app by its package name.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Taobao extends BaseTaskActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("掏宝");
	}

	@Override
	protected void toIndex() {
		AppUtil.redirectToActivity(getActivity(), TaobaoIndexActivity.class);
	}
	
	protected void open() {
		AppUtil.openAppByPackageName(getActivity(), "com.taobao.taobao");
	}

	/**
	 * Left empty, so the task JSON adds no requirements here.
	 */
	@Override
	protected void setTaskRequire(JSONObject taskJsonObj) {

	}
}
