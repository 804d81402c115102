/*
 * Base screen for the Pinduoduo task flow. It sets the action bar title, sends the back-to-index
 * action to PddIndex, and fills three requirement text views from a task JSON object. It also
 * launches the external app by package name. The subclasses share setTaskRequire to render a task
 * and use open() to hand the user off to the app.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Pdd extends BaseTaskActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("拼夕夕");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), PddIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject obj) {
        try {
            // The price is scaled by 10000 into points before AppUtil.simplifyNumber formats it,
            // so a price of 0.05 becomes 500 and is then suffixed with the points label.
            String money = AppUtil.simplifyNumber(obj.getDouble("price") * 10000);
            money += "积分";

            // JSONObject.get throws when a key is absent, so a missing "bargain" or "cash" jumps
            // to the catch and leaves all three texts unset.
            Object bargain = obj.get("bargain");
            Object cash = obj.get("cash");

            // The cash check runs after the bargain check, so when both values are "2" the cash
            // wording wins. Comparing toString() matches both the string "2" and the number 2.
            String action = "砍价";
            if (bargain != null && bargain.toString().equals("2")) {
                action = "完成砍价";
            }

            if (cash != null && cash.toString().equals("2")) {
                action = "领现金";
            }

            setText(R.id.task_require_1, money);
            setText(R.id.task_require_2, "打开拼夕夕后，帮忙助力" + action);
            setText(R.id.task_require_3, "截一张" + action + "后的图");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.xunmeng.pinduoduo");
    }

}
