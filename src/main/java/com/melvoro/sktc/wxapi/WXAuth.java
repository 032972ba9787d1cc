/*
 * Wraps the WeChat Open SDK to request a user-info login authorization and report its outcome
 * through a callback. init builds one shared instance registered under the given app id, and
 * getInstance returns null until then. doAuth stores the callback and sends the request. The
 * WeChat response must later be fed into onResp, which maps the SDK error code and then drops the
 * callback.
 */
package com.melvoro.sktc.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权
 */
public class WXAuth {
    /**没有下载微信或者微信版本较低*/
    public static final int NO_OR_LOW_WX = 1;
    /**支付参数错误*/
    public static final int ERROR_PAY_PARAM = 2;
    /**支付错误*/
    public static final int ERROR_PAY = 3;
    private IWXAPI mWXApi;
    private String mPayParam;
    private WXPayResultCallBack mCallback;
    /**
     * Set by the first init only; later init calls with another app id are ignored.
     */
    private static WXAuth mWXAuth;

    public WXAuth(Context context, String appId) {
        // 通过WXAPI工厂，获取IWXAPI的实例
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        mWXApi.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        if (mWXAuth == null) {
            mWXAuth = new WXAuth(context, appId);
        }
    }

    public static WXAuth getInstance(){
        return mWXAuth;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }


    public void doAuth(WXPayResultCallBack callback) {
        mCallback = callback;
        // check requires WeChat to be installed at the payment-support API level, the same gate
        // WXPay uses.
        if (!check()) {
            if (mCallback != null) {
                mCallback.onError(NO_OR_LOW_WX);
            }
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "123";
        mWXApi.sendReq(req);
    }

    /**
     * Codes other than OK, auth denied and user cancel call no callback method but still clear the
     * callback, so one response ends the request.
     */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            mCallback.onError(ERROR_PAY);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        }
        mCallback = null;
    }

    /**
     * 检测wx是否存在并且是否支持微信支付
     *
     */
    private boolean check() {
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 结果回调接口
     */
    public interface WXPayResultCallBack {
        /**
         * 成功回调
         */
        void onSuccess();

        /**
         * 错误回调
         *
         * @param error_code errcode 错误码
         */
        void onError(int error_code);

        /**
         * 取消回调
         */
        void onCancel();
    }

}
