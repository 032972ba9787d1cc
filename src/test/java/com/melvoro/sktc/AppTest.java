/*
 * Robolectric tests that drive the app through the same JavaScript bridge the page uses, then
 * check what reaches the user: toasts, started intents, saved files and stored preferences.
 * Helpers build MainActivity and pull out its WebView and bridge. They also poll for toasts or
 * chooser intents made on worker threads, fake an installed WeChat, and wrap responses into the
 * intents WeChat would send back. Each test builds its own activity. WeChat tests call
 * installWeChat before using the bridge.
 */
package com.melvoro.sktc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvoro.sktc.utils.MyJavascriptInterface;
import com.melvoro.sktc.wxapi.WXAuth;
import com.melvoro.sktc.wxapi.WXEntryActivity;
import com.melvoro.sktc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** 一个像素的 PNG */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView start() {
        // setup runs create, start and resume, so onCreate has already attached the bridge and
        // loaded the page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is the only content view, so it is child 0 of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** 网页拿到的桥 */
    private MyJavascriptInterface bridge() {
        return (MyJavascriptInterface) shadowOf(start()).getJavascriptInterface("android");
    }

    /** 等后台线程弹出 toast */
    private String awaitToast() throws InterruptedException {
        // Polls at most 100 times 50 ms, about 5 s, and idles the main looper each round so
        // runOnUiThread posts can run; it returns null if no toast came, which the permission test
        // relies on.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** 等后台线程打开的分享面板，给出其中的分享意图 */
    private Intent awaitShared() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call sees only newer
        // starts; the poll uses the same 5 s budget.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = shadowOf(app).getNextStartedActivity();
        }
        // Sharing goes through a chooser, so the real send intent is nested in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /** 只在测试里：装上一个签名和版本都对的微信 */
    private void installWeChat() throws Exception {
        // Reads the signature the SDK checks from its private field, so the fake package passes
        // that check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads this metadata for its version check and to find the pay entry class; the
        // pay test expects requests to go to com.tencent.mm.Pay.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** 微信发回的结果 */
    private Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the fields in the layout handleIntent reads back.
        resp.toBundle(extras);
        // The token, app package and checksum extras are what make handleIntent accept the intent
        // as WeChat's reply.
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a(null, 0, "com.tencent.mm"));
    }

    @Test
    public void startLoadsPageWithBridge() {
        WebView webView = start();
        assertEquals(app.getString(R.string.web_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof MyJavascriptInterface);
    }

    @Test
    public void saveImageWaitsForPermissionThenWritesJpegOrToastsFailure() throws Exception {
        WebView webView = start();
        MyJavascriptInterface bridge = (MyJavascriptInterface) shadowOf(webView).getJavascriptInterface("android");
        // Type 0 saves the image; without permission the bridge asks first and writes nothing, so
        // no toast appears within the wait.
        bridge.commitImagesBase64(0, PNG);
        assertNull(awaitToast());
        ((MainActivity) webView.getContext()).onRequestPermissionsResult(1, null, null);
        assertEquals("保存成功", awaitToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // FF D8 is the JPEG start marker, so the PNG input was re-encoded as JPEG.
        byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        // Without this reset the assertion below could see the earlier toast.
        ShadowToast.reset();
        // With the permission granted up front, the bridge goes straight to decoding, and input
        // with no comma fails there.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.commitImagesBase64(0, "no comma");
        assertEquals("保存失败", awaitToast());
    }

    @Test
    public void aliPayEndsNotPaid() throws Exception {
        // With no Alipay app in the test, the status is never 9000, so the failure text appears.
        bridge().aliPayGo("app_id=1&biz_content=x");
        assertEquals("支付失败", awaitToast());
    }

    @Test
    public void wxPayWithoutWeChat() {
        bridge().wxPayGo("wx1", "p1", "prepay1", "nonce1", "1700000000", "sign1");
        // No polling here: the missing-WeChat check and its callback run on the calling thread.
        assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPaySendsRequestAndShowsAnswer() throws Exception {
        installWeChat();
        MyJavascriptInterface bridge = bridge();
        // An empty partner id is rejected before anything is sent.
        bridge.wxPayGo("wx1", "", "prepay1", "nonce1", "1700000000", "sign1");
        assertEquals("支付参数错误", ShadowToast.getTextOfLatestToast());

        bridge.wxPayGo("wx1", "p1", "prepay1", "nonce1", "1700000000", "sign1");
        // The pay request leaves as an activity start aimed at the entry class from the fake
        // metadata.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.Pay", sent.getComponent().getClassName());
        assertEquals("p1", sent.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("prepay1", sent.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("sign1", sent.getStringExtra("_wxapi_payreq_sign"));

        // A fresh PayResp has error code 0, which WXPay reports as success.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer(new PayResp())).setup();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxLoginAnswerReachesCallback() throws Exception {
        installWeChat();
        // start() runs MainActivity.onCreate, which initializes WXAuth before doAuth is used.
        start();
        List<String> answers = new ArrayList<>();
        WXAuth.WXPayResultCallBack callback = new WXAuth.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onError(int error_code) {
                answers.add("error " + error_code);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };

        WXAuth.getInstance().doAuth(callback);
        assertEquals("snsapi_userinfo", shadowOf(app).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_scope"));
        // A fresh SendAuth.Resp has code 0, so it counts as success.
        Robolectric.buildActivity(WXEntryActivity.class, answer(new SendAuth.Resp())).setup();

        // Each answer follows its own doAuth call, and the expected list has exactly one entry per
        // round.
        WXAuth.getInstance().doAuth(callback);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, answer(cancel)).setup();
        assertEquals(Arrays.asList("success", "cancel"), answers);
    }

    @Test
    public void showShareCarriesTitleUrlAndText() throws Exception {
        bridge().showShare("标题", "https://example.com/a", "https://example.com/a.png", "正文");
        Intent send = awaitShared();
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("正文") && text.contains("https://example.com/a\n"));
    }

    @Test
    public void shareImageCarriesStream() throws Exception {
        // Type 1 shares the image instead of saving it.
        bridge().commitImagesBase64(1, PNG);
        assertNotNull(awaitShared().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void pushTokenIdStoresAlias() {
        bridge().pushTokenId("token1");
        // setAlias writes the alias into the "jpush" preferences, which is where this reads it.
        assertEquals("token1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }
}
