package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelsaro.and.liuliu.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Sharing to WeChat (chat or moments) through the OpenSDK, opening WeChat, and joining a QQ group.
 * The share methods return the request's transaction id, or null when WeChat did not take it.
 */
public class WeixinUtil {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final int THUMB_SIZE = 150;

    /**
     * Hands the text to WeChat's own share screen, where the user picks a chat.
     */
    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public static String shareText(IWXAPI api, String text) {
        return sendText(api, text, SendMessageToWX.Req.WXSceneSession);
    }

    public static String sharePYQText(IWXAPI api, String text) {
        return sendText(api, text, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static String shareImg(IWXAPI api, Bitmap bmp) {
        return sendImg(api, bmp, SendMessageToWX.Req.WXSceneSession);
    }

    public static String sharePYQImg(IWXAPI api, Bitmap bmp) {
        return sendImg(api, bmp, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * A link card without a picture.
     */
    public static String shareCard(IWXAPI api, String title, String desc, String url) {
        return sendCard(api, title, desc, url, null, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * A link card whose thumbnail is fetched from imgUrl, so it must run off the main thread.
     */
    public static String shareImgCard(IWXAPI api, String title, String desc, String url, String imgUrl) {
        return sendCard(api, title, desc, url, imgUrl, SendMessageToWX.Req.WXSceneSession);
    }

    public static String sharePYQCard(IWXAPI api, String title, String desc, String url, String imgUrl) {
        return sendCard(api, title, desc, url, imgUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void openWeixin(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens QQ's join page for the group with this key. False when QQ cannot take it.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String sendText(IWXAPI api, String text, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        return send(api, "text", msg, scene);
    }

    private static String sendImg(IWXAPI api, Bitmap bmp, int scene) {
        if (bmp == null) {
            return null;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        msg.thumbData = thumb(bmp);
        return send(api, "img", msg, scene);
    }

    private static String sendCard(IWXAPI api, String title, String desc, String url, String imgUrl, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        if (AppUtil.isNotBlank(imgUrl)) {
            Bitmap bmp = AppUtil.url2Bitmap(imgUrl);
            if (bmp != null) {
                msg.thumbData = thumb(bmp);
            }
        }
        return send(api, "webpage", msg, scene);
    }

    private static String send(IWXAPI api, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!api.sendReq(req)) {
            // Nothing went out (no WeChat, or it refused the request); the share may run off the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.app, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show());
            return null;
        }
        return req.transaction;
    }

    /**
     * A JPEG of at most 150px on the long side, well within the SDK's 64 KB thumbnail limit.
     */
    private static byte[] thumb(Bitmap bmp) {
        float scale = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
        int w = Math.max(1, Math.round(bmp.getWidth() * Math.min(1f, scale)));
        int h = Math.max(1, Math.round(bmp.getHeight() * Math.min(1f, scale)));
        Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
