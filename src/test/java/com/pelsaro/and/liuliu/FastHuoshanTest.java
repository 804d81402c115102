/*
 * Drives the KS and HS task screens under Robolectric against the StubServer, from the tasks tab
 * through halls, task pages, audits, histories and person-link pages. Each test logs a fresh
 * mobile number in, starts a screen, and calls its page bridge with js() the way the page script
 * would. follow() and started() then walk the intents each screen fires, and page() and upload()
 * answer the page's own API calls. Tests check both the app's screens and what the StubServer's
 * tables and Tasks record. The static calls counter keeps page() callback names unique across
 * every test in a run.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.fast.FastAudit;
import com.pelsaro.and.liuliu.activity.fast.FastAuditActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryDetail;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryDetailActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryList;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndex;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonChangeActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonChangeListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonShowActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.fast.FastStart;
import com.pelsaro.and.liuliu.activity.fast.FastStartActivity;
import com.pelsaro.and.liuliu.activity.fast.FastSubmit;
import com.pelsaro.and.liuliu.activity.fast.FastSubmitActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanAttTeach;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanAudit;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanAuditTeach;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryDetail;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryDetailActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryList;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonChangeActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonChangeListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonShowActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanStart;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanSubmit;
import com.pelsaro.and.liuliu.fragment.TaskFragment;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Tasks;

/** The KS (activity/fast) and HS (activity/huoshan) task jobs: halls, task screens, audits, histories and person links. */
public class FastHuoshanTest extends StandInTestBase {

    /**
     * Package names passed to install() in the tests; one is checked against the component of the
     * intent HS's start screen fires.
     */
    private static final String KS = "com.smile.gifmaker", HS = "com.ss.android.ugc.live";
    /**
     * Grows across the whole run, so each page() call waits for its own callback name and never
     * matches an earlier reply still held as the last evaluated script.
     */
    private static int calls;

