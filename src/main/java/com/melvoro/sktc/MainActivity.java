/*
 * Starts the app as one full-screen WebView that loads the web_url page and hands scripts a
 * MyJavascriptInterface under the name "android". MobSDK and the WeChat pay and login helpers are
 * initialized first with the shared app id, so they are ready before the page can call the bridge.
 * Answers to permission requests with code 1 are passed back to that same bridge.
 */
package com.melvoro.sktc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.melvoro.sktc.utils.MyJavascriptInterface;
import com.melvoro.sktc.wxapi.WXAppId;
import com.melvoro.sktc.wxapi.WXAuth;
import com.melvoro.sktc.wxapi.WXPay;
import com.mob.MobSDK;

public class MainActivity extends Activity {

    private MyJavascriptInterface bridge;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobSDK.init(this);
        WXPay.init(getApplicationContext(), WXAppId.wxappid);
        WXAuth.init(getApplicationContext(), WXAppId.wxappid);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 网页通过 window.android 调用 Java
        bridge = new MyJavascriptInterface(this);
        webView.addJavascriptInterface(bridge, "android");
        setContentView(webView);
        webView.loadUrl(getString(R.string.web_url));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults are never read, so any answer for code 1 resumes the bridge, whether
        // granted or not.
        if (requestCode == 1) {
            bridge.onPermissionResult();
        }
    }
}
