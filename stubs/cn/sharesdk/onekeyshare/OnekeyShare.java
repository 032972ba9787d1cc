/*
 * ShareSDK OnekeyShare 的替身（本机拿不到 ShareSDK）：用 Android 自带的分享面板分享。
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private Bitmap imageData;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // 文本和链接，相同的链接只放一次
        String body = "";
        // The link and image URL end up only as text in one message; the image URL is never
        // fetched as an image, unlike ShareSDK.
        for (String part : new String[]{text, titleUrl, url, imageUrl}) {
            if (!TextUtils.isEmpty(part) && !body.contains(part)) {
                body += "\n" + part;
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, body.trim());
        if (imageData != null) {
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), imageData, title, null);
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        }
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