    @Before
    public void galleryAllowed() {
        // Granted before every test because the upload and pick paths open the gallery, which the
        // screens may check this permission for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A server user logged in as the app is after its start screen; returns the user's uid. */
    private static String loggedIn(String mobile) {
        // A bare Activity is enough here because it is only a Context for logging in and checking
        // the login state.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> u = logIn(a, mobile);
        LoginInfo.isLogin(a);
        // The StubServer's user map holds the uid, which the tests use to key channel state,
        // submissions and held tasks.
        return (String) u.get("uid");
    }

    /**
     * setup() runs create, start and resume, so the screen has loaded its page and bridges before
     * the test touches it.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent it) {
        return Robolectric.buildActivity(cls, it).setup();
    }

    private static String cls(Intent it) {
        return it.getComponent() == null ? it.getAction() + " " + it.getData() : it.getComponent().getClassName();
    }

    /** Starts the screen that a starts next, which must be of class cls. */
    private static <T extends Activity> ActivityController<T> follow(Activity a, Class<T> cls) {
        // Takes the intent the screen fired last and builds the next screen from that same intent,
        // so its extras (task JSON, tid, url, id) reach the new screen unchanged.
        Intent it = started(a);
        assertEquals(cls.getName(), cls(it));
        return start(cls, it);
    }

    /** The WebView of a screen whose page the app gives a bridge of this name. */
    private static WebView web(Activity a, String name) {
        return find(a.findViewById(android.R.id.content), name);
    }

    private static WebView find(View v, String name) {
        // Depth-first over the view tree, returning the first WebView that has a JavaScript
        // interface of that name, or null when none has one.
        if (v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface(name) != null) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i), name);
            if (w != null) return w;
        }
        return null;
    }

    /** Calls a method of the screen's register_js bridge, as the page's script does. */
    private static Object js(Activity a, String method, Object... args) {
        return js(bridge(web(a, "register_js")), method, args);
    }

    /** The page asks the app for an API reply through register_js.httpGet; returns the reply that the app evaluates back into it. */
    private static JSONObject page(Activity a, String api, String params) throws Exception {
        WebView wv = web(a, "register_js");
        // A fresh callback name such as "done3" is handed to the bridge, which evaluates
        // "(done3)(reply)" once the StubServer answers.
        String f = "done" + (++calls);
        js(bridge(wv), "httpGet", api, params, f);
        // The reply arrives on another thread, so the test polls the last evaluated script rather
        // than reading it straight away.
        waitFor(api, () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("(" + f + ")("));
        String s = shadowOf(wv).getLastEvaluatedJavascript();
        // Cuts the "(name)(" prefix and the closing ")": for "done3" the prefix is 5 + 3 = 8
        // characters, leaving just the JSON reply.
        return new JSONObject(s.substring(f.length() + 3, s.length() - 1));
    }

    /** The first task of a channel that the page gets from the server. */
    private static JSONObject task(Activity hall, String ch) throws Exception {
        // Asks the hall's page for a channel's task list, e.g. ch "kuaishou" gives
        // "/v4/kuaishou/get_kuaishou_task", and returns the first entry; a second call in one test
        // returns whatever the StubServer offers next.
        return page(hall, "/v4/" + ch + "/get_" + ch + "_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0);
    }

    /** The user picks a screenshot in the gallery that the screen opened; returns the picked file. */
    private static File pick(Activity a) throws Exception {
        // A real 40 by 30 PNG on disk, so the app can decode and upload it and the test can later
        // check that it still exists.
        File png = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent it = started(a);
        assertEquals(Intent.ACTION_PICK, it.getAction());
        // Feeds the gallery result back to the screen as if the user had picked that file, which
        // resumes the app's upload path.
        shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    /** The page's uploadImg: the picked screenshot is uploaded and handed to the page's showImg; returns the uploaded path. */
    private static String upload(Activity a) throws Exception {
        WebView wv = web(a, "register_js");
        js(bridge(wv), "uploadImg", "img1");
        pick(a);
        // Polls until the page's showImg is called for slot img1 with an image URL on the files
        // host.
        waitFor("showImg", () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("showImg('img1', 'https://img2.app.example/files/"));
        // Keeps the quoted path that ends the showImg call, starting at /files/; the path is then
        // sent back as the page's imgs parameter.
        String path = shadowOf(wv).getLastEvaluatedJavascript().replaceAll(".*, '(/files/[^']+)'\\)$", "$1");
        // The upload must have reached the StubServer's files table under that path.
        assertNotNull(path, StubServer.table("files").get(path));
        return path;
    }

    /** With the delete-photo setting on, an upload that the server answers blank leaves the picked photo, to be uploaded again. */
    private static void failedUploadKeepsThePhoto(Activity a) throws Exception {
        // Turns on the setting that deletes the picked photo after upload, so the test shows the
        // failed upload leaves the file in place.
        SPUtil.setIsDeletePhoto(a, 1);
        // While the "vote" key is present, the StubServer answers uploads blank, and the app shows
        // the upload-failed toast.
        StubServer.table("failed_uploads").put("vote", 1);
        js(a, "uploadImg", "img1");
        File shot = pick(a);
        waitFor("upload failed", () -> "图片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        // Removed again so that later uploads in the same test succeed.
        StubServer.table("failed_uploads").remove("vote");
        assertTrue(shot.exists());
    }

    /** The native KS index has read the user's KS state and today's totals. */
    private static void totals(FastIndex index) {
        // The subscribe block turns visible only after the index has loaded the user's KS state
        // and totals, so tests wait on it before clicking or reading counts.
        waitFor("totals", () -> index.findViewById(R.id.to_subscribe_wrap).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile page at url as the stand-in serves it. */
    private static String fetch(String url) throws Exception {
        // Opens a real connection to the StubServer URL and reads the whole body as UTF-8, the
        // HTML the app would see for that profile.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The hidden WebView has loaded the page and read it: the page's html goes to the app's callback for its script. */
    private static void loaded(WebView hidden, String url) throws Exception {
        assertEquals(url, shadowOf(hidden).getLastLoadedUrl());
        // Shadow WebViews load nothing, so the test fires onPageFinished itself to start the app's
        // page-reading script.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, url);
        // The app answers onPageFinished by evaluating a script with a result callback; the test
        // waits for that callback to exist.
        waitFor("page read", () -> shadowOf(hidden).getLastEvaluatedJavascriptCallback() != null);
        // evaluateJavascript hands back a JSON-quoted string, so the fetched HTML is quoted the
        // same way before it reaches the app's callback.
        shadowOf(hidden).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(fetch(url)));
    }

    // Opening KS and HS tasks from the tasks tab
    @Test
    public void tasksTabOpensKsOnlyWhenInstalledAndHsAlways() {
        loggedIn("13811110101");
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        // The "fast" bridge is called before KS is installed, so the tab sends the user to the
        // install screen first.
        js(main, "fast");
        FastInstallActivity install = follow(main, FastInstallActivity.class).get();
        js(install, "toCheck");
        waitFor("not installed", () -> dialog("未检测到KS，请确认已安装") != null);
        // Once KS is installed, the install screen's check opens the KS hall and closes itself.
        install(KS);
        js(install, "toCheck");
        assertEquals(FastIndexActivity.class.getName(), cls(started(install)));
        assertTrue(install.isFinishing());
        Object[][] bridges = {{"fast", FastIndexActivity.class}, {"toKS", FastIndexActivity.class}, {"huoshan", HuoshanIndex.class}, {"toHS", HuoshanIndex.class}};
        // With KS installed, each tab bridge opens its hall directly, and every one of them asks
        // for the advert through the openAdvert extra.
        for (Object[] b : bridges) {
            js(main, (String) b[0]);
            Intent it = started(main);
            assertEquals((String) b[0], ((Class<?>) b[1]).getName(), cls(it));
            assertTrue(it.getBooleanExtra("openAdvert", false));
        }
    }

    // The KS H5 hall
    @Test
    public void ksHallOpensTheScreensItsPageAsksFor() throws Exception {
        loggedIn("13811110201");
        FastIndexActivity hall = start(FastIndexActivity.class, new Intent().putExtra("openAdvert", true)).get();
        // The task JSON the page passes to startTask is handed on, unparsed, as the start screen's
        // "task" extra.
        js(hall, "startTask", "{\"tid\":\"40001\",\"attention\":\"1\"}");
        Intent it = started(hall);
        assertEquals(FastStartActivity.class.getName(), cls(it));
        assertEquals("40001", new JSONObject(it.getStringExtra("task")).getString("tid"));
        Object[][] bridges = {{"toAudit", FastAuditActivity.class}, {"toHistory", FastHistoryList.class}, {"toHistory1", FastHistoryListActivity.class},
                {"toPerson", FastPersonSubmitActivity.class}, {"toShowPerson", FastPersonShowActivity.class}};
        // Each bridge opens its screen with no arguments; the bridge name goes into the assert
        // message so a failing entry can be told apart.
        for (Object[] b : bridges) {
            js(hall, (String) b[0]);
            assertEquals((String) b[0], ((Class<?>) b[1]).getName(), cls(started(hall)));
        }
        js(hall, "toCancelTeach", "https://h5.app.example/topspeed/html/fast/cancel_teach.html");
        it = started(hall);
        assertEquals(WebViewActivity.class.getName(), cls(it));
        assertEquals("https://h5.app.example/topspeed/html/fast/cancel_teach.html", it.getStringExtra("url"));
        WebView wv = web(hall, "register_js"); // a link in the ad opens in the browser, not under the bridge
        // Returning true means the WebView does not load the link itself; the app sends it to the
        // browser as a VIEW intent.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://www.example.com/ad"));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/ad", cls(started(hall)));
    }

    // Doing a KS task from the hall
    @Test
    public void ksTaskFromTheHallIsSnapshotDoneUploadedAndFinished() throws Exception {
        String uid = loggedIn("13811110301");
        // The tests set check status 2 before a user takes KS tasks, while the audit submission
        // sets it to 1.
        Tasks.channel(uid, "kuaishou").put("ks_check_status", 2);
        FastIndexActivity hall = start(FastIndexActivity.class, new Intent()).get();
        JSONObject task = task(hall, "kuaishou");
        js(hall, "startTask", task.toString());
        ActivityController<FastStartActivity> startC = follow(hall, FastStartActivity.class);
        FastStartActivity start = startC.get();
        // The start screen's page is served from the reader host, not the app host the submit page
        // uses.
        assertTrue(shadowOf(web(start, "register_js")).getLastLoadedUrl().startsWith("https://h5.reader.example/"));
        String profile = "http://h5.app.example/stub/kuaishou/profile?u=" + uid;
        // The start screen reads the follow target's profile before the task, and the task data
        // stored in SPUtil carries the same tid.
        loaded(start.findViewById(R.id.webview), profile); // the follow task's profile before
        assertEquals(task.getString("tid"), SPUtil.getThirdAppDataFast(start).getString("tid"));

        js(start, "toFast");
        // toFast opens the task's own URL in KS as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " " + task.getString("url"), cls(started(start)));
        // Pausing and resuming stands for coming back from KS, which makes the start screen open
        // the submit screen.
        startC.pause().resume(); // back from KS
        FastSubmitActivity submit = follow(start, FastSubmitActivity.class).get();
        WebView hidden = submit.findViewById(R.id.webview);
        // The submit screen reloads the same profile in its hidden WebView to compare it against
        // the earlier snapshot.
        assertEquals(profile, shadowOf(hidden).getLastLoadedUrl());
        js(shadowOf(hidden).getJavascriptInterface("local_obj"), "showSource", fetch(profile)); // the profile after
        // SPUtil's stored value turns to "1" once the two profile snapshots have been compared.
        waitFor("profile compared", () -> "1".equals(SPUtil.getThirdAppHtmlFast(submit)));
        assertTrue(shadowOf(web(submit, "register_js")).getLastLoadedUrl().startsWith("https://h5.app.example/"));

        // Run before the real upload, so the failure path is seen on the same page and the photo
        // left behind is uploaded next.
        failedUploadKeepsThePhoto(submit);
        String img = upload(submit);
        JSONObject refused = page(submit, "/v4/kuaishou/finish_kuaishou_task", "tid=" + task.getString("tid") + "&imgs=");
        // An empty imgs list is refused by the StubServer with a message asking for a screenshot
        // before submitting.
        assertEquals("请上传截图后再提交", refused.getString("msg"));
        assertEquals(100000, page(submit, "/v4/kuaishou/finish_kuaishou_task", "tid=" + task.getString("tid") + "&imgs=" + img).getInt("code"));
        Map<String, Object> done = Tasks.submissions(uid, "kuaishou").get(0);
        // The StubServer records the submission with status 0 and the image list expanded to full
        // URLs on the image host.
        assertEquals(task.getString("tid") + " 0 [https://img2.app.example" + img + "]", done.get("tid") + " " + done.get("status") + " " + done.get("imgs"));
        js(submit, "toIndex");
        assertEquals(FastIndexActivity.class.getName(), cls(started(submit)));
    }

    @Test
    public void ksTaskDroppedFromItsPageGoesBackToTheHall() throws Exception {
        String uid = loggedIn("13811110302");
        Tasks.channel(uid, "kuaishou").put("ks_check_status", 2);
        FastIndexActivity hall = start(FastIndexActivity.class, new Intent()).get();
        js(hall, "startTask", task(hall, "kuaishou").toString());
        FastStartActivity start = follow(hall, FastStartActivity.class).get();
        // dropTask asks for confirmation; confirming returns to the hall and releases the task the
        // StubServer held for the user.
        js(start, "dropTask");
        yes("确定放弃？").performClick();
        assertEquals(FastIndexActivity.class.getName(), cls(started(start)));
        assertFalse(StubServer.table("held").containsKey(uid + "/kuaishou/task"));
    }

    // KS audit page, history page, person links
    @Test
    public void ksAuditPageUploadsTheProfileScreenshotForReview() throws Exception {
        String uid = loggedIn("13811110401");
        FastAuditActivity audit = start(FastAuditActivity.class, new Intent()).get();
        String img = upload(audit);
        // Sending the uploaded path for review sets the user's KS check status to 1 and stores the
        // image in img_check.
        assertEquals(100000, page(audit, "/v4/user/update_kuaishou", "imgs=" + img).getInt("code"));
        assertEquals(1, Tasks.channel(uid, "kuaishou").get("ks_check_status"));
        assertEquals(List.of(img), Tasks.channel(uid, "kuaishou").get("img_check"));
    }

    @Test
    public void ksHistoryPageOpensTheDetailOfASubmission() throws Exception {
        String uid = loggedIn("13811110402");
        Tasks.channel(uid, "kuaishou").put("ks_check_status", 2);
        FastIndexActivity hall = start(FastIndexActivity.class, new Intent()).get();
        String tid = task(hall, "kuaishou").getString("tid");
        // The task is finished straight from the hall's page, so the history list has a submission
        // to show.
        page(hall, "/v4/kuaishou/finish_kuaishou_task", "tid=" + tid + "&imgs=/files/vote/shot.png");
        FastHistoryListActivity list = start(FastHistoryListActivity.class, new Intent()).get();
        js(list, "toDetail", tid);
        FastHistoryDetailActivity detail = follow(list, FastHistoryDetailActivity.class).get();
        // The detail screen takes the tid from its intent and gives it back to its page through
        // getTid.
        assertEquals(tid, js(detail, "getTid"));
        JSONObject data = page(detail, "/v4/kuaishou/get_detail_check", "tid=" + tid).getJSONObject("data");
        // The detail reply turns the stored relative path into a full URL on the image host.
        assertEquals("https://img2.app.example/files/vote/shot.png", data.getJSONArray("imgs").getString(0));
    }

    @Test
    public void ksPersonLinkIsReadFromTheProfileOrRefusedAtASecurityCheck() throws Exception {
        String uid = loggedIn("13811110403");
        FastPersonShowActivity show = start(FastPersonShowActivity.class, new Intent()).get();
        js(show, "toAdd");
        FastPersonSubmitActivity person = follow(show, FastPersonSubmitActivity.class).get();
        assertTrue(shadowOf(web(person, "register_js")).getLastLoadedUrl().startsWith("https://h5.reader.example/"));
        // Text with no link in it gets an error dialog, and no profile check starts.
        js(person, "getHtmlLink", "我的KS主页", "", "关注"); // no link in the text
        yes("请输入正确的个人中心链接！").performClick();
        assertFalse(verifying());
        String profile = "http://h5.app.example/stub/kuaishou/profile?u=" + uid;
        // getLink pulls the URL out of text shared from the app, dropping the words around it.
        assertEquals(profile, js(person, "getLink", "我的KS主页 " + profile + " 复制打开"));
        js(person, "getHtmlLink", "主页 " + profile, "", "关注");
        WebView hidden = person.findViewById(R.id.webview);
        waitFor("profile opened", () -> profile.equals(shadowOf(hidden).getLastLoadedUrl()));
        loaded(hidden, profile);
        // After reading the profile, the app hands the page a saveLink call whose arguments carry
        // the user's KS id.
        waitFor("saveLink", () -> String.valueOf(shadowOf(web(person, "register_js")).getLastEvaluatedJavascript()).startsWith("(saveLink)("));
        assertTrue(shadowOf(web(person, "register_js")).getLastEvaluatedJavascript().contains("kuaishou_" + uid));

        // This captcha entry makes the StubServer answer the profile as a security check, which
        // the app refuses with a dialog asking for a fresh link.
        StubServer.table("captcha").put("kuaishou/" + uid, 1);
        js(person, "getHtmlLink", profile, "", "关注");
        waitFor("refused", () -> dialog("请重新复制个人中心链接再来填写") != null);

        js(show, "toChange");
        FastPersonChangeListActivity changes = follow(show, FastPersonChangeListActivity.class).get();
        // The id and duid from the change list reach the change screen, which gives them back to
        // its page through getId and getDuid.
        js(changes, "toChange", "7", "ks_duid");
        FastPersonChangeActivity change = follow(changes, FastPersonChangeActivity.class).get();
        assertEquals("7 ks_duid", js(change, "getId") + " " + js(change, "getDuid"));
        assertTrue(shadowOf(web(change, "register_js")).getLastLoadedUrl().startsWith("https://h5.reader.example/"));
        js(change, "getHtmlLink", "我的KS主页", "7", "关注");
        yes("请输入正确的个人中心链接！").performClick();
        assertFalse(verifying());
    }

    // The native KS flow
    @Test
    public void nativeKsIndexShowsItsGatesAndSendsAnUnauditedUserToTheAudit() throws Exception {
        String uid = loggedIn("13811110501");
        ActivityController<FastIndex> c = start(FastIndex.class, new Intent());
        FastIndex index = c.get();
        // The notice and WeChat contact text come from the StubServer, so the test waits for both
        // to be filled in.
        waitFor("notice", () -> "KS任务审核通过后24小时内到账".equals(text(index, R.id.notice)));
        waitFor("WeChat contact", () -> "微信咨询：kefu_ks_01".equals(text(index, R.id.kefu_wx)));
        yes("您还没有安装“KS”，请先安装！").performClick();
        // While KS is missing, the index shows an install dialog whose yes button opens the KS
        // site in the browser.
        assertEquals(Intent.ACTION_VIEW + " http://m.kuaishou.com/", cls(started(index)));

        install(KS);
        // Resuming makes the index check for KS again and load the user's totals.
        c.pause().resume();
        totals(index);
        index.findViewById(R.id.btn).performClick();
        // An unaudited user's button shows the Cfg.ks("009") dialog, whose yes opens the native
        // audit screen.
        yes(Cfg.ks("009")).performClick();
        FastAudit audit = follow(index, FastAudit.class).get();
        audit.findViewById(R.id.btn1).performClick();
        pick(audit);
        // The pick button's label changes once the screenshot is shown, so the test waits for that
        // before submitting.
        waitFor("screenshot shown", () -> "重新上传".equals(text(audit, R.id.btn1)));
        audit.findViewById(R.id.d_start_btn1).performClick();
        waitFor("sent for review", audit::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Tasks.channel(uid, "kuaishou").get("ks_check_status"));

        // Audited, with the 24-hour limit flag on: the button first shows the limit intro text,
        // then opens the task start screen.
        Tasks.channel(uid, "kuaishou").putAll(Map.of("ks_check_status", 2, "ks_24h_up_limit", 1, "ks_24h_up_limit_intro", "24小时内最多做10个"));
        FastIndex again = start(FastIndex.class, new Intent()).get(); // KS tasks opened again
        totals(again);
        again.findViewById(R.id.btn).performClick();
        yes("24小时内最多做10个").performClick();
        assertEquals(FastStart.class.getName(), cls(started(again)));

        // A disable time one hour ahead (Unix seconds) makes the index show the Cfg.ks("007") text
        // and hide the task button.
        Tasks.channel(uid, "kuaishou").put("disabled_limit_time", System.currentTimeMillis() / 1000 + 3600);
        FastIndex limited = start(FastIndex.class, new Intent()).get();
        waitFor("limited", () -> text(limited, R.id.notask).startsWith(Cfg.ks("007")));
        assertEquals(View.GONE, limited.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void nativeKsTaskIsDoneWithAScreenshotAndListedInHistory() throws Exception {
        String uid = loggedIn("13811110502");
        Tasks.channel(uid, "kuaishou").put("ks_check_status", 2);
        install(KS);
        FastIndex index = start(FastIndex.class, new Intent()).get();
        totals(index);
        index.findViewById(R.id.btn).performClick();
        ActivityController<FastStart> startC = follow(index, FastStart.class);
        FastStart start = startC.get();
        // The tid is pulled out of the task JSON extra with a regex to match against the
        // submission and the history row.
        String tid = start.getIntent().getStringExtra("task").replaceAll(".*\"tid\":\"(\\d+)\".*", "$1");
        start.findViewById(R.id.btn).performClick();
        assertTrue(cls(started(start)).startsWith(Intent.ACTION_VIEW + " kwai://"));
        startC.pause().resume();
        FastSubmit submit = follow(start, FastSubmit.class).get();
        submit.findViewById(R.id.btn1).performClick();
        pick(submit);
        waitFor("screenshot shown", () -> "重新上传".equals(text(submit, R.id.btn1)));
        submit.findViewById(R.id.btn).performClick();
        // The native submit screen goes back to the H5 hall, not the native index, once the
        // StubServer has the submission.
        assertEquals(FastIndexActivity.class.getName(), cls(started(submit)));
        assertEquals(tid, Tasks.submissions(uid, "kuaishou").get(0).get("tid"));

        FastIndex after = start(FastIndex.class, new Intent()).get();
        totals(after);
        // The native index counts the submission in today's total.
        assertEquals("1", text(after, R.id.today_task_amount));
        after.findViewById(R.id.history).performClick();
        FastHistoryList history = follow(after, FastHistoryList.class).get();
        LinearLayout items = history.findViewById(R.id.items);
        // The list is read once it has two children; the second one holds the new submission, with
        // its tid in column 0 and its status text in column 3.
        waitFor("row", () -> items.getChildCount() == 2);
        LinearLayout row = (LinearLayout) items.getChildAt(1);
        assertEquals(tid + " 审核中", ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(3)).getText());
        tapOpensDetail(history, row, FastHistoryDetail.class, tid);
    }

    // The HS H5 hall
    @Test
    public void hsHallOpensTheScreensItsPageAsksFor() throws Exception {
        loggedIn("13811110601");
        HuoshanIndex hall = start(HuoshanIndex.class, new Intent().putExtra("openAdvert", true)).get();
        WebView wv = web(hall, "register_js");
        // The HS hall's page is served from the app host.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.app.example/"));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://www.example.com/ad")); // an ad's link
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/ad", cls(started(hall)));
        // HS was never installed in this test, so the hall shows the install dialog once it has
        // loaded.
        waitFor("HS missing", () -> dialog("您还没有安装“爆音HS版”，请先安装！") != null);
        Object[][] bridges = {{"toStart", HuoshanStart.class}, {"toSubmit", HuoshanSubmit.class}};
        for (Object[] b : bridges) {
            // Both bridges pass the task JSON on in the "task" extra.
            js(hall, (String) b[0], "{\"tid\":\"50001\",\"praise\":\"2\"}");
            Intent it = started(hall);
            assertEquals(((Class<?>) b[1]).getName(), cls(it));
            assertTrue(it.getStringExtra("task").contains("50001"));
        }
        bridges = new Object[][]{{"toHistory", HuoshanHistoryList.class}, {"toHistory1", HuoshanHistoryListActivity.class},
                {"toPerson", HuoshanPersonSubmitActivity.class}, {"toShowPerson", HuoshanPersonShowActivity.class}};
        for (Object[] b : bridges) {
            js(hall, (String) b[0]);
            assertEquals((String) b[0], ((Class<?>) b[1]).getName(), cls(started(hall)));
        }
        js(hall, "showDatainfo");
        // showDatainfo opens a dialog that has a yes button.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.yes));

        js(hall, "toAudit");
        HuoshanAudit audit = follow(hall, HuoshanAudit.class).get();
        // The audit screen first insists on its tutorial, and the dialog's yes opens the tutorial
        // screen.
        yes("请先阅读资质验证教程（需阅读10秒以上）").performClick();
        HuoshanAuditTeach teach = follow(audit, HuoshanAuditTeach.class).get();
        // Tapping before 10 seconds have passed gives the too-early dialog, and the tutorial stays
        // open.
        teach.findViewById(R.id.btn0).performClick();
        waitFor("too early", () -> dialog("阅读不足10秒。请认真阅读！") != null);
        // Moves the main looper's clock forward 10 seconds, which unlocks the tutorial's finish
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // read for 10 seconds
        teach.findViewById(R.id.btn).performClick();
        assertTrue(teach.isFinishing());
        upload(audit);
    }

    // Doing an HS task
    @Test
    public void hsTaskIsDoneSubmittedAndTheNextDroppedAfterTheFollowTutorial() throws Exception {
        String uid = loggedIn("13811110701");
        install(HS);
        HuoshanIndex hall = start(HuoshanIndex.class, new Intent()).get();
        JSONObject task = task(hall, "huoshan");
        js(hall, "toStart", task.toString());
        ActivityController<HuoshanStart> startC = follow(hall, HuoshanStart.class);
        js(startC.get(), "toSubmit");
        // On a non-follow task, toSubmit opens the task's URL as a VIEW intent; resuming
        // afterwards opens the submit screen.
        assertEquals(Intent.ACTION_VIEW + " " + task.getString("url"), cls(started(startC.get())));
        startC.pause().resume();
        HuoshanSubmit submit = follow(startC.get(), HuoshanSubmit.class).get();
        String img = upload(submit);
        assertEquals(100000, page(submit, "/v4/huoshan/finish_huoshan_task", "tid=" + task.getString("tid") + "&imgs=" + img).getInt("code"));
        assertEquals(task.getString("tid"), Tasks.submissions(uid, "huoshan").get(0).get("tid"));
        WebView hidden = submit.findViewById(R.id.webview);
        // The profile at the task's user link is read after submitting; SPUtil keeps only the part
        // between the site's marks, which holds the user's id.
        loaded(hidden, task.getString("user_douyin_link")); // the user's profile page, read between the site's marks
        assertTrue(SPUtil.getThirdAppHtmlDouyin(submit).contains("douyin_" + uid));
        // A page without those marks leaves the saved HTML as it was.
        shadowOf(hidden).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("<body>关注 0</body>")); // a page without the marks
        assertTrue(SPUtil.getThirdAppHtmlDouyin(submit).contains("douyin_" + uid));
        failedUploadKeepsThePhoto(submit);

        // The second task the StubServer hands out is a follow task, which needs the follow
        // tutorial before it can be done.
        JSONObject follow = task(hall, "huoshan"); // a follow task (attention 2)
        js(hall, "toStart", follow.toString());
        HuoshanStart start = follow(hall, HuoshanStart.class).get();
        yes("请先阅读“关注指引”，仔细阅读后，点按钮“我已完成阅读”").performClick();
        HuoshanAttTeach teach = follow(start, HuoshanAttTeach.class).get();
        teach.findViewById(R.id.btn).performClick();
        // Finishing the tutorial stores a read flag of 1, so the start screen stops asking for it.
        assertEquals(1, SPUtil.getIsReadAttTeachHS(teach));
        js(start, "toSubmit");
        // For a follow task, toSubmit opens HS by package and puts the task's dyid on the
        // clipboard for the user to paste.
        assertEquals(HS, started(start).getComponent().getPackageName());
        ClipboardManager cm = (ClipboardManager) start.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(follow.getString("dyid"), cm.getPrimaryClip().getItemAt(0).getText().toString());
        js(start, "dropTask");
        yes("确定放弃？").performClick();
        assertEquals(HuoshanIndex.class.getName(), cls(started(start)));
        // Confirming dropTask returns to the hall and releases the task the StubServer held for
        // the user.
        assertFalse(StubServer.table("held").containsKey(uid + "/huoshan/task"));
    }

    // HS histories and person links
    @Test
    public void hsHistoryListsOpenTheirDetails() throws Exception {
        String uid = loggedIn("13811110801");
        HuoshanIndex hall = start(HuoshanIndex.class, new Intent()).get();
        String tid = task(hall, "huoshan").getString("tid");
        page(hall, "/v4/huoshan/finish_huoshan_task", "tid=" + tid + "&imgs=/files/vote/hs.png");
        // The submission's status is set to 2 so the detail reply can be checked for it.
        Tasks.submissions(uid, "huoshan").get(0).put("status", 2);

        HuoshanHistoryList list = start(HuoshanHistoryList.class, new Intent()).get();
        js(list, "toDetail", tid);
        HuoshanHistoryDetail detail = follow(list, HuoshanHistoryDetail.class).get();
        assertEquals(tid, js(detail, "getTid"));
        // The plain history detail loads its page from a path that carries the uid.
        assertTrue(shadowOf(web(detail, "register_js")).getLastLoadedUrl().contains("/android/huoshan/task_history_detail?uid="));

        HuoshanHistoryListActivity list1 = start(HuoshanHistoryListActivity.class, new Intent()).get();
        js(list1, "toDetail", tid);
        HuoshanHistoryDetailActivity detail1 = follow(list1, HuoshanHistoryDetailActivity.class).get();
        assertEquals(tid, js(detail1, "getTid"));
        JSONObject data = page(detail1, "/v4/huoshan/get_detail_check", "tid=" + tid).getJSONObject("data");
        assertEquals(2, data.getJSONObject("task_info").getInt("status"));
        // The Activity-style detail also takes screenshots, with the same upload and failure
        // handling as the submit screens.
        upload(detail1);
        failedUploadKeepsThePhoto(detail1);
        js(detail1, "toDouyin", "snssdk1112://item/6001");
        assertEquals(Intent.ACTION_VIEW + " snssdk1112://item/6001", cls(started(detail1)));
    }

    @Test
    public void hsPersonLinkIsReadFromTheProfileOrRefused() throws Exception {
        String uid = loggedIn("13811110802");
        HuoshanPersonShowActivity show = start(HuoshanPersonShowActivity.class, new Intent()).get();
        js(show, "toAdd");
        HuoshanPersonSubmitActivity person = follow(show, HuoshanPersonSubmitActivity.class).get();
        String profile = "http://h5.app.example/stub/douyin/profile?u=" + uid;
        js(person, "getHtmlLink", "主页 " + profile, "", "关注");
        WebView hidden = person.findViewById(R.id.webview);
        waitFor("profile opened", () -> profile.equals(shadowOf(hidden).getLastLoadedUrl()));
        // The app's local_obj bridge gets the profile HTML, as the hidden page's script would send
        // it.
        js(shadowOf(hidden).getJavascriptInterface("local_obj"), "showSource", fetch(profile));
        WebView wv = web(person, "register_js");
        waitFor("saveLink", () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("(saveLink)("));
        // The saveLink argument is a JSON object whose "html" field is the profile page,
        // Base64-encoded.
        String saved = new JSONObject(shadowOf(wv).getLastEvaluatedJavascript().replaceAll("^\\(saveLink\\)\\((.*)\\)$", "$1")).getString("html");
        assertTrue(new String(Base64.decode(saved, Base64.DEFAULT), StandardCharsets.UTF_8).contains("douyin_" + uid));

        // A user_info URL is not accepted as a profile link and gets the error dialog.
        js(person, "getHtmlLink", "http://h5.app.example/stub/douyin/user_info?u=" + uid, "", "关注");
        waitFor("refused", () -> dialog("请输入正确的个人中心链接") != null);
        alert("请输入正确的个人中心链接").performClick();
        // Text with no link starts no check, and the error dialog stays shown.
        js(person, "getHtmlLink", "我的主页", "", "关注"); // no link in the text
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(verifying());
        assertNotNull(dialog("请输入正确的个人中心链接"));

        js(show, "toChange");
        HuoshanPersonChangeListActivity changes = follow(show, HuoshanPersonChangeListActivity.class).get();
        WebView list = web(changes, "register_js");
        int reloads = shadowOf(list).getReloadInvocations();
        // The bridge is called from another thread, as the WebView's own thread would call it;
        // join makes sure the call has returned before the check.
        Thread bridgeThread = new Thread(() -> js(changes, "reload"));
        bridgeThread.start();
        bridgeThread.join();
        // Right after the call, the reload count is unchanged, because the reload is posted to the
        // main thread and has not run yet.
        assertEquals(reloads, shadowOf(list).getReloadInvocations()); // not from the bridge's thread
        // Once the main looper runs, the list is reloaded exactly once.
        waitFor("list reloaded", () -> shadowOf(list).getReloadInvocations() == reloads + 1);
        js(changes, "toChange", "8", "hs_duid");
        HuoshanPersonChangeActivity change = follow(changes, HuoshanPersonChangeActivity.class).get();
        assertEquals("8 hs_duid", js(change, "getId") + " " + js(change, "getDuid"));
    }
}
