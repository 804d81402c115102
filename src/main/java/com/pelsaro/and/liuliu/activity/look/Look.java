/*
 * Shared base for the "在看" task screens. It sets the action bar title, sends the user back to
 * LookIndex, fills the three task-requirement texts from a task JSON, and shares a task URL to
 * WeChat as a card. Each subclass inherits these, and share2friend keeps the result of the last
 * share in a static field.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Look extends BaseTaskActivity {
    /**
     * Static, so the value from the most recent share is the same for Look and every subclass
     * instance.
     */
    public static String transaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("在看");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), LookIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {
        try {
            // The price is scaled by 10000 before simplifying: a price of 0.05 passes 500.0 to
            // simplifyNumber. A missing or non-numeric key jumps to the catch and skips the two
            // texts after it.
            setText(R.id.task_require_1, AppUtil.simplifyNumber(task.getDouble("price") * 10000.00) + "积分");
            setText(R.id.task_require_2, "分享到微信，点开，滑动到底部，点击“在看”，截图回来上传");
            setText(R.id.task_require_3, "截 1 张点了“在看”的图");
        } catch (Exception e) {e.printStackTrace();}
    }

    protected void share2friend(String url) {
        // Trimming only happens for a non-null url; a null url goes to shareCard as it is.
        if (url != null) { url = url.trim(); }
        String desc = "点开，滑动到底部，点击“在看”，截图回来上传";
        transaction = WeixinUtil.shareCard(getWxApi(), desc, desc, url);
    }
}
