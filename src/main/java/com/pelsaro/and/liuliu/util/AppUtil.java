package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: strings, clipboard, other apps, images, WebView and upload.
 */
public class AppUtil {

    /** Host that serves the relative paths returned by the upload servers. */
    private static final String IMG_HOST = "https://img2.app.example";

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** JSON null comes back from getString as the text "null", so that counts as blank too. */
    public static String nullToBlank(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    /** Two decimals at most, trailing zeros dropped; from 10000 up in units of 万, e.g. 12345 gives "1.23万". */
    public static String simplifyNumber(double number) {
        if (number >= 10000) {
            return strip(number / 10000) + "万";
        }
        return strip(number);
    }

    private static String strip(double number) {
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Puts the text on the clipboard without telling the user; callers show their own message. */
    public static boolean copy0(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }

    public static void copy(Context ctx, String text) {
        if (copy0(ctx, text)) {
            Toast.makeText(ctx, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }

    /** Like copy, but the toast also shows what was copied. */
    public static void copy2(Context ctx, String text) {
        if (copy0(ctx, text)) {
            Toast.makeText(ctx, "复制成功：" + text, Toast.LENGTH_LONG).show();
        }
    }

    /** A full URL is returned as it is; a path from an upload is put on the image host. */
    public static String getImgUrl(String path) {
        if (isBlank(path) || path.startsWith("http")) {
            return path;
        }
        return IMG_HOST + (path.startsWith("/") ? "" : "/") + path;
    }

    /** The installed version of pk as JSON (packageName, versionName, versionCode), or "" when pk is not installed. */
    public static String getPackageInfo(Context ctx, String pk) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pk, 0);
            JSONObject obj = new JSONObject();
            obj.put("packageName", pi.packageName);
            obj.put("versionName", pi.versionName);
            obj.put("versionCode", pi.versionCode);
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppByPackageName(Context ctx, String packageName) {
        Intent it = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (it == null) {
            Toast.makeText(ctx, "未安装该应用", Toast.LENGTH_SHORT).show();
            return;
        }
        start(ctx, it);
    }

    public static void openAppByScheme(Context ctx, String scheme) {
        view(ctx, scheme, "打开失败，请先安装对应的应用");
    }

    /** Opens the address in the browser. */
    public static void openUrl(Context ctx, String url) {
        view(ctx, url, "没有可以打开链接的浏览器");
    }

    private static void view(Context ctx, String uri, String failMsg) {
        try {
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, failMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private static void start(Context ctx, Intent it) {
        if (!(ctx instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(it);
    }

    /** Goes to the screen, closing the screens above it when it is already open. */
    public static void redirectToActivity(Context ctx, Class<?> clazz) {
        Intent it = new Intent(ctx, clazz);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(ctx, it);
    }

    /** Settings for the app's H5 pages; callers add their own JavaScript interface. */
    public static void setWebview(WebView wv) {
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Links open inside the WebView instead of the browser.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
    }

    public static String getTs(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** Seconds as HH:mm:ss, e.g. 3725 gives 01:02:05. */
    public static String formatLongToTimeStr(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The first http(s) address in a shared text, or null when there is none. */
    public static String regUrlFromStr(String str) {
        if (str == null) {
            return null;
        }
        Matcher m = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]").matcher(str);
        return m.find() ? m.group() : null;
    }

    public static String join(String[] items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** True when the text holds a Chinese character. */
    public static boolean isContainCC(String str) {
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /** External cache folder when storage is mounted, else the internal one. */
    public static String getDiskCacheDir(Context ctx) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalCacheDir();
        }
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        return dir.getPath();
    }

    /** Downloads and decodes an image; null when that fails. Call off the UI thread. */
    public static Bitmap url2Bitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            InputStream in = conn.getInputStream();
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A copy of src with the watermark drawn at (left, top). */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark, int left, int top) {
        if (src == null || watermark == null) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(watermark, left, top, null);
        return out;
    }

    /** Logs a failed response. The query holds the login token, so only the address before it is written. */
    public static void reportError(Exception e, String url, String body) {
        String path = url == null ? null : url.split("\\?")[0];
        Log.e("AppUtil", "error on " + path + ", response: " + body, e);
    }

    /** Posts the file as multipart form field name and returns the response text. */
    public static String uploadFile(File file, String url, String name) throws IOException {
        String boundary = "----liuliu" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            String type = URLConnection.guessContentTypeFromName(file.getName());
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            FileInputStream fin = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = fin.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            fin.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload failed: HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}
