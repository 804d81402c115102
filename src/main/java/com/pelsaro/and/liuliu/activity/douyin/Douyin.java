/*
 * Base screen for this package: it titles the action bar and sends the user to DouyinIndexActivity
 * when the base class asks for the index. It also offers two static helpers. auth starts a login
 * request through the TTOpenApiFactory SDK, and open launches another installed app by its package
 * name. Subclasses inherit toIndex, auth and open.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Douyin extends BaseTaskActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("爆音");



    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), DouyinIndexActivity.class);
    }

    @Override
    protected void setTaskRequire(JSONObject object){
    }

    /**
     * The state string travels with the authorization request so the caller can tell its requests
     * apart; DouyinBind passes "firstAuth".
     */
    public static void auth(Activity activity, String state){
        SendAuth.Request request = new SendAuth.Request();
        request.scope = "user_info";
        request.state = state;
        TTOpenApiFactory.create(activity).sendAuthLogin(request);
    }

    public static void open(Activity activity){
        AppUtil.openAppByPackageName(activity,"com.ss.android.ugc.aweme");
    }
}
