/*
 * Base for the WeChat video task screens: toIndex redirects to WXTaskIndexActivity, and
 * setTaskRequire is left empty.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class WXVideo extends BaseTaskActivity {
    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), WXTaskIndexActivity.class);
    }
    @Override
    protected void setTaskRequire(JSONObject task) {

    }
}
