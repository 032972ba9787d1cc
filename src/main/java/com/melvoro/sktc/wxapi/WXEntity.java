/*
 * Carries the six server-issued WeChat payment parameters as plain strings for WXPay.
 */
package com.melvoro.sktc.wxapi;

import java.io.Serializable;

public class WXEntity implements Serializable {

    public String appid; //微信AppId
    public String partnerid; //商户号
    public String prepayid; //预支付交易会话ID
    public String noncestr; //随机字符串
    public String timestamp; //时间戳
    public String sign; //签名
}
