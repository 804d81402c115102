/*
 * Walks three task channels end to end under Robolectric, from the tasks tab to the server's
 * record of what the user sent. Each test first logs a server user in through user, seeds that
 * user's channel fields or submissions in Tasks, and installs any app the channel hands off to. It
 * then moves from screen to screen by clicking views, answering alerts and calling each WebView's
 * bridge as its H5 page would. The test builds each screen from the intent that the screen before
 * it started, and open checks that intent's class, so a wrong navigation fails at once. Results
 * are checked both on screen and in the server's tables.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.book.BookAttTeach;
import com.pelsaro.and.liuliu.activity.book.BookAudit;
import com.pelsaro.and.liuliu.activity.book.BookHistoryDetail;
import com.pelsaro.and.liuliu.activity.book.BookHistoryList;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.book.BookStart;
import com.pelsaro.and.liuliu.activity.book.BookSubmit;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryDetail;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryList;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.activity.shot.ShotSubmit;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryDetailActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryListActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoStartActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoSubmitActivity;
import com.pelsaro.and.liuliu.fragment.TaskFragment;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Tasks;

/** The XHS (Book), Taobao and Shot task channels, from the tasks tab to a submission in the server's history. */
public class BookTaobaoShotTest extends StandInTestBase {

    /**
     * The channel key under which Tasks keeps this user's XHS fields and submissions.
     */
    private static final String XHS = "xiaohongshu";

    /** Logged in as the app is after its start screen, photos allowed; returns the server uid. */
    private static String user(String mobile) {
        // Granted before any screen is built, so the permission is already held by the time a
        // later screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bare Activity, used only as the Context for logIn and isLogin.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // logIn saves the login and then sets LoginInfo.li back to null, so the next line is what
        // loads the login again.
        String uid = (String) logIn(a, mobile).get("uid");
        // Called once on the same context, in the way the start screen calls it, before any
        // channel screen is built.
        LoginInfo.isLogin(a);
        return uid;
    }

    /** Calls a method of the bridge that a WebView of the screen registered, as its H5 page does. */
    private static Object js(Activity screen, int webView, String method, Object... args) {
        // Looks up the WebView by id, takes the object it registered as register_js, and calls the
        // base js on it, which turns any Number passed to an object parameter into null.
        return js(bridge(screen.findViewById(webView)), method, args);
    }

    /** The H5 page's httpGet: the reply that the app evaluates back into the page. */
    private static JSONObject httpGet(Activity screen, int webView, String api, String params) throws Exception {
        WebView wv = screen.findViewById(webView);
        // nanoTime makes the callback name unique, so a reply left over from an earlier call
        // cannot match the wait below.
        String cb = "(cb" + System.nanoTime() + ")(";
        // The bridge gets only the bare name: for nanoTime 42, cb is "(cb42)(" and substring(1, 5)
        // gives "cb42".
        js(screen, webView, "httpGet", api, params, cb.substring(1, cb.length() - 2));
        // The app's reply is expected to be evaluated as the name in parentheses, called with the
        // JSON reply, for example "(cb42)({...})".
        waitFor(api + " answered", () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith(cb));
        String call = shadowOf(wv).getLastEvaluatedJavascript();
        // Strips the "(cb42)(" prefix and the final ")", so "(cb42)({\"data\":1})" leaves
        // {"data":1} to parse.
        return new JSONObject(call.substring(cb.length(), call.length() - 1));
    }

