/*
 * Base screen for one external app's tasks. It sets the action bar title, sends toIndex to
 * BookIndex, renders a task's reward and required actions from task JSON into three text views,
 * and launches the external app by package name. BookAudit, BookAttTeach, BookAuditActivity and
 * BookHistoryDetail extend it.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Book extends BaseTaskActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("小红薯");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), BookIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task_info) {
        try {
            // The price is scaled by 10000 into points. For example, a price of 0.05 becomes 500
            // before AppUtil.simplifyNumber formats it and "积分" is appended.
            String money = AppUtil.simplifyNumber(task_info.getDouble("price") * 10000) + "积分";
            String require = "";
            int praise = task_info.getInt("praise");
            int attention = task_info.getInt("attention");
            int comment = task_info.getInt("comment");
            int collect = task_info.getInt("collect");
            List<String> alr = new ArrayList<>();
            // A flag value of 2 marks an action as required; any other value leaves it out of the
            // list.
            if (praise == 2) {
                alr.add("点赞");
            }
            if (attention == 2) {
                alr.add("关注");
            }
            if (comment == 2) {
                alr.add("留言");
            }
            if (collect == 2) {
                alr.add("收藏");
            }
            // Builds a numbered list. For example, praise and comment required gives "1、点赞，2、留言，";
            // the check below trims the trailing comma to "1、点赞，2、留言".
            for (int i = 0; i < alr.size(); i++) {
                require += (i+1) + "、" + alr.get(i) + "，";
            }
            if (require.endsWith("，")) {
                require = require.substring(0, require.length() - 1);
            }
            // List.toString gives brackets, e.g. "[点赞, 留言]". An empty list gives "[]".
            String img = "截一张 " + alr.toString() + " 的图";
            setText(R.id.task_require_1, money);
            setText(R.id.task_require_2, require);
            setText(R.id.task_require_3, img);
        } catch (Exception e) {
            // A missing key or wrong type throws JSONException, and all three text views are left
            // unchanged.
            e.printStackTrace();
        }
    }

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.xingin.xhs");
    }
}
