package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.ShowMsg;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The app's ad code on the ad stand-ins: reward video, the ad bar of a page, ads in a page, the backup platform. */
public class AdsTest extends StandInTestBase {

    private static WXTaskIndexActivity adPage() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WXTaskIndexActivity.class).putExtra("openAdvert", true);
        return Robolectric.buildActivity(WXTaskIndexActivity.class, it).setup().get();
    }

    @Test
    public void rewardVideoFromTheTaskPageIsCountedAndClaimed() throws Exception {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010101");
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) u.get("account");
        double before = (Double) account.get("money");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object page = bridge(main.findViewById(R.id.wv));
        Thread script = new Thread(() -> js(page, "playRewardVideoAd", "3")); // a WebView calls its bridge on a thread of its own
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("3次机会，天天有奖", ((TextView) offer.findViewById(R.id.times)).getText().toString());
        offer.findViewById(R.id.video_advert_btn).performClick();
        waitFor("reward toast", () -> "恭喜您，获得了500积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, RewardVideoHelper.getSurplusPlayTime(main));
        assertEquals(before + 0.05, (Double) account.get("money"), 1e-9);
    }

    @Test
    public void showAdvPutsAnAdIntoThePagesAdBarForItsTime() {
        WXTaskIndexActivity page = adPage();
        js(bridge((WebView) page.findViewById(R.id.wv)), "showAdv", "read", 1000, 5000); // as the page calls it, with numbers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View bar = page.findViewById(R.id.frameLayout_adv_wrap);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.frameLayout_adv)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void wnAdsFillsTheLoadedPageAndKeepsAdLinksInIt() {
        WebView wv = adPage().findViewById(R.id.wv);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("66advertisement"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://h5.taskapp.example/ad.html"));
        assertEquals("https://h5.taskapp.example/ad.html", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void messageScreenGetsTheBackupPlatformsAdWhenTheMainHasNone() {
        System.setProperty("csj.noFill", "true");
        try {
            ShowMsg msg = Robolectric.buildActivity(ShowMsg.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup box = msg.findViewById(R.id.msg_ads_container);
            assertEquals(1, box.getChildCount());
            assertEquals("com.qq.e.ads.nativ.NativeExpressADView", box.getChildAt(0).getClass().getName());
        } finally {
            System.clearProperty("csj.noFill");
        }
    }
}
