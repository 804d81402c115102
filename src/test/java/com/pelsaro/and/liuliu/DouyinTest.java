/*
 * Exercises the Douyin task screens under Robolectric against a stub server, calling the pages'
 * JavaScript bridge methods directly through js(bridge(webView), name, args) and reading back the
 * script the app evaluates into each WebView. Each test starts with user(), which installs the
 * Douyin package, logs in a fresh mobile and sets the channel record's audit to passed. Tests then
 * change fields of that record, such as check_status, douyin_is_secret, disabled_limit_time or the
 * follow model, to steer which branch a screen takes. Screens are chained by taking the next
 * started intent from one activity and building the target class with it, so each step checks the
 * class the app really launched. Gallery picks are answered with a generated PNG file, which the
 * screen then uploads.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.douyin.DouyinAttTeach2;
import com.pelsaro.and.liuliu.activity.douyin.DouyinAudit;
import com.pelsaro.and.liuliu.activity.douyin.DouyinAuditActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinCenterUpload;
import com.pelsaro.and.liuliu.activity.douyin.DouyinDuid;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryDetailActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryList;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryListActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndex;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonChangeActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonChangeListActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinSetActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinStart;
import com.pelsaro.and.liuliu.activity.douyin.DouyinStartActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinSubmit;
import com.pelsaro.and.liuliu.activity.douyin.DouyinSubmitActivity;
import com.pelsaro.and.liuliu.fragment.TaskFragment;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Tasks;

/** The Douyin tasks: the H5 hall and its screens (played through their register_js bridges), person links, and the native flow. */
public class DouyinTest extends StandInTestBase {

    /**
     * Package name used both to mark Douyin as installed and to check that launches go to it.
     */
    private static final String DOUYIN = "com.ss.android.ugc.aweme";

    // ---- helpers: the device, the user, the page ----

    /** A logged-in user (the app as after its start screen), Douyin installed, audit passed unless changed; the user's server record. */
    private static Map<String, Object> user(String mobile) {
        // Installed before login, so screens that check for the app find it present; the first
        // test removes it again to reach the install page.
        install(DOUYIN);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // logIn from the base class signs this mobile in and returns the server's record for it.
        Map<String, Object> u = logIn(a, mobile);
        LoginInfo.isLogin(a);
        // check_status 2 is the passed audit that most tests need; tests wanting another state
        // overwrite it after this call.
        channel(u).put("check_status", 2);
        return u;
    }

    private static Map<String, Object> channel(Map<String, Object> u) {
        // The channel record for this uid under the key douyin2, so values put here are what the
        // server's Douyin replies read.
        return Tasks.channel((String) u.get("uid"), "douyin2");
    }

