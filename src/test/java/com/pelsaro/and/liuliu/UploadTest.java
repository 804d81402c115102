/*
 * Drives PddSubmit through a screenshot pick: a click on btn1 must start ACTION_PICK, which is
 * answered with a temporary 40x30 PNG, and iv1 must then show the uploaded image. A click on iv1
 * must open ShowNetImg with a url extra. The test maps that URL back to StubServer's files table
 * to check that the stored bytes decode to the same 40-pixel-wide image. It then runs ShowNetImg
 * with that intent and expects the full-width bitmap.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.activity.pdd.PddSubmit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** A task screenshot picked in a submit screen goes to the upload host, comes back as an address, and is shown. */
public class UploadTest extends AppTestBase {

    @Test
    public void pickedScreenshotIsUploadedShownAndOpens() throws Exception {
        File png = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Granted before the screen is built, so the click can lead straight to the picker
        // asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PddSubmit submit = Robolectric.buildActivity(PddSubmit.class).setup().get();
        submit.findViewById(R.id.btn1).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries a file Uri to the PNG written above, as a gallery pick would.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ImageView iv = submit.findViewById(R.id.iv1);
        waitFor("uploaded image shown", () -> iv.getDrawable() instanceof BitmapDrawable);
        iv.performClick();
        Intent show = shadowOf(submit).getNextStartedActivity();
        assertEquals(ShowNetImg.class.getName(), show.getComponent().getClassName());
        String url = show.getStringExtra("url");
        // The files table is keyed by path, so the https host prefix is cut off; held[1] is the
        // stored bytes, as entries are {content type, bytes}.
        Object[] held = StubServer.<Object[]>table("files").get(url.replaceFirst("^https://img2\\.app\\.example", ""));
        assertNotNull(url, held);
        assertEquals(40, ImageIO.read(new ByteArrayInputStream((byte[]) held[1])).getWidth());

        // The captured intent is reused, so the viewer gets the same url extra.
        ShowNetImg viewer = Robolectric.buildActivity(ShowNetImg.class, show).setup().get();
        ImageView big = viewer.findViewById(R.id.common_show_local_img_iv);
        waitFor("full-size image", () -> big.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
    }
}
