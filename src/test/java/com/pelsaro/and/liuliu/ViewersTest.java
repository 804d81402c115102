/*
 * Opens each small viewer through its static go method from a bare Activity, then builds the
 * screen from the captured intent with opened and checks what it shows. Native graphics mode gives
 * bitmaps real pixels, so colours and sizes can be compared. The last test calls StartActivity's
 * WebView bridge for the agreement and policy pages and checks each page's title and loaded URL.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

/** The small viewers that several channels open: server and local images, html with images, the teaching video, the agreement pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest extends AppTestBase {

    /**
     * A fresh Activity whose shadow records the intents that the go methods start.
     */
    private static Activity from() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen that the opener started, running. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T opened(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call to opened
        // consumes one launch.
        android.content.Intent it = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component and built with that same intent so
            // the viewer sees its extras; the cast is unchecked, so a wrong T fails only where the
            // caller uses it.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Bitmap shown(ImageView iv) {
        // The drawable arrives asynchronously; the cast assumes it is a BitmapDrawable.
        waitFor("image shown", () -> iv.getDrawable() != null);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void serverImageAndHtmlWithItsImageAreShown() {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The all-blue 300x200 PNG is stored under the path that img ends with, as a {content
        // type, bytes} pair.
        StubServer.table("files").put("/files/vote/guide.png", new Object[]{"image/png", png.toByteArray()});
        String img = "http://img2.app.example/files/vote/guide.png";

        Activity from = from();
        ShowNetImg.go(from, img, false);
        Bitmap net = shown(opened(from).findViewById(R.id.common_show_local_img_iv));
        // Size and corner colour are joined into one string so a single assertion reports both.
        assertEquals("300x200 " + Color.BLUE, net.getWidth() + "x" + net.getHeight() + " " + net.getPixel(0, 0));

        ShowHtmlImg.go(from, "<p>第一步：关注</p><img src=\"" + img + "\">");
        TextView desc = opened(from).findViewById(R.id.common_show_img_desc);
        waitFor("html shown", () -> desc.getText().toString().startsWith("第一步：关注"));
        // The img tag must become an ImageSpan whose source is the URL and whose drawable is the
        // blue image fetched from it.
        ImageSpan[] spans = ((Spanned) desc.getText()).getSpans(0, desc.length(), ImageSpan.class);
        assertEquals(img, spans[0].getSource());
        assertEquals(Color.BLUE, ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void localImageCarriesTheWatermark() {
        Activity from = from();
        ShowLocalImg.go(from, R.drawable.user_douyin, true);
        Bitmap plain = BitmapFactory.decodeResource(from.getResources(), R.drawable.user_douyin);
        Bitmap shown = shown(opened(from).findViewById(R.id.common_show_local_img_iv));
        // With true, the top-left pixel differs from the plain resource while the bottom-right one
        // matches, so what is drawn covers one corner but not the opposite one.
        assertTrue(shown.getPixel(0, 0) != plain.getPixel(0, 0)); // under the mark
        assertEquals(plain.getPixel(plain.getWidth() - 1, plain.getHeight() - 1), shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
    }

    @Test
    public void teachingVideoPlaysItsUrlUntilClosed() {
        Activity from = from();
        PlayMp4.go(from, PlayMp4.douyin);
        PlayMp4 player = opened(from);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // PlayMp4.douyin is expected to resolve to this video URL on the VideoView.
        assertEquals("http://cdnimg2.sample-app.example/apk66/dy.20200106.mp4", video.getVideoURIString());
        // START means playback was started on the VideoView.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // textView5 acts as the close control: its click must finish the player.
        player.findViewById(R.id.textView5).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void startPageOpensTheAgreementAndPolicyPages() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Object js = bridge(start.findViewById(R.id.wv));
        // Each row holds the bridge call, the expected action-bar title and the page file name.
        String[][] pages = {{"toAgreement", "用户协议", "app_agreement"}, {"toPolicy", "隐私政策", "app_policy"}};
        for (String[] p : pages) {
            js(js, p[0]);
            AppCompatActivity page = opened(start);
            assertEquals(p[1], page.getSupportActionBar().getTitle());
            String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
            // Only the part up to ts= is checked, leaving that parameter's value free.
            assertTrue(url, url.startsWith("http://h5.taskapp.example/topspeed/html/" + p[2] + ".html?ts="));
        }
    }
}
