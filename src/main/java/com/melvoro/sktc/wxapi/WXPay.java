/*
 * Sends a WeChat payment request through the Open SDK and reports the outcome through a callback.
 * init creates one shared instance registered under the app id, and getInstance returns null until
 * it runs. doPay checks that WeChat is installed and new enough, then that all six WXEntity fields
 * are non-empty, before building a PayReq. The WeChat response must be passed to onResp, which
 * resolves the stored callback once.
 */
package com.melvoro.sktc.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPay {
    /**没有下载微信或者微信版本较低*/
    public static final int NO_OR_LOW_WX = 1;
    /**支付参数错误*/
    public static final int ERROR_PAY_PARAM = 2;
    /**支付错误*/
    public static final int ERROR_PAY = 3;
    private IWXAPI mWXApi;
    private WXEntity mPayParam;
    private WXPayResultCallBack mCallback;
    private static WXPay mWXPay;

    public WXPay(Context context, String appId) {
        // 通过WXAPI工厂，获取IWXAPI的实例
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        mWXApi.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        if (mWXPay == null) {
            mWXPay = new WXPay(context, appId);
        }
    }

    public static WXPay getInstance(){
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }


    public void doPay(WXEntity payParam, WXPayResultCallBack callback) {
        // Stored before any check; a new doPay replaces the callback of an earlier unfinished one.
        mPayParam = payParam;
        mCallback = callback;
        if (!check()) {
            if (mCallback != null) {
                mCallback.onError(NO_OR_LOW_WX);
            }
            return;
        }
        // Any one null or empty field, such as a missing sign, reports ERROR_PAY_PARAM and nothing
        // is sent.
        if (mPayParam == null || TextUtils.isEmpty(mPayParam.appid) || TextUtils.isEmpty(mPayParam.partnerid)||
                TextUtils.isEmpty(mPayParam.prepayid) || TextUtils.isEmpty(mPayParam.noncestr)
                || TextUtils.isEmpty(mPayParam.timestamp) || TextUtils.isEmpty(mPayParam.sign)) {
            if (mCallback != null) {
                mCallback.onError(ERROR_PAY_PARAM);
            }
            return;
        }

        PayReq request = new PayReq();
        request.appId = mPayParam.appid;// 微信AppId
        request.partnerId = mPayParam.partnerid;// 商户号
        request.prepayId = mPayParam.prepayid;// 预支付交易会话ID
        request.packageValue = "Sign=WXPay";// 扩展字段,这里固定填写Sign=WXPay
        request.nonceStr = mPayParam.noncestr;// 随机字符串
        request.timeStamp = mPayParam.timestamp;// 时间戳
        request.sign = mPayParam.sign;

        mWXApi.sendReq(request);
    }

    /**
     * Only OK, ERR_COMM and user cancel reach the callback; other codes, such as auth denied, call
     * nothing. The callback is cleared in every case, so each payment reports at most once.
     */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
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
        // PAY_SUPPORTED_SDK_INT is the SDK constant for the lowest WeChat API level that supports
        // payment.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 支付回调接口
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
         * 取消支付回调
         */
        void onCancel();
    }

}