    /** The next screen started (waiting for it), which must be of this class. */
    private static Intent started(Activity from, Class<?> cls) {
        // The class check gives a clear failure when the app started some other screen.
        Intent it = started(from);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent it) {
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** Waits until the native index has shown the server's totals (the subscribe row comes with them). */
    private static void loaded(DouyinIndex index) {
        // The subscribe row turns visible together with the totals, so its visibility marks the
        // load as done.
        waitFor("totals", () -> index.findViewById(R.id.to_subscribe_wrap).getVisibility() == View.VISIBLE);
    }

    /** Waits for script evaluated back in the page that starts with this text; returns it. */
    private static String evaluated(WebView wv, String start) {
        // String.valueOf covers the null returned while nothing has been evaluated yet.
        waitFor(start, () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith(start));
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    /** The page's httpGet: the server's reply that the callback got. */
    private static JSONObject httpGet(WebView wv, String api, String params) throws Exception {
        // A callback name made unique with nanoTime keeps this reply apart from earlier
        // evaluations in the same WebView.
        String cb = "cb" + System.nanoTime();
        js(bridge(wv), "httpGet", api, params, cb);
        // The app answers by evaluating "(cb)(json)", so waiting on that prefix finds this call's
        // reply and not an older one.
        String r = evaluated(wv, "(" + cb + ")(");
        // Cuts "(" + cb + ")(" (cb's length plus 3) from the front and the last ")". For cb
        // "cb42", "(cb42)({...})" gives "{...}".
        return new JSONObject(r.substring(cb.length() + 3, r.length() - 1));
    }

    /** Answers the gallery that the screen opened with a new picture, which the screen uploads; returns the picture's file. */
    private static File pick(Activity screen) throws Exception {
        // A real 40 by 30 image written by ImageIO, so the picked file can be read as a picture.
        File png = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Taking the request for result and then the plain started intent empties both lists, so
        // later started() calls see only what comes after the pick.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(pick, shadowOf(screen).getNextStartedActivity()); // the started list has it too
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the file's URI as the picked item with RESULT_OK, which is what sets off the
        // upload.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    /** With the delete-photo setting on, the page's upload that the server answers blank keeps the picture for another try. */
    private static void failedUploadKeepsThePicture(Activity screen, WebView wv) throws Exception {
        // Turns on deleting the picture after upload, so a file still present afterwards shows
        // that the failed upload did not delete it.
        SPUtil.setIsDeletePhoto(screen, 1);
        // The stub's failed_uploads entry for the vote kind makes that upload come back blank.
        StubServer.table("failed_uploads").put("vote", 1);
        js(bridge(wv), "uploadImg", "img1");
        File png = pick(screen);
        waitFor("upload failed", () -> "图片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        // Removed again so later uploads in the same test succeed; the file check comes after.
        StubServer.table("failed_uploads").remove("vote");
        assertTrue(png.exists());
    }

    /** The page's uploadImg(key): picks, uploads and waits for showImg; the upload's path, which the server holds. */
    private static String uploadThroughPage(Activity screen, WebView wv, String key, String uploadKind) throws Exception {
        // Granted up front, so the next request the screen makes is the gallery pick that pick()
        // checks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js(bridge(wv), "uploadImg", key);
        pick(screen);
        // Unescapes "\/" in the evaluated call before matching.
        String show = evaluated(wv, "showImg(").replace("\\/", "/");
        // The call must be showImg(key, full URL, path), where the full URL is the image host plus
        // a /files/kind/N.jpg path; groups 1 and 2 capture the two paths.
        Matcher m = Pattern.compile("showImg\\(['\"]" + key + "['\"], ['\"]https://img2\\.app\\.example(/files/" + uploadKind
                + "/\\d+\\.jpg)['\"], ['\"](/files/" + uploadKind + "/\\d+\\.jpg)['\"]\\)").matcher(show);
        assertTrue(show, m.matches());
        // The shown URL and the returned path name the same file.
        assertEquals(m.group(1), m.group(2));
        // The server's files table holds an entry under that path, so the upload really reached
        // it.
        assertNotNull(StubServer.<Object[]>table("files").get(m.group(2)));
        return m.group(2);
    }

    /** A native screen's upload button: picks, uploads, and the button offers a new upload once the picture is shown. */
    private static void uploadOnScreen(Activity screen, int button) throws Exception {
        // Granted first so the click goes to the gallery pick and not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(button).performClick();
        pick(screen);
        // The button's label turns to the re-upload text once the picture is shown, which marks
        // the upload as finished.
        waitFor("uploaded", () -> "重新上传".contentEquals(((TextView) screen.findViewById(button)).getText()));
    }

    /** The hall page takes the user's next task from the server (adding the follow mode 1, as the native index does) and starts it: the start screen's intent. */
    private static Intent taskFromHall(DouyinIndexActivity hall) throws Exception {
        WebView wv = hall.findViewById(R.id.wv);
        // The first entry of data.task_list is the task the server hands out next.
        JSONObject task = httpGet(wv, "/v4/douyin2/get_douyin_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0);
        // The follow model is set to 1 here, as the native index does, so both paths start the
        // task with the same data.
        task.put("wxzb_douyin_att_model", 1);
        js(bridge(wv), "startTask", task.toString());
        // The start screen's intent carries the task JSON in its "task" extra.
        return started(hall, DouyinStartActivity.class);
    }

    // ---- 1. opening Douyin tasks from the tasks tab ----

    @Test
    public void tasksTabOpensTheHallOnceWhenDouyinIsInstalledAndTheInstallPageOtherwise() throws Exception {
        // The user starts with Douyin installed; removing it next makes the first tries reach the
        // install page.
        user("13800010001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(DOUYIN);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // TaskFragment is hosted in a bare AppCompatActivity; commitNow attaches it at once, so
        // its WebView can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        Object tab = bridge(host.findViewById(R.id.wv));

        js(tab, "toDouyin");
        DouyinInstallActivity install = open(DouyinInstallActivity.class, started(host, DouyinInstallActivity.class));
        assertNull(shadowOf(host).getNextStartedActivity());
        // The douyin bridge method also leads to the install page while the app is missing.
        js(tab, "douyin");
        started(host, DouyinInstallActivity.class);
        Object page = bridge(install.findViewById(R.id.douyin_install_webview));
        // The install page's check fails while the package is absent and shows a prompt.
        js(page, "toCheck");
        yes("未检测到爆音，请确认已安装");

        // After installing, the same check starts the hall and finishes the install page.
        install(DOUYIN);
        js(page, "toCheck");
        started(install, DouyinIndexActivity.class);
        assertTrue(install.isFinishing());
        js(tab, "douyin");
        // Both tab entries now open the hall directly, with openAdvert set to true.
        assertTrue(started(host, DouyinIndexActivity.class).getBooleanExtra("openAdvert", false));
        js(tab, "toDouyin");
        assertTrue(started(host, DouyinIndexActivity.class).getBooleanExtra("openAdvert", false));
        // Nothing more is queued after the last call.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // ---- 2. the H5 task hall ----

    @Test
    public void hallStartsTheServersTaskAndOpensItsScreens() throws Exception {
        user("13800010002"); // a new user: no Douyin sign-in asked for
        DouyinIndexActivity hall = open(DouyinIndexActivity.class, new Intent());
        // The hall is a WebView page loaded from the H5 host.
        assertTrue(shadowOf((WebView) hall.findViewById(R.id.wv)).getLastLoadedUrl().startsWith("https://h5.app.example/"));
        Intent start = taskFromHall(hall);
        // tid 30001 is the first task the stub hands out.
        assertEquals("30001", new JSONObject(start.getStringExtra("task")).getString("tid"));

        Object page = bridge(hall.findViewById(R.id.wv));
        // Each bridge method is paired with the class it must start; the assertion message names
        // the method when one fails.
        String[][] links = {{"toAudit", DouyinAuditActivity.class.getName()}, {"toSecretSet", DouyinSetActivity.class.getName()},
                {"toHistory", DouyinHistoryListActivity.class.getName()}, {"toPerson", DouyinPersonSubmitActivity.class.getName()},
                {"toShowPerson", DouyinPersonShowActivity.class.getName()}};
        for (String[] l : links) {
            js(page, l[0]);
            // getNextStartedActivity takes each intent off the list, so each loop step reads the
            // one its own call started.
            assertEquals(l[0], l[1], shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- 3. doing a task in the H5 screens ----

    @Test
    public void h5TaskIsDoneSubmittedCountedAndTheNextOneDropped() throws Exception {
        Map<String, Object> u = user("13800010003");
        DouyinIndexActivity hall = open(DouyinIndexActivity.class, new Intent());
        // Kept as a controller so the test can pause and resume it to act out leaving for Douyin
        // and coming back.
        ActivityController<DouyinStartActivity> c = Robolectric.buildActivity(DouyinStartActivity.class, taskFromHall(hall)).setup();
        DouyinStartActivity start = c.get();
        Object page = bridge(start.findViewById(R.id.douyin_start_webview));
        // The start page's bridge reads the task from its intent: the tid here and the deep link
        // next.
        assertEquals("30001", js(page, "getTid"));
        assertEquals("snssdk1128://aweme/detail/7001", new JSONObject((String) js(page, "getTask")).getString("url"));
        // The screen stores Douyin counts before the task is done; the wait makes sure they exist
        // before Douyin is opened.
        waitFor("counts before the task", () -> SPUtil.getThirdAppDataDouyin(start) != null);

        js(page, "toDouyin");
        assertEquals("snssdk1128://aweme/detail/7001", shadowOf(start).getNextStartedActivity().getDataString());
        c.pause().resume(); // back from Douyin
        // Coming back to the start screen opens the submit page.
        DouyinSubmitActivity submit = open(DouyinSubmitActivity.class, started(start, DouyinSubmitActivity.class));
        WebView wv = submit.findViewById(R.id.douyin_submit_webview);
        // On load the submit page evaluates showResultState with 0 for this task.
        assertEquals("(showResultState)(0)", evaluated(wv, "(showResultState)"));

        String img = uploadThroughPage(submit, wv, "img1", "vote");
        failedUploadKeepsThePicture(submit, wv);
        // The finish request goes through the page's own httpGet with the uploaded path; 100000 is
        // the reply code this test expects.
        JSONObject reply = httpGet(wv, "/v4/douyin2/finish_douyin_task", "tid=30001&imgs=" + img);
        assertEquals(100000, reply.getInt("code"));
        List<Map<String, Object>> done = Tasks.submissions((String) u.get("uid"), "douyin2");
        // The server stores the image as a full URL on the image host, not the bare path.
        assertEquals(List.of("https://img2.app.example" + img), done.get(0).get("imgs"));
        // getDouyinDataRequest takes the callback name and answers it with a count.
        js(bridge(wv), "getDouyinDataRequest", "showCount");
        assertEquals("(showCount)(1)", evaluated(wv, "(showCount)")); // the task's like, counted by its new_url

        // the next task is a follow task: its account is copied and Douyin opened; the user drops it
        DouyinStartActivity follow = open(DouyinStartActivity.class, taskFromHall(hall));
        Object page2 = bridge(follow.findViewById(R.id.douyin_start_webview));
        js(page2, "toDouyin");
        ClipboardManager cm = (ClipboardManager) follow.getSystemService(Context.CLIPBOARD_SERVICE);
        // The follow task's account name is placed on the clipboard.
        assertEquals("dy_star_01", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Douyin is launched by its package for a follow task, not by a deep link.
        assertEquals(DOUYIN, shadowOf(follow).getNextStartedActivity().getComponent().getPackageName());
        js(page2, "dropTask");
        // The drop asks for confirmation, which is accepted by clicking what yes returns.
        yes("确定放弃？").performClick();
        started(follow, DouyinIndexActivity.class);
        // The server's held table no longer contains tid 30002, so the drop released the task.
        assertFalse(StubServer.<String>table("held").containsValue("30002"));
    }

    @Test
    public void followTaskWithoutItsModelKeyIsCountedByFollowsOnTheSubmitPage() throws Exception {
        user("13800010012");
        DouyinIndexActivity hall = open(DouyinIndexActivity.class, new Intent());
        WebView hallWv = hall.findViewById(R.id.wv);
        // The first task is fetched and finished here through the hall's page, so the next fetch
        // returns the follow task.
        httpGet(hallWv, "/v4/douyin2/get_douyin_task", "");
        httpGet(hallWv, "/v4/douyin2/finish_douyin_task", "tid=30001&imgs=/files/vote/like.jpg"); // a like done before
        JSONObject follow = httpGet(hallWv, "/v4/douyin2/get_douyin_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0);
        // The follow task from the server lacks the model key; this test starts it as sent, unlike
        // taskFromHall.
        assertFalse(follow.has("wxzb_douyin_att_model"));
        js(bridge(hallWv), "startTask", follow.toString());
        DouyinStartActivity start = open(DouyinStartActivity.class, started(hall, DouyinStartActivity.class));
        // Counts are stored before the follow is finished on the server.
        waitFor("counts before the task", () -> SPUtil.getThirdAppDataDouyin(start) != null);
        httpGet(hallWv, "/v4/douyin2/finish_douyin_task", "tid=30002&imgs=/files/vote/follow.jpg"); // the follow
        // toSubmitActivity goes straight to the submit page without opening Douyin.
        js(bridge(start.findViewById(R.id.douyin_start_webview)), "toSubmitActivity");
        DouyinSubmitActivity submit = open(DouyinSubmitActivity.class, started(start, DouyinSubmitActivity.class));
        WebView wv = submit.findViewById(R.id.douyin_submit_webview);
        // With the follow finished after the counts were stored, the submit page shows state 1,
        // where the like test showed 0.
        assertEquals("(showResultState)(1)", evaluated(wv, "(showResultState)"));

        SPUtil.setThirdAppDataDouyin(submit, null); // no counts stored
        // With no counts stored, getDouyinData gives an empty string.
        assertEquals("", js(bridge(wv), "getDouyinData"));
    }

    // ---- 4. qualification upload ----

    @Test
    public void auditPageUploadsTheProfileScreenshot() throws Exception {
        user("13800010004");
        DouyinAuditActivity audit = open(DouyinAuditActivity.class, new Intent());
        // The audit page's upload key is img and its files go under the profile kind.
        uploadThroughPage(audit, audit.findViewById(R.id.douyin_audit_webview), "img", "profile");
    }

    // ---- 5. history ----

    @Test
    public void historyOpensTheDetailWhoseScreenshotIsUploaded() throws Exception {
        user("13800010005");
        DouyinHistoryListActivity list = open(DouyinHistoryListActivity.class, new Intent());
        // toDetail passes the tid to the detail screen, whose bridge gives it back.
        js(bridge(list.findViewById(R.id.wv)), "toDetail", "30001");
        DouyinHistoryDetailActivity detail = open(DouyinHistoryDetailActivity.class, started(list, DouyinHistoryDetailActivity.class));
        WebView wv = detail.findViewById(R.id.wv);
        assertEquals("30001", js(bridge(wv), "getTid"));
        // The detail screen uploads under key img2 and the vote kind.
        uploadThroughPage(detail, wv, "img2", "vote");
        failedUploadKeepsThePicture(detail, wv);
    }

    // ---- 6. person links ----

    @Test
    public void personLinkIsTakenFromSharedTextCheckedAndItsPageHandedToThePage() throws Exception {
        Map<String, Object> u = user("13800010006");
        DouyinPersonShowActivity show = open(DouyinPersonShowActivity.class, new Intent());
        Object showPage = bridge(show.findViewById(R.id.douyin_person_show_webview));
        js(showPage, "toAdd");
        DouyinPersonSubmitActivity add = open(DouyinPersonSubmitActivity.class, started(show, DouyinPersonSubmitActivity.class));
        Object page = bridge(add.findViewById(R.id.wv));
        // The profile URL the stub serves for this user.
        String link = "http://h5.app.example/stub/douyin/profile?u=" + u.get("uid");
        String shared = "长按复制此条消息，打开爆音看看TA的主页 " + link + " 复制此链接";
        // getLink pulls the URL out of the words around it in the shared text.
        assertEquals(link, js(page, "getLink", shared));

        // A link with another path is refused with the invalid-link prompt.
        js(page, "getHtmlLink", "看看 http://h5.app.example/stub/douyin/user_info?u=1", "", "关注");
        yes("请输入正确的个人中心链接").performClick();

        // The valid link is loaded into the hidden WebView.
        js(page, "getHtmlLink", shared, "", "关注");
        WebView hidden = add.findViewById(R.id.webview);
        waitFor("profile page loaded", () -> link.equals(shadowOf(hidden).getLastLoadedUrl()));
        String html = HttpUtil.doGet(link); // what the loaded page's script hands back
        js(shadowOf(hidden).getJavascriptInterface("local_obj"), "showSource", html);
        // The page receives the result through a saveLink call.
        String saved = evaluated(add.findViewById(R.id.wv), "(saveLink)(");
        // substring(11, ...) drops "(saveLink)(", 11 characters, and the closing ")"; the html
        // field is Base64 of the profile div in UTF-8.
        String div = new String(Base64.decode(new JSONObject(saved.substring(11, saved.length() - 1)).getString("html"), Base64.DEFAULT), StandardCharsets.UTF_8);
        // The div must start with the profile class and contain the follow count with a value of
        // 0.
        assertTrue(div, div.startsWith("<div class=\"profile\">") && div.contains(" 关注 0 "));

        js(showPage, "toChange");
        DouyinPersonChangeListActivity changes = open(DouyinPersonChangeListActivity.class, started(show, DouyinPersonChangeListActivity.class));
        // The change list hands an id and a duid to the change screen, whose bridge gives both
        // back.
        js(bridge(changes.findViewById(R.id.wv)), "toChange", "7", "dy_duid_7");
        DouyinPersonChangeActivity change = open(DouyinPersonChangeActivity.class, started(changes, DouyinPersonChangeActivity.class));
        Object changePage = bridge(change.findViewById(R.id.douyin_person_change));
        assertEquals("7", js(changePage, "getId"));
        assertEquals("dy_duid_7", js(changePage, "getDuid"));
        js(changePage, "getHtmlLink", "我的爆音主页", "", "关注"); // no link in the text
        // Idling the main looper runs everything the call posted, so the checks below see its
        // result without a wait.
        shadowOf(Looper.getMainLooper()).idle();
        // verifying() from the base class is false, so the bad link did not lead on to a check.
        assertFalse(verifying());
        assertNotNull(dialog("请输入正确的个人中心链接"));
        WebView changesWv = changes.findViewById(R.id.wv);
        int listReloads = shadowOf(changesWv).getReloadInvocations();
        // The bridge call is made from another thread, as a page's script would make it.
        Thread bridgeThread = new Thread(() -> js(bridge(changesWv), "reload"));
        bridgeThread.start();
        bridgeThread.join();
        // After join the count is unchanged, and it rises by one only once the main thread runs
        // the reload.
        assertEquals(listReloads, shadowOf(changesWv).getReloadInvocations()); // not from the bridge's thread
        waitFor("list reloaded", () -> shadowOf(changesWv).getReloadInvocations() == listReloads + 1);
        WebView showWv = show.findViewById(R.id.douyin_person_show_webview);
        int reloads = shadowOf(showWv).getReloadInvocations();
        // The show page's reload is checked the same way, through its count.
        js(showPage, "reload");
        waitFor("reloaded", () -> shadowOf(showWv).getReloadInvocations() == reloads + 1);
    }

    // ---- 7. secret setting ----

    @Test
    public void secretSettingAsksTheServerAfterDouyinWasOpened() {
        Map<String, Object> u = user("13800010007");
        ActivityController<DouyinSetActivity> c = Robolectric.buildActivity(DouyinSetActivity.class).setup();
        DouyinSetActivity set = c.get();
        View check = set.findViewById(R.id.btn);
        // The check button stays hidden until the screen resumes after Douyin was opened.
        assertEquals(View.GONE, check.getVisibility()); // until the user comes back from Douyin
        set.findViewById(R.id.btn0).performClick();
        assertEquals(DOUYIN, shadowOf(set).getNextStartedActivity().getComponent().getPackageName());
        c.pause().resume();
        assertEquals(View.VISIBLE, check.getVisibility());

        // douyin_is_secret 3 makes the check report a private account with a prompt.
        channel(u).put("douyin_is_secret", 3);
        check.performClick();
        yes("检测到您的爆音账号仍是私密账号，请先关闭隐私设置").performClick();
        // With 0 the same click goes on to the hall.
        channel(u).put("douyin_is_secret", 0);
        check.performClick();
        started(set, DouyinIndexActivity.class);
    }

    // ---- 8. the native flow ----

    @Test
    public void nativeIndexShowsItsDataAndSendsAnUnauditedUserToTheAuditUpload() throws Exception {
        Map<String, Object> u = user("13800010008");
        // check_status 0 leaves the user unaudited, so starting a task leads to the audit upload.
        channel(u).put("check_status", 0);
        DouyinIndex index = open(DouyinIndex.class, new Intent());
        loaded(index);
        assertEquals("爆音任务每天10点、15点、20点各放一波", ((TextView) index.findViewById(R.id.notice)).getText().toString());
        // The contact line is filled from a separate request, so it is waited for on its own.
        waitFor("WeChat contact", () -> "微信咨询：kefu_douyin_01".equals(((TextView) index.findViewById(R.id.kefu_wx)).getText().toString())); // its own request
        assertEquals("0", ((TextView) index.findViewById(R.id.today_task_amount)).getText().toString());
        // Both exam entries show for a user who has not taken the exams.
        assertEquals(View.VISIBLE, index.findViewById(R.id.to_exam).getVisibility()); // exam not yet taken
        assertEquals(View.VISIBLE, index.findViewById(R.id.to_att_exam).getVisibility());

        // The start button shows the Cfg text 009, and accepting it opens the audit screen.
        index.findViewById(R.id.btn).performClick();
        yes(Cfg.dy("009")).performClick();
        DouyinAudit audit = open(DouyinAudit.class, started(index, DouyinAudit.class));
        // The audit screen opens with its own prompt, which is accepted before the upload.
        yes(Cfg.dy("013")).performClick();
        uploadOnScreen(audit, R.id.btn1);
        audit.findViewById(R.id.d_start_btn1).performClick();
        waitFor("sent", () -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The audit submit sets check_status to 1 and stores the uploaded profile path as a
        // one-element list.
        assertEquals(1, channel(u).get("check_status"));
        assertTrue(String.valueOf(channel(u).get("img_check")).matches("\\[/files/profile/\\d+\\.jpg]"));
        started(audit, DouyinIndexActivity.class);
    }

    @Test
    public void nativeTaskGoesFromTheIndexThroughStartAndSubmitIntoTheHistory() throws Exception {
        Map<String, Object> u = user("13800010009");
        // An entry for this uid in no_douyin_id makes the start request answer without a Douyin
        // ID.
        StubServer.table("no_douyin_id").put((String) u.get("uid"), 1);
        DouyinIndex index = open(DouyinIndex.class, new Intent());
        loaded(index);
        index.findViewById(R.id.btn).performClick(); // no Douyin ID yet: code 100015
        DouyinDuid duid = open(DouyinDuid.class, started(index, DouyinDuid.class));
        // The Duid screen shows the server's task content text.
        waitFor("duid task", () -> "我来打卡啦".contentEquals(((TextView) duid.findViewById(R.id.du_content)).getText()));

        // With the entry removed, the same button now leads to the native start screen.
        StubServer.table("no_douyin_id").remove(u.get("uid"));
        index.findViewById(R.id.btn).performClick();
        ActivityController<DouyinStart> c = Robolectric.buildActivity(DouyinStart.class, started(index, DouyinStart.class)).setup();
        DouyinStart start = c.get();
        start.findViewById(R.id.btn).performClick();
        // The start button launches the task's deep link.
        assertEquals("snssdk1128://aweme/detail/7001", shadowOf(start).getNextStartedActivity().getDataString());
        c.pause().resume();
        DouyinSubmit submit = open(DouyinSubmit.class, started(start, DouyinSubmit.class));
        uploadOnScreen(submit, R.id.btn1);
        submit.findViewById(R.id.btn).performClick();
        // Success is shown as an alert dialog message before the hall is started.
        waitFor("submitted", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提交成功！正在为您准备下一个...".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        started(submit, DouyinIndexActivity.class);
        // The server recorded the submission under tid 30001.
        assertEquals("30001", Tasks.submissions((String) u.get("uid"), "douyin2").get(0).get("tid"));

        DouyinHistoryList history = open(DouyinHistoryList.class, new Intent());
        LinearLayout items = history.findViewById(R.id.items);
        // Index 0 is skipped; the record row is child 1.
        waitFor("history row", () -> items.getChildCount() == 2);
        LinearLayout row = (LinearLayout) items.getChildAt(1);
        // Column 0 holds the tid and column 3 the status.
        assertEquals("30001", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("审核中", ((TextView) row.getChildAt(3)).getText().toString());
    }

    @Test
    public void nativeIndexGatesOnLimitsSecretAndTheCentreScreenshot() throws Exception {
        Map<String, Object> u = user("13800010010");
        // A limit time one hour ahead, in epoch seconds.
        channel(u).put("disabled_limit_time", System.currentTimeMillis() / 1000 + 3600);
        DouyinIndex limited = open(DouyinIndex.class, new Intent());
        TextView notask = limited.findViewById(R.id.notask);
        waitFor("limit shown", () -> notask.getVisibility() == View.VISIBLE);
        // The notask text starts with Cfg text 007, and the start button is hidden.
        assertTrue(notask.getText().toString().startsWith(Cfg.dy("007")));
        assertEquals(View.GONE, limited.findViewById(R.id.btn).getVisibility());

        channel(u).put("disabled_limit_time", 0);
        // With the limit cleared, a private account is the next gate, which leads to the secret
        // setting screen.
        channel(u).put("douyin_is_secret", 3);
        DouyinIndex index = open(DouyinIndex.class, new Intent());
        loaded(index);
        index.findViewById(R.id.btn).performClick();
        yes(Cfg.dy("014")).performClick();
        started(index, DouyinSetActivity.class);

        channel(u).put("douyin_is_secret", 0);
        channel(u).put("check_status", 1); // in review, without a centre screenshot
        DouyinIndex again = open(DouyinIndex.class, new Intent());
        loaded(again);
        again.findViewById(R.id.btn).performClick();
        // In review without a centre screenshot, the prompt with Cfg text 011 leads to the centre
        // upload.
        yes(Cfg.dy("011")).performClick();
        DouyinCenterUpload centre = open(DouyinCenterUpload.class, started(again, DouyinCenterUpload.class));
        uploadOnScreen(centre, R.id.btn1);
        centre.findViewById(R.id.d_start_btn1).performClick();
        // The centre upload finishes its screen on success, so the wait ends on isFinishing.
        waitFor("sent", centre::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The uploaded profile path is stored in img_check as a one-element list.
        assertTrue(String.valueOf(channel(u).get("img_check")).matches("\\[/files/profile/\\d+\\.jpg]"));
    }

    // ---- 9. the follow tutorial for mode 2 ----

    @Test
    public void modeTwoFollowTaskStartsAfterTheTutorial() throws Exception {
        Map<String, Object> u = user("13800010011");
        // Follow model 2 in the channel record selects the second tutorial.
        channel(u).put("wxzb_douyin_att_model", 2);
        DouyinIndex index = open(DouyinIndex.class, new Intent());
        loaded(index);
        index.findViewById(R.id.to_att_tech).performClick();
        // The tutorial intent carries model 2; the default of 1 would appear if the extra were
        // missing.
        assertEquals(2, started(index, DouyinAttTeach2.class).getIntExtra("model", 1));

        index.findViewById(R.id.to_att_exam).performClick(); // the follow exam: a follow task
        ActivityController<DouyinStart> c = Robolectric.buildActivity(DouyinStart.class, started(index, DouyinStart.class)).setup();
        DouyinStart start = c.get();
        // Starting before the tutorial was read asks the user to read it first.
        yes("请先阅读“关注任务教程”，阅读10秒后，点按钮“开始做任务”").performClick();
        Intent teach = started(start, DouyinAttTeach2.class);
        assertEquals(2, teach.getIntExtra("model", 1));
        DouyinAttTeach2 tutorial = open(DouyinAttTeach2.class, teach);
        assertTrue(shadowOf((WebView) tutorial.findViewById(R.id.wv)).getLastLoadedUrl().endsWith("/android/common/teach_douyin_att"));
        tutorial.findViewById(R.id.btn).performClick();
        // Its button finishes the tutorial screen.
        assertTrue(tutorial.isFinishing());

        // Resumed after the tutorial, the start button now shows the account-name dialog instead
        // of the prompt.
        c.pause().resume();
        start.findViewById(R.id.btn).performClick();
        Dialog duname = ShadowDialog.getLatestDialog();
        // The dialog shows the exam account's name; accepting it opens that profile's deep link.
        assertEquals("【考试号】", ((TextView) duname.findViewById(R.id.alert_duname)).getText().toString());
        duname.findViewById(R.id.yes).performClick();
        assertEquals("snssdk1128://user/profile/8101", shadowOf(start).getNextStartedActivity().getDataString());
        c.pause().resume();
        DouyinSubmit submit = open(DouyinSubmit.class, started(start, DouyinSubmit.class));
        uploadOnScreen(submit, R.id.btn2); // only the second slot, shown with the account's name
        submit.findViewById(R.id.btn).performClick();
        // The submissions list is polled until the submit lands, so it is read here before the
        // wait.
        List<Map<String, Object>> done = Tasks.submissions((String) u.get("uid"), "douyin2");
        waitFor("submitted", () -> !done.isEmpty());
        // One image, stored as a full URL under the vote kind.
        assertTrue(String.valueOf(done.get(0).get("imgs")).matches("\\[https://img2\\.app\\.example/files/vote/\\d+\\.jpg]"));
    }
}
