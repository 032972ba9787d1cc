/*
 * Holds the WeChat app id as a mutable static shared across the app.
 */
package com.melvoro.sktc.wxapi;

public class WXAppId {
    public static String wxappid = "YOUR_WX_APP_ID";

}
