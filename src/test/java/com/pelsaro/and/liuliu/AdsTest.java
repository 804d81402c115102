/*
 * Drives app screens under Robolectric to check the ad paths: a reward video started from a page
 * script through to the credited reward, two feed loads at once, one express ad view moved between
 * list rows, a news row after a disliked ad, a timed ad bar, ads injected into a loaded page, and
 * a message screen falling back to the backup platform. Posted work runs only when a test idles
 * the main looper, so each step that posts is followed by an idle. Tests that set csj.noFill clear
 * it in finally, so later tests see the main platform filling again.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pelsaro.and.liuliu.activity.common.ShowMsg;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.adapter.NewsListAdapter;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnFeedAdsLoadedCallback;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's ad code on the ad stand-ins: reward video, the ad bar of a page, ads in a page, the backup platform. */
public class AdsTest extends StandInTestBase {

    /**
     * Opens the task index page with openAdvert set; setup takes it through create, start and
     * resume.
     */
    private static WXTaskIndexActivity adPage() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WXTaskIndexActivity.class).putExtra("openAdvert", true);
        return Robolectric.buildActivity(WXTaskIndexActivity.class, it).setup().get();
    }

    @Test
    public void rewardVideoFromTheTaskPageIsCountedAndClaimed() throws Exception {
        // The money in this same account map is checked at the end, so the test expects the claim
        // to update it in place.
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010101");
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) u.get("account");
        double before = (Double) account.get("money");
        // Because the stored day is not today, the count restarts: one video later it is 1, not 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("66read_reward_video_sp", 0).edit()
                .putString("today", "20200101").putInt("20200101", 3).commit(); // an earlier day's count
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Lets the main screen finish its posted start-up work before its web view's bridge is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Object page = bridge(main.findViewById(R.id.wv));
        Thread script = new Thread(() -> js(page, "playRewardVideoAd", "3")); // a WebView calls its bridge on a thread of its own
        script.start();
        // Joining before idling makes sure the bridge call has posted its work, so the idle that
        // follows shows the offer dialog.
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("3次机会，天天有奖", ((TextView) offer.findViewById(R.id.times)).getText().toString());
        offer.findViewById(R.id.video_advert_btn).performClick();
        // waitFor polls until a request to the awards path has been sent.
        waitFor("reward claimed", () -> sent("/v4/ads/awards") != null);
        screen.pause().stop().destroy(); // the user leaves before the server answers
        // The toast is still expected after destroy, so the reward result must not depend on the
        // screen staying alive.
        waitFor("reward toast", () -> "恭喜您，获得了500积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, RewardVideoHelper.getTodayWatchCount(main));
        // The claim adds 0.05 to money; the delta allows for double rounding.
        assertEquals(before + 0.05, (Double) account.get("money"), 1e-9);
    }

    /** Collects the ads of a feed load. */
    private static OnFeedAdsLoadedCallback into(List<Object> ads) {
        // Errors are ignored, so a failed load leaves the list empty and feedAd's get(0) fails
        // with IndexOutOfBoundsException.
        return new OnFeedAdsLoadedCallback() {
            @Override
            public void onFeedAdsLoaded(List<Object> feedList) {
                ads.addAll(feedList);
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
    }

    /** One express feed ad, as the app loads it: CSJ's, or GDT's while CSJ has none. */
    private static Object feedAd(Context c) {
        List<Object> ads = new ArrayList<>();
        // Asks for one express ad with both platforms' slot ids; the idle delivers the callback.
        AdsController.getInstance(c).loadNativeExpressFeedAdsList(c, "945336289", "6041605441469037", 1, into(ads));
        shadowOf(Looper.getMainLooper()).idle();
        return ads.get(0);
    }

    @Test
    public void twoFeedLoadsAtOnceEachGetTheirOwnAds() {
        System.setProperty("csj.noFill", "true"); // both go on to GDT
        try {
            Context c = RuntimeEnvironment.getApplication();
            List<Object> first = new ArrayList<>(), second = new ArrayList<>();
            // Both loads start before any idle, so they are in flight together; sizes 1 and 2 show
            // that each callback got the count it asked for and not the other's.
            AdsController.getInstance(c).loadFeedAdsList(c, "945336289", "6041605441469037", 1, into(first));
            AdsController.getInstance(c).loadFeedAdsList(c, "945336289", "6041605441469037", 2, into(second));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1 2", first.size() + " " + second.size());
        } finally {
            System.clearProperty("csj.noFill");
        }
    }

    @Test
    public void aFeedAdShownAgainInAnotherRowMovesThere() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (boolean csjHasNone : new boolean[]{false, true}) { // a CSJ ad, then a GDT one
            System.setProperty("csj.noFill", String.valueOf(csjHasNone));
            try {
                NewsListAdapter feed = new NewsListAdapter(new ArrayList<>(List.of(feedAd(host))), host);
                ViewGroup[] rows = new ViewGroup[2];
                for (int i = 0; i < 2; i++) { // the first row, scrolled off, still holds it when another row shows it
                    // Each pass builds a fresh row in its own parent and binds the same position,
                    // like a list showing the item twice.
                    RecyclerView.ViewHolder row = feed.onCreateViewHolder(new FrameLayout(host), feed.getItemViewType(0));
                    feed.onBindViewHolder(row, 0);
                    rows[i] = (ViewGroup) row.itemView;
                }
                shadowOf(Looper.getMainLooper()).idle();
                // A view has one parent, so binding the ad into the second row must take it out of
                // the first: 0 children there, 1 in the new one.
                assertEquals("0 1", rows[0].getChildCount() + " " + rows[1].getChildCount());
            } finally {
                System.clearProperty("csj.noFill");
            }
        }
    }

    private static NewsInfo news(String id) {
        NewsInfo n = new NewsInfo();
        n.setId(id);
        n.setTitle("新闻" + id);
        n.setAuthor("日报");
        return n;
    }

    @Test
    public void aNewsRowBelowADislikedAdOpensItsOwnArticle() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TTNativeExpressAd ad = (TTNativeExpressAd) feedAd(host);
        // The ad sits at position 1, between news 1 and news 2.
        NewsListAdapter feed = new NewsListAdapter(new ArrayList<>(List.of(news("1"), ad, news("2"), news("3"))), host);
        List<String> opened = new ArrayList<>();
        // Records each click as id@position.
        feed.setOnItemClickedListener((item, pos) -> opened.add(item.getId() + "@" + pos));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(feed);
        host.setContentView(list);
        // Measuring and laying out makes the RecyclerView create and bind its rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ad.getExpressAdView()).getChildAt(1).performClick(); // the ad's close mark
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dislike_custom)).performItemClick(null, 0, 0);
        // After the dislike the ad is gone, so a fresh layout puts news 2 at position 1, and its
        // click must open news 2 rather than the removed ad or a stale item.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("[2@1]", opened.toString());
    }

    @Test
    public void showAdvPutsAnAdIntoThePagesAdBarForItsTime() {
        WXTaskIndexActivity page = adPage();
        js(bridge((WebView) page.findViewById(R.id.wv)), "showAdv", "read", 1000, 5000); // as the page calls it, with numbers
        // Idling 1100 ms passes the first number, 1000, after which the bar is expected to show
        // one ad view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View bar = page.findViewById(R.id.frameLayout_adv_wrap);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.frameLayout_adv)).getChildCount());
        // 5000 ms more, 6100 in total, and the bar is expected to be hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void wnAdsFillsTheLoadedPageAndKeepsAdLinksInIt() {
        WebView wv = adPage().findViewById(R.id.wv);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calling onPageFinished by hand runs the script injection the page gets once it has
        // loaded.
        client.onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("66advertisement"));
        // True means the client took the link itself, and the last loaded URL shows it opened in
        // this same web view.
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
            // With the main platform having no fill, the one view in the container is the backup
            // platform's express ad view.
            assertEquals(1, box.getChildCount());
            assertEquals("com.qq.e.ads.nativ.NativeExpressADView", box.getChildAt(0).getClass().getName());
        } finally {
            System.clearProperty("csj.noFill");
        }
    }
}