    /** Opens a channel from the tasks tab's page; returns the screen it starts. */
    private static Intent fromTasksTab(String method) throws Exception {
        // A plain AppCompatActivity hosts TaskFragment, because the tasks tab's page needs a
        // fragment manager to be added to.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment's view at once, so R.id.wv and its bridge exist when js
        // looks them up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        js(host, R.id.wv, method);
        // Taken at once, without waiting, so the bridge method must have started the screen before
        // it returns; otherwise this is null.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Asserting the class first makes a wrong navigation show up as a clear class-name mismatch
     * rather than a failure somewhere later.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent it) {
        assertEquals(cls.getName(), it.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is live and its first requests are
        // already under way.
        return Robolectric.buildActivity(cls, it).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user picks a screenshot in the photo picker that the upload button opened; returns it. */
    private static File pickScreenshot(Activity screen) throws Exception {
        File png = File.createTempFile("shot", ".png");
        // A real 40×30 PNG, so the app has an actual image it can decode and upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // This must be the next started intent; if any other screen was started first, that intent
        // is taken here and the ACTION_PICK check fails.
        Intent pick = shadowOf(screen).getNextStartedActivity(); // its request code is kept for the result
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Sends RESULT_OK with the file's Uri to the screen, under the request code it used to
        // start the pick.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Returned so a caller can check the file still exists after a failed upload.
        return png;
    }

    /** The XHS index once its replies have come: shows the task button or a tip. */
    private static BookIndex bookIndex(Intent it) {
        BookIndex index = open(BookIndex.class, it).get();
        // Any one of three outcomes ends the wait: the task button shows, a tip shows, or the
        // index has already started another screen on its own. peek leaves that intent in place
        // for the caller's started().
        waitFor("index loaded", () -> index.findViewById(R.id.to_att_tech_wrap).getVisibility() == View.VISIBLE || index.findViewById(R.id.notask).getVisibility() == View.VISIBLE
                || shadowOf(index).peekNextStartedActivity() != null);
        return index;
    }

    /** Coming back from XHS to BookStart opens BookSubmit. */
    private static BookSubmit comeBack(ActivityController<BookStart> start) {
        // Pausing and then resuming is how the test comes back from the other app; BookStart is
        // expected to start BookSubmit on resume.
        start.pause().resume();
        return open(BookSubmit.class, started(start.get())).get();
    }

    /** One screenshot uploaded, shown and submitted; returns the screen it goes back to. */
    private static Intent submitScreenshot(BookSubmit submit) throws Exception {
        // btn1 opens the photo picker that pickScreenshot answers.
        submit.findViewById(R.id.btn1).performClick();
        pickScreenshot(submit);
        // The picked image loads off the main thread; a BitmapDrawable in iv1 means it has been
        // decoded and shown.
        waitFor("screenshot shown", () -> ((ImageView) submit.findViewById(R.id.iv1)).getDrawable() instanceof BitmapDrawable);
        submit.findViewById(R.id.btn).performClick();
        // This is a platform AlertDialog, not the app's Alert with R.id.msg that yes() looks for,
        // so it is found through ShadowAlertDialog.
        waitFor("submitted", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("提交成功！正在为您准备下一个...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The screen started after the success message is returned; the callers open it as
        // BookIndex.
        return started(submit);
    }

    @Test
    public void xhsTaskIsHandedOutDoneSubmittedListedAndTheNextGivenUp() throws Exception {
        String uid = user("13800012001");
        // With these two fields the index shows the task button, which the next tests lack one of
        // or the other.
        Tasks.channel(uid, XHS).putAll(Map.of("check_status", 2, "exam_status", 1));
        // Installed with a launcher screen, so handing off to the XHS app resolves to a component.
        install("com.xingin.xhs");
        BookIndex index = bookIndex(fromTasksTab("book"));
        // The notice and the contact arrive in a separate reply from the task count, so the test
        // waits for both texts.
        waitFor("notice and WeChat", () -> text(index, R.id.kefu_wx).equals("微信咨询：kefu_xhs_01") && text(index, R.id.notice).equals("XHS任务请按要求截图"));
        assertEquals("0", text(index, R.id.today_task_amount));

        index.findViewById(R.id.btn).performClick();
        ActivityController<BookStart> start = open(BookStart.class, started(index));
        // The start request carries the tid of the first seeded task.
        assertTrue(sent("/v4/xiaohongshu/start_task").endsWith("tid=60001"));
        assertEquals("1、点赞，2、收藏", text(start.get(), R.id.task_require_2));
        // The sample image loads in the background, so the test waits for it.
        waitFor("sample image", () -> ((ImageView) start.get().findViewById(R.id.iv1)).getDrawable() instanceof BitmapDrawable);
        start.get().findViewById(R.id.btn).performClick(); // 分享到微信做任务
        // The share intent carries the task's item link as EXTRA_TEXT.
        assertEquals("https://www.xiaohongshu.com/discovery/item/5001", started(start.get()).getStringExtra(Intent.EXTRA_TEXT));

        BookSubmit submit = comeBack(start);
        submit.findViewById(R.id.btn).performClick(); // the user submits before uploading
        // Confirming the alert leaves the user on the same BookSubmit, which then uploads and
        // submits.
        yes("请上传截图，再提交任务").performClick();
        BookIndex back = bookIndex(submitScreenshot(submit));
        Map<String, Object> s = Tasks.submissions(uid, XHS).get(0);
        // A new submission is stored with status 0, and the history row below shows that status as
        // 审核中.
        assertEquals(List.of("60001", 0), List.of(s.get("tid"), s.get("status")));
        // The today count goes from 0 to 1 after one submission.
        assertEquals("1", text(back, R.id.today_task_amount));

        back.findViewById(R.id.history).performClick();
        BookHistoryList history = open(BookHistoryList.class, started(back)).get();
        LinearLayout items = history.findViewById(R.id.items);
        // The list holds a divider before the rows, so a count of 2 means exactly one row.
        waitFor("history row", () -> items.getChildCount() == 2); // a rule, then the row
        LinearLayout row = (LinearLayout) items.getChildAt(1);
        // Children 0, 2 and 3 of the row are read; child 1 is skipped.
        assertEquals("60001 3000 审核中", ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText() + " " + ((TextView) row.getChildAt(3)).getText());
        tapOpensDetail(history, row, BookHistoryDetail.class, "60001");

        // The index hands out the next seeded task, 60002.
        back.findViewById(R.id.btn).performClick(); // the next task, then given up
        BookStart second = open(BookStart.class, started(back)).get();
        // btn_tv1 is the give-up control; giving up asks for a confirmation first.
        second.findViewById(R.id.btn_tv1).performClick();
        yes("确定放弃？").performClick();
        assertEquals(BookIndex.class.getName(), started(second).getComponent().getClassName());
        assertTrue(sent("/v4/xiaohongshu/drop_task").endsWith("tid=60002"));
        // Giving up leaves the submissions unchanged, at the one from the first task.
        assertEquals(1, Tasks.submissions(uid, XHS).size());
    }

    private static BookIndex bookIndex() {
        // An index opened directly, rather than through the tasks tab.
        return bookIndex(new Intent(RuntimeEnvironment.getApplication(), BookIndex.class));
    }

    @Test
    public void xhsFollowExamAndExamGoIntoReview() throws Exception {
        String uid = user("13800012002");
        // Only check_status is set here, so the index offers the follow exam through to_att_exam.
        Tasks.channel(uid, XHS).put("check_status", 2);
        install("com.xingin.xhs");
        BookIndex index = bookIndex();
        // Marking the tutorial as read keeps BookStart from sending the user to BookAttTeach,
        // which the next test covers.
        SPUtil.setIsReadAttTeachXHS(index, 1); // read before (the follow task's test reads it)
        index.findViewById(R.id.to_att_exam).performClick();
        ActivityController<BookStart> start = open(BookStart.class, started(index));
        start.get().findViewById(R.id.btn).performClick();
        // The alert echoes the copied id; confirming it opens the XHS app.
        yes("复制成功！[小红薯id：xhs_exam_01]").performClick();
        assertEquals("com.xingin.xhs", started(start.get()).getComponent().getPackageName());
        BookIndex back = bookIndex(submitScreenshot(comeBack(start)));
        // After the follow exam is submitted the server holds 2 in xhs_att_exam_flag, and the
        // index shows it as under review.
        assertEquals(2, Tasks.channel(uid, XHS).get("xhs_att_exam_flag"));
        assertEquals("审核中", text(back, R.id.att_exam_status));

        back.findViewById(R.id.btn).performClick(); // 开始考试
        ActivityController<BookStart> exam = open(BookStart.class, started(back));
        // The exam's start request carries the exam task's tid.
        assertTrue(sent("/v4/xiaohongshu/start_xhs_exam").endsWith("tid=61001"));
        exam.get().findViewById(R.id.btn).performClick();
        started(exam.get()); // shared to WeChat
        BookIndex last = bookIndex(submitScreenshot(comeBack(exam)));
        // Submitting the exam sets exam_status to 3, and the index then shows a tip in place of
        // the task button.
        assertEquals(3, Tasks.channel(uid, XHS).get("exam_status"));
        assertEquals("正在审核您的资质，请稍后再来", text(last, R.id.notask));
    }

    @Test
    public void followTaskStartsOnceItsTutorialHasBeenRead() throws Exception {
        String uid = user("13800012003");
        Tasks.channel(uid, XHS).putAll(Map.of("check_status", 2, "exam_status", 1));
        // An earlier submission of 60001 means the task handed out next is the follow task, which
        // the last assertion checks.
        Tasks.submissions(uid, XHS).add(Map.of("tid", "60001")); // the praise task done on an earlier day
        install("com.xingin.xhs");
        BookIndex index = bookIndex();
        index.findViewById(R.id.btn).performClick();
        ActivityController<BookStart> start = open(BookStart.class, started(index));
        String read = "请先阅读“关注任务教程”，阅读10秒后，滑动到页面底部，点按钮“开始做任务”";
        // Confirming the alert starts the tutorial screen with request_read set to "1".
        yes(read).performClick();
        BookAttTeach teach = open(BookAttTeach.class, started(start.get())).get();
        assertEquals("1", teach.getIntent().getStringExtra("request_read"));

        // Back on the same BookStart, the button now copies the id to follow and no longer asks
        // for the tutorial.
        start.get().findViewById(R.id.btn).performClick();
        yes("复制成功！[小红薯id：xhs_star_01]").performClick();
        assertEquals("com.xingin.xhs", started(start.get()).getComponent().getPackageName());
        assertEquals("1、关注", text(comeBack(start), R.id.task_require_2));
    }

    @Test
    public void xhsQualificationUploadGoesIntoReviewAndARefusalShowsItsCause() throws Exception {
        String uid = user("13800012004");
        // No channel fields are seeded, so the user has not passed the qualification check and the
        // task button leads to an alert.
        install("com.xingin.xhs");
        BookIndex index = bookIndex();
        index.findViewById(R.id.btn).performClick();
        yes("你还没完成小红薯资质验证。验证完成后，才能去看").performClick(); // 去验证
        BookAudit audit = open(BookAudit.class, started(index)).get();
        assertEquals("请上传个人中心截图", text(audit, R.id.textView25));
        audit.findViewById(R.id.btn1).performClick();
        pickScreenshot(audit);
        waitFor("screenshot shown", () -> ((ImageView) audit.findViewById(R.id.iv1)).getDrawable() instanceof BitmapDrawable);
        audit.findViewById(R.id.d_start_btn1).performClick();
        // The audit screen finishes itself once the server has accepted the upload.
        waitFor("submitted", audit::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // An accepted upload sets check_status to 1, and the index then shows a tip in place of
        // the task button.
        assertEquals(1, Tasks.channel(uid, XHS).get("check_status"));
        assertEquals("正在审核您的小红薯资质，请稍后再来", text(bookIndex(), R.id.notask));

        // Setting status 3 and a cause stands for a refusal.
        Tasks.channel(uid, XHS).putAll(Map.of("check_status", 3, "check_err_cause", "截图不是个人中心")); // the reviewer refuses
        BookIndex again = bookIndex();
        // started() is called without a click: on a refusal the index opens BookAudit by itself,
        // which bookIndex's third wait condition allows for.
        BookAudit refused = open(BookAudit.class, started(again)).get();
        assertEquals("您没有通过资质验证 原因：截图不是个人中心", text(refused, R.id.textView25) + " " + text(refused, R.id.textView27));
        // Resubmitting starts a new BookAudit in its upload state.
        refused.findViewById(R.id.d_start_btn2).performClick(); // 重新提交
        assertEquals("请上传个人中心截图", text(open(BookAudit.class, started(refused)).get(), R.id.textView25));
        for (String[] state : new String[][]{{"1", "审核中，请稍等会！"}, {"2", "您已通过验证，可以做任务了！"}}) {
            // BookAudit.go builds the audit screen's intent from the given status; each status
            // shows its own text.
            BookAudit.go(again, Integer.parseInt(state[0]), null);
            assertEquals(state[1], text(open(BookAudit.class, started(again)).get(), R.id.textView25));
        }
    }

    @Test
    public void taobaoTaskIsGivenUpThenDoneSubmittedAndShownInHistory() throws Exception {
        String uid = user("13800012005");
        // Before the app is installed, the index alerts; confirming opens its download page
        // through a view intent.
        TaobaoIndexActivity missing = open(TaobaoIndexActivity.class, fromTasksTab("taobao")).get();
        yes("您还没有安装“掏宝”，请先安装！").performClick();
        assertEquals("https://h5.m.taobao.com/bcec/downloadTaobao.html", started(missing).getDataString());

        install("com.taobao.taobao");
        // openAdvert shows the ad in the hall WebView.
        TaobaoIndexActivity index = open(TaobaoIndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaobaoIndexActivity.class).putExtra("openAdvert", true)).get();
        WebView hall = index.findViewById(R.id.wv); // a link in the ad opens in the browser, not under the bridge
        // true means the WebView does not load the link itself; the app starts a view intent with
        // it instead.
        assertTrue(shadowOf(hall).getWebViewClient().shouldOverrideUrlLoading(hall, "https://www.example.com/ad"));
        assertEquals("https://www.example.com/ad", started(index).getDataString());
        // The hall page's request for tasks, sent through the bridge; the first listed task is
        // started.
        JSONObject task = httpGet(index, R.id.wv, "/v4/taobao/get_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0);
        js(index, R.id.wv, "startTask", task.toString());
        TaobaoStartActivity dropped = open(TaobaoStartActivity.class, started(index)).get();
        // The start page reads its task back through the bridge: the tid and the whole task JSON.
        assertEquals("91001", js(dropped, R.id.taobao_start_webview, "getTid"));
        assertEquals("tb91001", new JSONObject((String) js(dropped, R.id.taobao_start_webview, "getTask")).getString("tcode"));
        js(dropped, R.id.taobao_start_webview, "dropTask");
        yes("确定放弃？").performClick();
        assertEquals(TaobaoIndexActivity.class.getName(), started(dropped).getComponent().getClassName());
        // The drop request carries the tid of the dropped task.
        assertTrue(sent("/v4/taobao/drop_task").endsWith("tid=91001"));

        // The tasks are requested again, so the server hands the dropped task out once more before
        // it is started again.
        httpGet(index, R.id.wv, "/v4/taobao/get_task", ""); // handed out again
        js(index, R.id.wv, "startTask", task.toString());
        ActivityController<TaobaoStartActivity> start = open(TaobaoStartActivity.class, started(index));
        js(start.get(), R.id.taobao_start_webview, "toTaobao");
        assertEquals("com.taobao.taobao", started(start.get()).getComponent().getPackageName());
        // Coming back from the installed app opens the submit screen.
        start.pause().resume();
        TaobaoSubmitActivity submit = open(TaobaoSubmitActivity.class, started(start.get())).get();
        SPUtil.setIsDeletePhoto(submit, 1); // a failed upload keeps the screenshot
        // This entry makes the server refuse the upload, which the test sees as the failure toast.
        StubServer.table("failed_uploads").put("vote", 1);
        js(submit, R.id.taobao_submit_webview, "uploadImg", "img1");
        File shot = pickScreenshot(submit);
        waitFor("upload failed", () -> "图片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        // Removing it lets the second upload go through.
        StubServer.table("failed_uploads").remove("vote");
        // With the delete-photo setting at 1 the file is still there after the failure.
        assertTrue(shot.exists());
        js(submit, R.id.taobao_submit_webview, "uploadImg", "img1");
        pickScreenshot(submit);
        WebView page = submit.findViewById(R.id.taobao_submit_webview);
        waitFor("image shown in the page", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("showImg(\"img1\", "));
        String call = shadowOf(page).getLastEvaluatedJavascript();
        // "showImg(" is 8 characters, so the substring keeps only the arguments; wrapped in
        // brackets, showImg("a", "b", "c") parses as ["a","b","c"].
        JSONArray shown = new JSONArray("[" + call.substring(8, call.length() - 1) + "]"); // the page's showImg(key, address, path)
        String path = shown.getString(2);
        // The shown address is the image host followed by the path the page sends back.
        assertEquals("https://img2.app.example" + path, shown.getString(1));
        // finish_task sends only the path, and the reply's status is 0.
        assertEquals(0, httpGet(submit, R.id.taobao_submit_webview, "/v4/taobao/finish_task", "tid=91001&imgs=" + path).getJSONObject("data").getInt("status"));
        // The server stores the full address, not the path.
        assertEquals(List.of("https://img2.app.example" + path), Tasks.submissions(uid, "taobao").get(0).get("imgs"));
        // With 91001 submitted, the next task handed out is 91002.
        assertEquals("91002", httpGet(index, R.id.wv, "/v4/taobao/get_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0).getString("tid")); // the next one
        js(submit, R.id.taobao_submit_webview, "toIndex");
        assertEquals(TaobaoIndexActivity.class.getName(), started(submit).getComponent().getClassName());

        js(index, R.id.wv, "toHistory");
        TaobaoHistoryListActivity history = open(TaobaoHistoryListActivity.class, started(index)).get();
        js(history, R.id.wv, "toDetail", "91001");
        assertEquals("91001", js(open(TaobaoHistoryDetailActivity.class, started(history)).get(), R.id.wv, "getTid"));
    }

    @Test
    public void shotTaskStartSubmitHistoryAndTheIndexPagesCalls() throws Exception {
        user("13800012006");
        ActivityController<ShotIndex> index = open(ShotIndex.class, fromTasksTab("shot"));
        ShotIndex shots = index.get();
        JSONObject task = httpGet(shots, R.id.wv, "/v4/shot/get_task", "").getJSONObject("data").getJSONArray("task_list").getJSONObject(0);
        js(shots, R.id.wv, "toStart", task.toString());
        ShotStart start = open(ShotStart.class, started(shots)).get();
        WebView startPage = start.findViewById(R.id.wv);
        shadowOf(startPage).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://img2.app.example/files/demo/shot.png"));
        // false means the long press on the sample image is not handled.
        assertFalse(shadowOf(startPage).getOnLongClickListener().onLongClick(startPage)); // the sample image is not read
        shadowOf(startPage).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, task.getJSONArray("steps").getJSONObject(0).getString("img")));
        // A long press on a step image is handled, and the app then reads the image for a QR code.
        assertTrue(shadowOf(startPage).getOnLongClickListener().onLongClick(startPage));
        waitFor("step image read", () -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast())); // the seed's step image holds no QR code

        js(shots, R.id.wv, "toSubmit", task.toString());
        ShotSubmit submit = open(ShotSubmit.class, started(shots)).get();
        js(submit, R.id.wv, "uploadImg", "img1");
        pickScreenshot(submit);
        WebView submitPage = submit.findViewById(R.id.wv);
        // Unlike the other submit page, this one's showImg is called with single-quoted arguments.
        waitFor("image shown in the page", () -> String.valueOf(shadowOf(submitPage).getLastEvaluatedJavascript()).startsWith("showImg('img1', 'https://img2.app.example/files/vote/"));
        js(submit, R.id.wv, "toIndex");
        assertEquals(ShotIndex.class.getName(), started(submit).getComponent().getClassName());
        WebView indexPage = shots.findViewById(R.id.wv);
        String before = shadowOf(indexPage).getLastLoadedUrl();
        // The short sleep lets the clock move on, so the reload gets a later ts than before.
        Thread.sleep(5);
        index.pause().resume();
        // The URLs are compared as strings, which orders them by ts as long as the two timestamps
        // have the same number of digits.
        assertTrue(shadowOf(indexPage).getLastLoadedUrl().compareTo(before) > 0); // reloaded with a later ts

        js(shots, R.id.wv, "toHistory");
        ShotHistoryList history = open(ShotHistoryList.class, started(shots)).get();
        js(history, R.id.wv, "toDetail", "93001");
        ShotHistoryDetail detail = open(ShotHistoryDetail.class, started(history)).get();
        assertEquals("93001", js(detail, R.id.wv, "getTid"));
        // The detail page's URL carries the tid followed by a ts.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl().contains("tid=93001&ts="));

        js(shots, R.id.wv, "showDatainfo");
        // showDatainfo shows the app's dialog whose yes button reads 我知道了.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yes)).getText().toString().equals("我知道了"));
        // Cfg.init fetches the server's config in the background, so the test waits until the key
        // for shot is there.
        Cfg.init(shots);
        waitFor("server's config", () -> Cfg.gqqKey("shot").equals("stubGroupShot"));
        js(shots, R.id.wv, "joinQQGroup");
        // The key goes in URL-encoded, with %3D as the "=" after k.
        assertTrue(started(shots).getDataString().endsWith("k%3DstubGroupShot"));
    }
}
