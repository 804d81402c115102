/*
 * Binds the account to a master by typed ID: the button strips everything but digits from the
 * input, stops with an alert when nothing is left, then calls bind_master with the address built
 * by LoginInfo.getUrl. Success shows a toast and closes the screen; any other answer shows the
 * server's msg in an alert.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

/**
 * Binds the account to a master (the inviting user) by the master's ID.
 */
public class Master extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_master);
        setActionBarTitle("绑定师傅");
        addClickListener(R.id.i_master_btn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i_master_btn) {
            // Non-digits are removed before sending, e.g. " 12a34 " becomes "1234", so only digits
            // go into the query; input with no digits becomes blank and is refused below.
            String master = ((EditText) findViewById(R.id.i_master_uid)).getText().toString().replaceAll("[^\\d]", "");
            if (AppUtil.isBlank(master)) {
                Alert.alert(getActivity(), "请输入师傅的ID");
                return;
            }
            // The master ID is added as an extra query part; LoginInfo.getUrl builds the final
            // address from it.
            String url = LoginInfo.getUrl(getActivity(), api("/v4/user/bind_master"), "master=" + master);
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) {
                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void ifelse(JSONObject json) throws Exception {
                    // The server's msg is shown as it is; a reply without msg makes getString
                    // throw.
                    Alert.alert(getActivity(), json.getString("msg"));
                }
            });
        }
    }
}
