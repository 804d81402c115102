/*
 * Lists the student rewards: the adapter is bound to the empty list first, then the student_wd
 * reply fills that same list from data.list and tells the adapter to redraw. Without a connected
 * network the screen goes to the error page and no request is made.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.adapter.MyListview;
import com.pelsaro.and.liuliu.adapter.StudentAwardAdapter;
import com.pelsaro.and.liuliu.bean.StudentInfo;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Student rewards: for each invited student, whether the withdrawal, Douyin and ks tasks are done
 * and when their reward was claimed.
 */
public class Studentwd extends BaseActivity {

    /**
     * Shared with the adapter, so entries added here show once notifyDataSetChanged is called.
     */
    private final List<StudentInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_studentwd);
        setActionBarTitle("收徒奖励");

        if (!existAvailableNetwork()) {
            toNetErrorPage();
            return;
        }

        // The adapter is set before the request, so the list starts empty and is filled in place.
        final StudentAwardAdapter adapter = new StudentAwardAdapter(getActivity(), list);
        ((MyListview) findViewById(R.id.studentwd_list)).setAdapter(adapter);

        // No extra query is passed beyond what LoginInfo.getUrl adds.
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/student_wd"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                // Each element is turned into a StudentInfo through its JSON text; an empty array
                // leaves the list empty.
                for (int i = 0; i < array.length(); i++) {
                    list.add(GsonUtil.objectFromJson(array.getJSONObject(i).toString(), StudentInfo.class));
                }
                // One redraw after all entries are added, not one per entry.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
