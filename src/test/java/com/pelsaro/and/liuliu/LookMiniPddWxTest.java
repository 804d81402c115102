/*
 * Drives the app's task channels end to end under Robolectric against a stub server, checking what
 * each screen starts and what reaches the server's tables. Setup logs in a freshly numbered user
 * and puts a proxy into BaseActivity's static api field, so every WeChat request lands in the
 * wechat list in call order. Screens are chained by building each next activity from the exact
 * intent the previous one started: taskFrom reaches the task screen, comeBack reaches the submit
 * screen, upload answers the image picker and submitted waits for the way back to the index. The
 * web based screens are driven through their RegisterJs bridges, and reply reads a bridge's answer
 * out of the last JavaScript the WebView evaluated.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.look.LookHistoryDetail;
import com.pelsaro.and.liuliu.activity.look.LookHistoryList;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.look.LookStart;
import com.pelsaro.and.liuliu.activity.look.LookSubmit;
import com.pelsaro.and.liuliu.activity.mini.MiniHistoryDetail;
import com.pelsaro.and.liuliu.activity.mini.MiniHistoryList;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniStart;
import com.pelsaro.and.liuliu.activity.mini.MiniSubmit;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryDetail;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryList;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddStart;
import com.pelsaro.and.liuliu.activity.pdd.PddSubmit;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.activity.shot.ShotSubmit;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskHistoryActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXVideoStartActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXVideoSubmitActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Tasks;

/** The Look, Mini, Pdd and WX video task channels, index to submit and history, and the plain web page screen. */
public class LookMiniPddWxTest extends AppTestBase {

    /** What the app handed to WeChat's OpenSDK (WeChat is not installed here, so the requests are kept, not sent). */
    private final List<BaseReq> wechat = new ArrayList<>();
    /**
     * Set in setup from the login reply; the stub server keys held tasks ("uid/channel/task") and
     * submissions by it.
     */
    private String uid;

