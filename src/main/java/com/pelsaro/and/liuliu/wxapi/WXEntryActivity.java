/*
 * Receives WeChat SDK callbacks. onCreate passes the launching intent to the API from
 * BaseActivity, with this activity as the handler for onReq and onResp, and onResume closes the
 * screen. A successful auth response has its code saved through SPUtil, and every successful
 * response except a mini program launch sets the share flag to 1.
 */
package com.pelsaro.and.liuliu.wxapi;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.util.SPUtil;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here keeps the screen from staying open; onCreate, which passes on the intent,
        // always runs before onResume.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("wechat request->",baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("wechat feedback->",baseResp.toString());
        // Mini program launch responses are ignored
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            return;
        }
        // Only SendAuth responses carry a code, so other successful responses skip this save.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            SPUtil.setWxCode(this,((SendAuth.Resp) baseResp).code);
        }
        switch (baseResp.errCode) {
            // Denied or cancelled responses leave the stored values unchanged.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                SPUtil.setIs_share_news_alert(this, 1);
                break;
        }
    }
}
