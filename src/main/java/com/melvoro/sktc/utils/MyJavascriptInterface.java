/*
 * Exposes methods that page scripts in a WebView can call through @JavascriptInterface. Payment
 * parameters are passed on to PayTools, text or a data-URL image is shared through OnekeyShare,
 * and a JPush alias is set. An image committed from the page is either shared or decoded and saved
 * as a timestamped JPEG in the public DCIM folder on a background thread. If storage permission is
 * missing, the image waits in pendingImage, and the hosting activity must call onPermissionResult
 * once the permission request returns. All user feedback is posted back to the UI thread as a
 * Toast.
 */
package com.melvoro.sktc.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melvoro.sktc.payutils.PayTools;
import com.melvoro.sktc.wxapi.WXEntity;
import com.mob.MobSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyJavascriptInterface {


    /**
     * Activity used for permission checks, UI-thread posts, toasts and the media-scan broadcast.
     */
    private Activity context;
    /**
     * Holds at most one image waiting for the storage permission answer; a newer commit overwrites
     * an older waiting one.
     */
    private String pendingImage;

    public MyJavascriptInterface(Activity context) {
        this.context = context;
    }

    /**
     * 此方法是当是被支付宝支付时调用
     */
    @JavascriptInterface
    public void aliPayGo(String payInfo) {
        new PayTools(context).doAlipay(payInfo,"xxxx");
    }

    /**
     * 此方法是当是被微信支付时调用
     */
    @JavascriptInterface
    public void wxPayGo(String appid,String partnerid,String prepayid,String noncestr,String timestamp,String sign) {
       // The six strings from the page are copied unchanged, and nothing is checked here.
       WXEntity payParam = new WXEntity();
       payParam.appid = appid;
       payParam.partnerid = partnerid;
       payParam.prepayid = prepayid;
       payParam.noncestr = noncestr;
       payParam.timestamp = timestamp;
       payParam.sign = sign;
        new PayTools(context).doWXPay(payParam, "");
    }

    @JavascriptInterface
    public void showShare(String title, String url, String imgUrl, String text) {
        Log.e("TAG", "title = " + title);
        Log.e("TAG", "url = " + url);
        Log.e("TAG", "imgUrl = " + imgUrl);
        Log.e("TAG", "text = " + text);
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(text);
        // imageUrl是图片的网络路径
        oks.setImageUrl(imgUrl);
        // 分享链接
        oks.setUrl(url);
        // 启动分享GUI
        oks.show(MobSDK.getContext());

    }

    @JavascriptInterface
    public void showShareImages(String base64) {
        OnekeyShare oks = new OnekeyShare();
        // Decodes on the calling thread; BitmapFactory returns null for bytes that are not an
        // image, and that null is passed on as is.
        oks.setImageData(webData2bitmap(base64));
        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }


    /**
     * 将tokenId设置为极光推送的别名
     */
    @JavascriptInterface
    public void pushTokenId(String tokenId) {
        // The 0 is the sequence number that JPush echoes back in its alias callback.
        JPushInterface.setAlias(context, 0, tokenId);
    }


    /**
     * 保存或者 分享时图片位base64字符串
     *
     * @param from ，来自js代码的方法
     * @param base64 图片的base64代码
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @JavascriptInterface
    public void commitImagesBase64(int from, String base64) {
        // from 0 saves and 1 shares; any other value does nothing.
        if (from == 0) {
            //保存图片
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Kept so onPermissionResult can finish the save; request code 1 is what the
                // activity receives in its permission callback.
                pendingImage = base64;
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
            // Decoding and file writing run off the JavaScript bridge thread; results come back as
            // toasts through runOnUiThread.
            new Thread(() -> saveImage(base64)).start();
        } else if (from == 1) {//分享图片
            new Thread(() -> showShareImages(base64)).start();

        }
    }

    /** 存储权限有了回答，保存等着的图片 */
    public void onPermissionResult() {
        // Reads and clears the pending image first, so a repeated callback cannot save it twice;
        // the grant is not checked, so a save is attempted after either answer.
        String base64 = pendingImage;
        pendingImage = null;
        if (base64 != null) {
            new Thread(() -> saveImage(base64)).start();
        }
    }

    public void saveImage(String base64) {

        try {

            Bitmap bmp = webData2bitmap(base64);

            if (bmp != null) {

                // The pattern yields 14 digits at one-second resolution, so two saves within the
                // same second produce the same file name.
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                fileName += ".jpg";

                save2Album(bmp, fileName);

            } else {
                context.runOnUiThread(() -> Toast.makeText(this.context, "保存失败", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            // Also catches decode errors, such as a string without a comma, where split[1] throws
            // ArrayIndexOutOfBoundsException.
            context.runOnUiThread(() -> Toast.makeText(this.context, "保存失败", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        }
    }


    /**
     * Inserts the bitmap into the MediaStore images table under the title Title and parses the
     * returned path string as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        @SuppressLint("Recycle") String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Expects a data URL such as data:image/png;base64,AAAA; the segment after the first comma is
     * Base64-decoded and handed to BitmapFactory.
     */
    public Bitmap webData2bitmap(String base64) {
        //拿到逗号后的base64字符串
        String[] split = base64.split(",");
        byte[] bytes = Base64.decode(split[1], Base64.DEFAULT);

        //最后生成bitmap
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes a full-quality JPEG to the public DCIM directory. It then, on the UI thread,
     * broadcasts a media-scan intent so gallery apps see the file, and shows a success toast. Any
     * failure opening or writing the file shows the permission hint instead.
     */
    private void save2Album(Bitmap bmp, String fileName) {
        //文件
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            //通知相册更新
            context.runOnUiThread(() -> {
                context.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            context.runOnUiThread(() -> {
                Toast.makeText(context, "保存失败,请允许存储权限", Toast.LENGTH_SHORT).show();
            });
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            }
        }
    }
}
