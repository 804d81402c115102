// Stands in for the web QR recognizer: a long-press on an accepted WebView image fetches it, reads its QR code with ZXing and opens the text (in WeChat for platform 1, QQ for 2, when installed).
package com.avigraph.web.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WQRecognizer {
  private final Activity activity;
  private final int platform;

  public WQRecognizer(Activity activity, int platform) {
    this.activity = activity;
    this.platform = platform;
  }

  public void inject(final WebView webView, final ContentAccept accept) {
    webView.setOnLongClickListener(v -> {
      WebView.HitTestResult hit = webView.getHitTestResult();
      if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE
          && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
          || !accept.accept(hit.getExtra())) {
        return false;
      }
      final String url = hit.getExtra();
      new Thread(() -> {
        String text = recognize(url);
        activity.runOnUiThread(() -> open(text));
      }).start();
      return true;
    });
  }

  private static String recognize(String url) {
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      Bitmap bmp;
      try (InputStream in = conn.getInputStream()) {
        bmp = BitmapFactory.decodeStream(in);
      } finally {
        conn.disconnect();
      }
      int w = bmp.getWidth(), h = bmp.getHeight();
      int[] pixels = new int[w * h];
      bmp.getPixels(pixels, 0, w, 0, 0, w, h);
      BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
      return new QRCodeReader().decode(image).getText();
    } catch (Exception e) {
      return null;
    }
  }

  private void open(String text) {
    if (text == null) {
      Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
    String pkg = platform == 1 ? "com.tencent.mm" : platform == 2 ? "com.tencent.mobileqq" : null;
    if (pkg != null && intent.setPackage(pkg).resolveActivity(activity.getPackageManager()) == null) {
      intent.setPackage(null);
    }
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
  }
}
