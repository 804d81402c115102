/*
 * Binding screen with two actions, both routed through one onClick. btn starts the SDK
 * authorization through auth with the state "firstAuth". to_main, the up arrow and the back key
 * all go to MainActivity.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

/**
 * 绑定爆音
 */
public class DouyinBind extends Douyin{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_bind);

        // Clicks on both ids are handled in onClick below.
        addClickListener(R.id.btn, R.id.to_main);

    }


    @Override
    public boolean onSupportNavigateUp() {//回到主页
        AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same path as the up arrow, to MainActivity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn){
            // Starts the authorization request; the app returns here only through the SDK's own
            // callback handling.
            auth(getActivity(), "firstAuth");
        }
        if(view.getId() == R.id.to_main){
            onSupportNavigateUp();
        }
    }
}
