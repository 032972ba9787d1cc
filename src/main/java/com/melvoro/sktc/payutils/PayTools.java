/*
 * Runs the two payment flows started from the web page and shows each outcome as a short toast.
 * Alipay runs on a new thread because payV2 blocks until the user finishes paying. WeChat pay
 * hands the order to WXPay, which answers later through the callback. toast() always posts to the
 * UI thread, so both paths can call it from any thread.
 */
package com.melvoro.sktc.payutils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melvoro.sktc.wxapi.WXEntity;
import com.melvoro.sktc.wxapi.WXPay;

import java.util.Map;

/**
 * 支付宝支付和微信支付
 */
public class PayTools {

    private Activity activity;

    public PayTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付宝支付，payV2 不能在主线程调用
     */
    public void doAlipay(String payInfo, String extra) {
        new Thread(() -> {
            // The true argument lets the Alipay SDK show its own loading UI; the result map is
            // read by key, here resultStatus.
            Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
            // resultStatus 为 9000 表示支付成功
            toast("9000".equals(result.get("resultStatus")) ? "支付成功" : "支付失败");
        }).start();
    }

    /**
     * 微信支付
     */
    public void doWXPay(WXEntity payParam, String extra) {
        WXPay.getInstance().doPay(payParam, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                toast("支付成功");
            }

            @Override
            public void onError(int error_code) {
                // Error codes other than these three show no toast at all.
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        toast("未安装微信或微信版本过低");
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        toast("支付参数错误");
                        break;
                    case WXPay.ERROR_PAY:
                        toast("支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                toast("支付取消");
            }
        });
    }

    private void toast(String msg) {
        // Toast must be shown on the main thread, but the Alipay result arrives on the worker
        // thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }
}
