/*
 * Checks that ThirdAppDataUtil keeps a task's profile page before and after a follow task for
 * Douyin and Kuaishou, and that each end call runs its follow-up callback even when the page
 * yields no usable div block. Most tests build a task JSON with tid, attention and a profile link,
 * then call the start method and wait for SPUtil to hold the record. They then add a submission to
 * Tasks, after which the profile is expected to show one more follow. Finally they call the end
 * method and read back what SPUtil kept. The followUp flag is shared by all end calls in a test,
 * so it is reset before each new call. The last test serves a UTF-8 page split inside a multi-byte
 * character to check that HttpUtil.doGet returns it whole.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import stubserver.StubServer;
import stubserver.Tasks;

/** The snapshots (util/ThirdAppDataUtil) that the follow-task screens keep of the task's profile page before and after the task. */
public class ThirdAppDataTest extends AppTestBase {

    /**
     * A bare Activity that serves only as the Context for SPUtil and ThirdAppDataUtil.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array so the follow-up lambdas can set it; JUnit makes a new instance per
     * test, so it starts false in each test.
     */
    private final boolean[] followUp = {false};

    @Test
    public void douyinSnapshotsKeepTheProfileBeforeAndAfterTheFollow() throws Exception {
        JSONObject task = new JSONObject().put("tid", "7001").put("attention", "2").put("user_douyin_link", "http://h5.app.example/stub/douyin/profile?u=7001");
        ThirdAppDataUtil.douyinStart(screen, task);
        // The start record appears asynchronously, so the submission below must come after it;
        // otherwise the start snapshot could already show the follow.
        waitFor("start kept", () -> SPUtil.getThirdAppDataDouyin(screen) != null);
        Tasks.submissions("7001", "douyin2").add(Map.of("attention", 2)); // the user has done a follow task

        // The end call reports completion only through the callback, so the kept record is read
        // only after followUp turns true.
        ThirdAppDataUtil.douyinEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run", () -> followUp[0]);
        JSONObject kept = SPUtil.getThirdAppDataDouyin(screen);
        // For Douyin only the profile div is kept, and the two snapshots differ only in the follow
        // count: 0 before the submission, 1 after it.
        assertEquals("<div class=\"profile\"><span>douyin_7001</span> 关注 0 喜欢 0</div>", kept.getString("start"));
        assertEquals("<div class=\"profile\"><span>douyin_7001</span> 关注 1 喜欢 0</div>", kept.getString("end"));
    }

    @Test
    public void kuaishouSnapshotsKeepTheProfilePageBeforeAndAfterTheFollow() throws Exception {
        String link = "http://h5.app.example/stub/kuaishou/profile?u=7002";
        JSONObject task = new JSONObject().put("tid", "7002").put("attention", "2").put("user_fast_link", link);
        ThirdAppDataUtil.fastStart(screen, task);
        waitFor("start kept", () -> SPUtil.getThirdAppDataFast(screen) != null);
        Tasks.submissions("7002", "kuaishou").add(Map.of("attention", 2)); // the user has done a follow task
        SPUtil.setThirdAppFastHtml(screen, HttpUtil.doGet(link)); // as the submit screen's WebView hands over the loaded profile

        ThirdAppDataUtil.fastEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run", () -> followUp[0]);
        JSONObject kept = SPUtil.getThirdAppDataFast(screen);
        // The start snapshot was taken before the submission, so it equals today's page with its
        // follow count set back from 1 to 0; for Kuaishou the whole page is kept.
        assertEquals(HttpUtil.doGet(link).replace("关注 1", "关注 0"), kept.getString("start"));
        assertEquals(HttpUtil.doGet(link), kept.getString("end"));
        // After a normal end the Kuaishou html slot reads "1", compared with "-2" at the security
        // check in a later test.
        assertEquals("1", SPUtil.getThirdAppHtmlFast(screen));
    }