    @Before
    public void loggedInWithWechatKept() throws Exception {
        // A bare Activity serves only as the context for logging in.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Math.random() is in [0,1), so the suffix runs from 1300 to 9299 and the number always
        // has eleven digits, e.g. 0.5 gives 1300 + 4000 = 5300 and "13800005300"; a random user
        // keeps one test's held tasks and submissions apart from another's.
        uid = (String) logIn(a, "1380000" + (1300 + (int) (Math.random() * 8000))).get("uid");
        LoginInfo.isLogin(a);
        // The field is static, hence set(null, ...), and it must be replaced before any screen
        // under test is built so that screen calls the proxy.
        Field api = BaseActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            // List.add returns true, so the app is told the send succeeded while the request is
            // kept in order for the assertions.
            if (m.getName().equals("sendReq")) return wechat.add((BaseReq) args[0]);
            // Every other boolean method answers true and all remaining methods answer null.
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
        // Granted on the shadow application before any test builds a screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Casts, so the id must name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts one of this class, and returns its intent. */
    private static Intent started(Activity a, Class<?> c) {
        return started(a, c.getName());
    }

    /**
     * A one-element array lets the lambda store the match. Each poll takes the next started intent
     * off the shadow's queue, so intents for other classes started before the wanted one are
     * consumed and lost to later calls.
     */
    private static Intent started(Activity a, String className) {
        Intent[] found = new Intent[1];
        waitFor(className, () -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(className)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the channel's index, presses its task button and returns the task screen it opens. */
    private static <T extends Activity> ActivityController<T> taskFrom(Class<? extends Activity> index, Class<T> start) {
        Activity i = Robolectric.buildActivity(index).setup().get();
        // The button is clicked only once it is VISIBLE, which the index sets after it has loaded.
        waitFor("task button", () -> i.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
        i.findViewById(R.id.btn).performClick();
        // Building from the started intent carries its extras into the task screen.
        return Robolectric.buildActivity(start, started(i, start)).setup();
    }

    /** Leaves for the other app and comes back, as the user does after doing the task. */
    private static <T extends Activity> Activity comeBack(ActivityController<? extends Activity> c, Class<T> next) {
        // This is the lifecycle Android runs when the user leaves for another app and returns; the
        // submit screen's intent is awaited only after resume.
        c.pause().stop().restart().start().resume();
        return Robolectric.buildActivity(next, started(c.get(), next)).setup().get();
    }

    /** Picks a screenshot with the button and waits until it is uploaded and shown in the image view. */
    private static void upload(Activity a, int button, int image) throws Exception {
        // A 40 by 30 all-black RGB image written as PNG to a temp file is what the picker returns.
        File png = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        a.findViewById(button).performClick();
        // The button starts a picker for result; the test answers it with RESULT_OK and the file's
        // Uri as data.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload counts as shown once the image view holds a BitmapDrawable.
        waitFor("uploaded image shown", () -> ((ImageView) a.findViewById(image)).getDrawable() instanceof BitmapDrawable);
    }

    /** Submits and waits for the success dialog and the way back to the index. */
    private static void submitted(Activity submit, Class<?> index) {
        submit.findViewById(R.id.btn).performClick();
        // Matches the latest alert dialog's exact message, so an earlier dialog with other text
        // does not end the wait.
        waitFor("submitted", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提交成功！正在为您准备下一个...".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The success flow ends by starting the channel's index, which is awaited here.
        started(submit, index);
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static RegisterJs bridge(Activity a, int webView) {
        // The base helper's bridge for the WebView is cast to the app's RegisterJs.
        return (RegisterJs) bridge((WebView) a.findViewById(webView));
    }

    @Test
    public void lookTaskIsSharedToWechatSubmittedAndListed() throws Exception {
        ActivityController<LookStart> start = taskFrom(LookIndex.class, LookStart.class);
        // The wechat list is empty at the start of each test, so the share card is request 0.
        start.get().findViewById(R.id.btn).performClick();
        SendMessageToWX.Req card = (SendMessageToWX.Req) wechat.get(0);
        assertEquals("http://h5.app.example/topspeed/html/look/article.html?id=1", ((WXWebpageObject) card.message.mediaObject).webpageUrl);

        Activity submit = comeBack(start, LookSubmit.class);
        upload(submit, R.id.btn1, R.id.iv1);
        submitted(submit, LookIndex.class);
        // The first "look" submission of this user carries the task id and status 0; the history
        // list below shows that row as under review.
        Map<String, Object> done = Tasks.submissions(uid, "look").get(0);
        assertEquals("70001", done.get("tid"));
        assertEquals(0, done.get("status"));

        // A new index is built so it loads the notice and today's total after the submission,
        // which counts 1.
        LookIndex index = Robolectric.buildActivity(LookIndex.class).setup().get();
        waitFor("notice and total", () -> text(index, R.id.notice).equals("分享文章到朋友圈保留2小时") && text(index, R.id.today_task_amount).equals("1"));
        Activity history = Robolectric.buildActivity(LookHistoryList.class).setup().get();
        LinearLayout items = history.findViewById(R.id.items);
        // The list must hold more than one child before its last child is read as the new row.
        waitFor("history row", () -> items.getChildCount() > 1);
        LinearLayout row = (LinearLayout) items.getChildAt(items.getChildCount() - 1);
        // The row's fourth child holds the status text.
        assertEquals("审核中", ((TextView) row.getChildAt(3)).getText().toString());
        tapOpensDetail(history, row, LookHistoryDetail.class, "70001");
    }

    @Test
    public void givingUpDropsTheTaskAndReturnsToItsIndex() throws Exception {
        // The Pdd index alerts when this package is missing, so it is installed before the loop
        // reaches that channel.
        install("com.xunmeng.pinduoduo");
        // Each row is the index class, the task class and the channel's key in the stub server's
        // held table.
        Object[][] channels = {{LookIndex.class, LookStart.class, "look"}, {MiniIndex.class, MiniStart.class, "miniprogram"}, {PddIndex.class, PddStart.class, "pinduoduo"}};
        for (Object[] c : channels) {
            @SuppressWarnings("unchecked")
            Activity start = taskFrom((Class<? extends Activity>) c[0], (Class<? extends Activity>) c[1]).get();
            // Taking a task makes the server hold it under "uid/channel/task"; giving it up must
            // clear that key.
            assertNotNull(StubServer.<String>table("held").get(uid + "/" + c[2] + "/task"));
            start.findViewById(R.id.btn_tv1).performClick();
            // The drop asks for confirmation; only the dialog's positive button finishes it.
            alert("确定放弃？").performClick();
            started(start, (Class<?>) c[0]);
            assertNull(StubServer.<String>table("held").get(uid + "/" + c[2] + "/task"));
        }
    }

    @Test
    public void miniTaskOpensTheMiniProgramAndNeedsBothScreenshots() throws Exception {
        ActivityController<MiniStart> start = taskFrom(MiniIndex.class, MiniStart.class);
        // The mini task asks for two screenshots.
        assertEquals("截 2 张图", text(start.get(), R.id.task_require_3));
        start.get().findViewById(R.id.btn).performClick();
        // The button launches a mini program whose path contains the task's program id rather than
        // sharing a card.
        assertTrue(((WXLaunchMiniProgram.Req) wechat.get(0)).path.contains("gh_mini_02"));

        Activity submit = comeBack(start, MiniSubmit.class);
        upload(submit, R.id.btn1, R.id.iv1);
        // Submitting with only the first screenshot raises an alert and records nothing, so the
        // later get(0) is the two-image submission.
        submit.findViewById(R.id.btn).performClick();
        assertNotNull(alert("需上传两张截图"));
        upload(submit, R.id.btn2, R.id.iv2);
        submitted(submit, MiniIndex.class);
        assertEquals(2, ((List<?>) Tasks.submissions(uid, "miniprogram").get(0).get("imgs")).size());
        Tasks.submissions(uid, "miniprogram").get(0).put("tid", "1080001"); // longer than the list's five digits
        Activity history = Robolectric.buildActivity(MiniHistoryList.class).setup().get();
        LinearLayout items = history.findViewById(R.id.items);
        waitFor("history row", () -> items.getChildCount() > 1);
        tapOpensDetail(history, items.getChildAt(1), MiniHistoryDetail.class, "1080001");
    }

    @Test
    public void pddTaskAsksForPddThenCopiesTheTokenOrSharesTheLink() throws Exception {
        // Before the package is installed the index only alerts.
        Activity missing = Robolectric.buildActivity(PddIndex.class).setup().get();
        assertNotNull(alert("您还没有安装“拼夕夕”，请先安装！"));
        missing.finish();

        install("com.xunmeng.pinduoduo");
        ActivityController<PddStart> start = taskFrom(PddIndex.class, PddStart.class);
        // The first Pdd task copies its token to the clipboard and starts the installed package
        // itself.
        start.get().findViewById(R.id.btn).performClick();
        assertEquals("￥AbCd1234￥", clipboard());
        assertEquals("com.xunmeng.pinduoduo", shadowOf(start.get()).getNextStartedActivity().getComponent().getPackageName());
        Activity submit = comeBack(start, PddSubmit.class);
        upload(submit, R.id.btn1, R.id.iv1);
        submitted(submit, PddIndex.class);
        Activity history = Robolectric.buildActivity(PddHistoryList.class).setup().get();
        LinearLayout items = history.findViewById(R.id.items);
        waitFor("history row", () -> items.getChildCount() > 1);
        tapOpensDetail(history, items.getChildAt(1), PddHistoryDetail.class, "90001");

        // The second task from the same index is a link task: the link is copied, and after the
        // alert is confirmed it is shared to WeChat with the link at the start of the text.
        ActivityController<PddStart> link = taskFrom(PddIndex.class, PddStart.class);
        link.get().findViewById(R.id.btn).performClick();
        String url = "https://mobile.yangkeduo.com/duo_cash.html?id=9002123456789";
        assertEquals(url, clipboard());
        alert("链接已复制！！！请分享到微信打开。若微信打开无法做任务，请在浏览器打开。").performClick();
        Intent share = shadowOf(link.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(url));
    }

    /** What the page's httpGet handed back to the function it named. */
    private static JSONObject reply(WebView wv, String func) throws Exception {
        // The page's callback is evaluated as "(func)(json)"; only the last evaluated script is
        // checked, so a later evaluation on the same WebView would hide this one.
        waitFor(func, () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("(" + func + ")("));
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        // The prefix "(" + func + ")(" is func.length() + 3 characters and the trailing ")" is
        // dropped, e.g. for "gotTask" the JSON runs from index 10 to one before the end.
        return new JSONObject(js.substring(func.length() + 3, js.length() - 1));
    }

    @Test
    public void wxVideoTaskFromThePageToSubmitAndDrop() throws Exception {
        WXTaskIndexActivity index = Robolectric.buildActivity(WXTaskIndexActivity.class).setup().get();
        WebView wv = index.findViewById(R.id.wv);
        RegisterJs hall = bridge(index, R.id.wv);
        // The bridge's toHistory starts the history screen.
        js(hall, "toHistory");
        started(index, WXTaskHistoryActivity.class);
        for (String kind : new String[]{"read", "subscribe"}) {
            js(hall, kind.equals("read") ? "toRead" : "toSubscribe");
            // Read and subscribe tasks each start WeChat's share screen by class name; the link is
            // the text from its first "http" on, and the stub server's links table records which
            // kind it was issued for.
            String text = started(index, "com.tencent.mm.ui.tools.ShareImgUI").getStringExtra(Intent.EXTRA_TEXT);
            String link = text.substring(text.indexOf("http"));
            assertEquals(kind, StubServer.table("links").get(link));
        }

        // Empty query and "gotTask" as the callback the reply is evaluated into.
        hall.httpGet("/v4/wxvideo/get_task", "", "gotTask");
        // The first task_list entry, passed to startTask as a JSON string.
        String task = reply(wv, "gotTask").getJSONObject("data").getJSONArray("task_list").getString(0);
        js(hall, "startTask", task);
        ActivityController<WXVideoStartActivity> start = Robolectric.buildActivity(WXVideoStartActivity.class, started(index, WXVideoStartActivity.class)).setup();
        RegisterJs page = bridge(start.get(), R.id.wxvideo_start_web);
        String tid = (String) js(page, "getTid");
        assertEquals("92001", tid);
        js(page, "dropTask");
        alert("确定放弃？").performClick();
        started(start.get(), WXTaskIndexActivity.class);
        assertNull(StubServer.<String>table("held").get(uid + "/wxvideo/task"));

        hall.httpGet("/v4/wxvideo/get_task", "", "gotTask");
        js(hall, "startTask", reply(wv, "gotTask").getJSONObject("data").getJSONArray("task_list").getString(0));
        start = Robolectric.buildActivity(WXVideoStartActivity.class, started(index, WXVideoStartActivity.class)).setup();
        page = bridge(start.get(), R.id.wxvideo_start_web);
        assertEquals(tid, new JSONObject((String) js(page, "getTask")).getString("tid"));
        // updateUI runs before comeBack leaves and returns to the start screen.
        js(page, "updateUI");
        Activity submit = comeBack(start, WXVideoSubmitActivity.class);
        RegisterJs form = bridge(submit, R.id.wxvideo_submit_web);
        File png = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // "img1" names the page's image slot; the picker is then answered as in upload.
        js(form, "uploadImg", "img1");
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        WebView sv = submit.findViewById(R.id.wxvideo_submit_web);
        // The evaluated script escapes slashes as "\/", so they are restored before matching the
        // uploaded image's address.
        waitFor("showImg", () -> String.valueOf(shadowOf(sv).getLastEvaluatedJavascript()).replace("\\/", "/").startsWith("showImg(\"img1\", \"https://img2.app.example/files/vote/"));
        // Keeps only the last quoted argument that starts with "/files/" before the closing
        // parenthesis: the stored path the form submits.
        String path = shadowOf(sv).getLastEvaluatedJavascript().replace("\\/", "/").replaceAll(".*, \"(/files/[^\"]+)\"\\)$", "$1");
        form.httpGet("/v4/wxvideo/finish_task", "tid=" + tid + "&imgs=" + path, "finished");
        // The finish call's reply code for success.
        assertEquals(100000, reply(sv, "finished").getInt("code"));
        assertEquals(tid, Tasks.submissions(uid, "wxvideo").get(0).get("tid"));
        hall.httpGet("/v4/wxvideo/get_task", "", "gotNext");
        assertEquals("92002", reply(wv, "gotNext").getJSONObject("data").getJSONArray("task_list").getJSONObject(0).getString("tid")); // the next one
    }

    @Test
    public void wxAdLinksOpenInTheBrowserAndTheAppsPagesInTheHall() {
        // The openAdvert extra makes the hall send outside links away from its own WebView.
        WXTaskIndexActivity index = Robolectric.buildActivity(WXTaskIndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXTaskIndexActivity.class).putExtra("openAdvert", true)).setup().get();
        WebView wv = index.findViewById(R.id.wv);
        // An outside address is taken over (true) and opened by a started activity whose data is
        // that address.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://www.example.com/ad"));
        assertEquals("https://www.example.com/ad", shadowOf(index).getNextStartedActivity().getDataString());
        // The hall itself still loads its own index page.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.taskapp.example/topspeed/html/wxtask/wx_index.html"));
        // An address under the hall's own pages loads in the same WebView.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://h5.taskapp.example/topspeed/html/wxtask/wx_history.html");
        assertEquals("https://h5.taskapp.example/topspeed/html/wxtask/wx_history.html", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void webPageScreenShowsTheUrlOpensShotTasksAndGoesBack() throws Exception {
        Activity host = Robolectric.buildActivity(WXTaskHistoryActivity.class).setup().get();
        // openInWv on any page's bridge starts WebViewActivity with that address.
        bridge(host, R.id.wv).openInWv("http://h5.app.example/topspeed/html/help.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started(host, WebViewActivity.class)).setup().get();
        assertEquals("66联盟", page.getSupportActionBar().getTitle());
        WebView wv = page.findViewById(R.id.wv);
        assertEquals("http://h5.app.example/topspeed/html/help.html", shadowOf(wv).getLastLoadedUrl());

        RegisterJs js = bridge(page, R.id.wv);
        // A task JSON with tid, platform and one step image; toStart and toSubmit pass it as the
        // "task" extra to the shot screens.
        String task = "{\"tid\":\"93001\",\"platform\":1,\"steps\":[{\"img\":\"https://img2.app.example/files/demo/shot-step.png\"}]}";
        js(js, "toStart", task);
        assertEquals("93001", new JSONObject(started(page, ShotStart.class).getStringExtra("task")).getString("tid"));
        js(js, "toSubmit", task);
        assertEquals("93001", new JSONObject(started(page, ShotSubmit.class).getStringExtra("task")).getString("tid"));

        // With back history in the WebView, the back key goes back inside the page, is consumed
        // (true) and calls goBack once.
        shadowOf(wv).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }
}
