package com.melvoro.sktc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvoro.sktc.utils.MyJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** 一个像素的 PNG */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** 网页拿到的桥 */
    private MyJavascriptInterface bridge() {
        return (MyJavascriptInterface) shadowOf(start()).getJavascriptInterface("android");
    }

    /** 等后台线程弹出 toast */
    private String awaitToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startLoadsPageWithBridge() {
        WebView webView = start();
        assertEquals(app.getString(R.string.web_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof MyJavascriptInterface);
    }

    @Test
    public void saveImageWritesJpegOrToastsFailure() throws Exception {
        bridge().commitImagesBase64(0, PNG);
        assertEquals("保存成功", awaitToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        ShadowToast.reset();
        bridge().commitImagesBase64(0, "no comma");
        assertEquals("保存失败", awaitToast());
    }

    @Test
    public void getImageUriGivesUri() {
        assertNotNull(bridge().getImageUri(app, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }
}
