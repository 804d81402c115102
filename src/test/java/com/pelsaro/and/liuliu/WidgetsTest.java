/*
 * Runs NewsListFragment and ShotStart against the widget classes to check paging and QR reading.
 * The news tests attach the fragment to a bare FragmentActivity and wait for a first page of ten
 * items. They then drive SmartRefreshLayout's autoLoadMore and autoRefresh and watch the adapter's
 * item count, and a second test detaches and reattaches the fragment to check that its new view
 * shows the page again. The QR test posts a PNG of a QR code to the StubServer as a multipart
 * upload and gives its URL to ShotStart as a step image. It then fires a long press on that image
 * in the WebView and expects an ACTION_VIEW of the encoded link.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.fragment.NewsListFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The app's code on the widget stand-ins: the news list's pull to refresh / load more, the QR reader of a task's image. */
public class WidgetsTest extends StandInTestBase {

    @Test
    public void newsListShowsAPageAndLoadsTheNextOnPullUp() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsListFragment()).commitNow();
        SmartRefreshLayout refresher = host.findViewById(R.id.news_refresher);
        RecyclerView list = host.findViewById(R.id.news_list);
        waitFor("first page shown", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // RecyclerView creates child views only on measure and layout, so getChildAt(0) would be
        // null without these two calls.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("春季养生：多喝水早睡觉", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_news_title)).getText().toString());
        // autoLoadMore is retried until it returns true, which the label ties to the first page's
        // refresh having finished.
        waitFor("refresh finished, pull-up taken", refresher::autoLoadMore);
        // The next page adds two items: 10 + 2 = 12.
        waitFor("next page appended", () -> list.getAdapter().getItemCount() == 12);
        assertTrue(refresher.autoLoadMore()); // a pull-up past the last page
        // A pull-down reloads from the first page, dropping the two extra items, so the count goes
        // back to 10.
        waitFor("load-more finished, pull-down taken", refresher::autoRefresh);
        waitFor("first page again", () -> list.getAdapter().getItemCount() == 10);
        // With items 911 and 912 in news_withdrawn, the next pull-up is expected to come back as
        // an empty page, and the pull-down is accepted only once that load has finished.
        StubServer.table("news_withdrawn").putAll(Map.of("911", true, "912", true));
        try {
            waitFor("refresh finished, pull-up taken", refresher::autoLoadMore);
            waitFor("empty page finished, pull-down taken", refresher::autoRefresh);
        } finally {
            // Cleared in finally because the table is reached through a static call and would
            // carry over into later tests.
            StubServer.table("news_withdrawn").clear();
        }
    }

    @Test
    public void newsListShowsItsPageAgainWhenItsViewIsMadeAgain() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsListFragment news = new NewsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        waitFor("first page shown", () -> ((RecyclerView) host.findViewById(R.id.news_list)).getAdapter() != null);
        // Detaching destroys the fragment's view and attaching creates a new one, so the list must
        // be looked up again after this.
        host.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        RecyclerView list = host.findViewById(R.id.news_list);
        waitFor("page shown again", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
    }

    /** Puts a PNG of this text's QR code on the stand-in server, as an uploaded file; returns its URL. */
    private static String uploadQr(String text) throws Exception {
        // ZXing returns a 200x200 matrix in which a set module is dark.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // 0 is black and 0xFFFFFF is white in RGB, so set modules come out black.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://img2.upload.example/upload/vote").openConnection();
        c.setDoOutput(true);
        // A hand-built multipart body with the boundary qrb: one part named userfile holding
        // qr.png, closed by --qrb--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=qrb");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--qrb\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"qr.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            png.writeTo(out);
            out.write("\r\n--qrb--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is the stored file's path, so the host is prefixed to form a full URL.
        return "http://img2.upload.example" + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnTheTasksQrImageOpensItsLink() throws Exception {
        String img = uploadQr("https://h5.app.example/shot/landing?id=42");
        JSONObject task = new JSONObject().put("tid", "120003").put("platform", 1)
                .put("steps", new JSONArray().put(new JSONObject().put("img", img)));
        // The task goes in as a JSON string extra named task, with the QR image as its only step.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShotStart.class).putExtra("task", task.toString());
        ShotStart shot = Robolectric.buildActivity(ShotStart.class, it).setup().get();
        WebView wv = shot.findViewById(R.id.wv);
        // The hit-test result is set on the shadow, so the long-press handler sees an image at the
        // QR's URL.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv)); // the long press the WebView hands on
        // The link opens some time after the long press; peek leaves the intent queued for
        // getNextStartedActivity below.
        waitFor("link opened", () -> shadowOf(shot).peekNextStartedActivity() != null);
        Intent opened = shadowOf(shot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://h5.app.example/shot/landing?id=42"), opened.getData());
    }
}
