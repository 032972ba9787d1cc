/*
 * Receives WeChat's reply to a login request: onCreate lets WXAuth's API parse the launch intent
 * and call back into this activity, and onResp passes only the error code on before closing.
 */
package com.melvoro.sktc.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调的页面，微信登录结果在此交给 WXAuth
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAuth.getInstance().getWXApi().handleIntent(getIntent(), this);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXAuth.getInstance().onResp(resp.errCode);
        finish();
    }
}