    @Test
    public void douyinEndsRunTheFollowUpWhenThePageHoldsNoDivBlock() throws Exception {
        String info = "http://h5.app.example/stub/douyin/user_info?u=7003"; // a JSON reply: no div block
        JSONObject task = new JSONObject().put("tid", "7003").put("attention", "2").put("user_douyin_link", info);
        // Seeds the start record directly, without douyinStart, and points it at a JSON reply so
        // the end call finds no div block.
        SPUtil.setThirdAppDataDouyin(screen, new JSONObject().put("tid", "7003").put("url", info));
        ThirdAppDataUtil.douyinEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run after the fetched page", () -> followUp[0]);

        // With user_douyin_link2 set and a record stamped with today's yyyyMMdd date, the end call
        // takes the per-day record's path.
        task.put("user_douyin_link2", info);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SPUtil.setThirdAppDataDouyin2(screen, new JSONObject().put("day", day).put("tid", "7003").put("url", info));
        followUp[0] = false;
        ThirdAppDataUtil.douyinEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run after the day's fetched page", () -> followUp[0]);

        // A fragment with the span between stray tag ends and still no div block, so this third
        // path must also reach the follow-up.
        SPUtil.setThirdAppHtmlDouyin(screen, "\"></i><span>douyin_7003</span> 关注 1 喜欢 0<i id=\""); // as the WebView hands it over
        followUp[0] = false;
        ThirdAppDataUtil.douyinEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run after the saved page", () -> followUp[0]);
    }

    @Test
    public void kuaishouEndsRunTheFollowUpAtASecurityCheckOrAPageWithNoDivBlock() throws Exception {
        String link = "http://h5.app.example/stub/kuaishou/profile?u=7004";
        JSONObject task = new JSONObject().put("tid", "7004").put("attention", "2").put("user_fast_link", link);
        ThirdAppDataUtil.fastStart(screen, task);
        waitFor("start kept", () -> SPUtil.getThirdAppDataFast(screen) != null);
        // Flagging kuaishou/7004 in the captcha table makes the next profile fetch give the site's
        // security check, which is saved as the handed-over html.
        StubServer.table("captcha").put("kuaishou/7004", 1);
        SPUtil.setThirdAppFastHtml(screen, HttpUtil.doGet(link)); // the site's security check
        ThirdAppDataUtil.fastEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run at the security check", () -> followUp[0]);
        // At a security check the end call leaves "-2" in the Kuaishou html slot.
        assertEquals("-2", SPUtil.getThirdAppHtmlFast(screen));

        String info = "http://h5.app.example/stub/douyin/user_info?u=7004"; // a JSON reply: no div block
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The Douyin user_info reply is reused here only because it holds no div block.
        SPUtil.setThirdAppDataFast2(screen, new JSONObject().put("day", day).put("tid", "7004").put("url", info));
        followUp[0] = false;
        // put returns the same task object, so user_fast_link2 stays set on it.
        ThirdAppDataUtil.fastEnd(screen, task.put("user_fast_link2", info), () -> followUp[0] = true);
        waitFor("follow-up run after the day's fetched page", () -> followUp[0]);
    }

    @Test
    public void aPageThatArrivesInPiecesKeepsItsChineseText() throws Exception {
        String page = "<html><head><title>快手</title></head></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        // All 19 characters before 快 are ASCII, one byte each, so indexOf gives 19 and cut is 20,
        // one byte into 快's three UTF-8 bytes.
        int cut = page.indexOf("快") + 1; // inside the first character's three bytes
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            // The full length is declared first, so the client keeps reading past the first chunk.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes, 0, cut);
            ex.getResponseBody().flush();
            LockSupport.parkNanos(300_000_000L); // the rest comes a little later
            ex.getResponseBody().write(bytes, cut, bytes.length - cut);
            ex.close();
        });
        site.start();
        try {
            // The expected text comes back only if the split 快 is decoded from all three bytes
            // together.
            assertEquals(page, HttpUtil.doGet("http://127.0.0.1:" + site.getAddress().getPort() + "/"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            site.stop(0);
        }
    }
}
