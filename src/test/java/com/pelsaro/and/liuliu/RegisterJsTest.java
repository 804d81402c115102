/*
 * Exercises the JavaScript bridge that NoticeWeixinSubscribe registers on its WebView under the
 * name "register_js", calling its methods directly as a page script would. Each test first calls
 * open, which logs a user in, reads the stored login, builds the page and takes the bridge from
 * the WebView shadow; the page, wv and js fields it fills are what every helper reads. Results
 * come back through Robolectric shadows: the last evaluated JavaScript, the latest dialog, toasts,
 * the clipboard and the queue of started intents. Server data lives in StubServer tables, and
 * waitFor polls for anything that arrives on another thread.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryList;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryList;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryList;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryListActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskHistoryActivity;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** The shared page bridge (util/RegisterJs) as an H5 page calls it, on the subscribe notice screen, which registers it as it is. */
public class RegisterJsTest extends StandInTestBase {

    /**
     * Filled by open; every helper below reads these, so each test must call open before anything
     * else.
     */
    private NoticeWeixinSubscribe page;
    private WebView wv;
    private RegisterJs js;

    /** Opens the page for a user logged in as the start screen leaves it; returns the server's user. */
    private Map<String, Object> open(String mobile) {
        // A throwaway activity whose only job is to give logIn a Context.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> u = logIn(a, mobile);
        // Reads the stored login into memory before the page exists, as the start screen does; the
        // boolean result is not needed here.
        LoginInfo.isLogin(a);
        page = Robolectric.buildActivity(NoticeWeixinSubscribe.class).setup().get();
        wv = page.findViewById(R.id.wv);
        // The cast fails at once if the page registers some other type under this name.
        js = (RegisterJs) shadowOf(wv).getJavascriptInterface("register_js");
        return u;
    }

    /**
     * Runs the queued main-looper tasks first, so JavaScript posted by a dialog click or a server
     * reply has been evaluated; returns null until something has been, which the waitFor in the
     * first test relies on.
     */
    private String evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    /**
     * Reads from the most recently shown dialog only; throws NullPointerException if no dialog has
     * been shown or it has no view with this id.
     */
    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Removes the intent from the shadow's queue, so successive calls return successive starts and
     * each expected start is read exactly once.
     */
    private Intent started() {
        return shadowOf(page).getNextStartedActivity();
    }

    /** An image of the given colour on the server, as an uploaded file; returns its address. */
    private static String image(int color) {
        // A 400×400 bitmap of one colour, stored as PNG under a path built from the colour's int
        // value, e.g. Color.BLUE (0xFF0000FF) gives "/files/vote/-16776961.png"; different colours
        // get different paths, so several images can coexist in one test.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        String path = "/files/vote/" + color + ".png";
        StubServer.table("files").put(path, new Object[]{"image/png", png.toByteArray()});
        return "http://img2.app.example" + path;
    }

    @Test
    public void pageRequestCarriesTheLoginAndHandsTheServersReplyToItsFunction() {
        Map<String, Object> u = open("13800018001");
        // The bridge's login query uses uid_code, not uid, together with the login token.
        String login = "?uid=" + u.get("uid_code") + "&login_token=" + u.get("login_token");
        assertTrue(js.isLogin());
        assertEquals(login, js.getLoginParam());

        // Arguments are the path, extra query parameters and the source of the callback that
        // receives the reply.
        js.httpGet("/v4/user/get_user", "from=page", "function(r){show(r)}");
        waitFor("reply handed to the page", () -> evaluated() != null);
        // The URL is the path, then the login query, then "&" and the extra parameters, e.g.
        // "…/v4/user/get_user?uid=…&login_token=…&from=page".
        assertTrue(sent("/v4/user/get_user").endsWith("/v4/user/get_user" + login + "&from=page"));
        // The callback source is wrapped in parentheses and called with the reply's JSON as its
        // argument.
        assertTrue(evaluated(), evaluated().startsWith("(function(r){show(r)})({\"code\":100000,\"data\":{\"user_info\":{"));
        assertTrue(evaluated().contains("\"uid\":\"" + u.get("uid") + "\""));
    }

    @Test
    public void pageDialogsShowTheirTextAndButtonsAndRunThePagesFunctions() {
        open("13800018002");
        // Tapping yes evaluates the function string exactly as given.
        js.alert("请先完成任务", "done('ok')", "好的");
        assertEquals("请先完成任务", text(R.id.msg));
        tap(R.id.yes);
        assertEquals("done('ok')", evaluated());

        // A yes-function with no parentheses is not run; the dialog shows "no ( ) in yesFunc" as
        // its message instead.
        js.alert("请先完成任务", "done");
        assertEquals("no ( ) in yesFunc", text(R.id.msg));

        // alert2 uses a platform AlertDialog rather than the custom layout, so it is read through
        // ShadowAlertDialog.
        js.alert2("审核中");
        assertEquals("审核中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without labels the buttons get the default texts, and the no button evaluates the second
        // function.
        js.confirm("放弃任务？", "give('up')", "keep()");
        assertEquals("确定 取消", text(R.id.yes) + " " + text(R.id.no));
        tap(R.id.no);
        assertEquals("keep()", evaluated());

        // The message is split on ';' into lines and both button labels are taken from the
        // arguments.
        js.confirmStyle("第一步;第二步", "go(1)", "stay()", "去完成", "再想想");
        assertEquals("第一步\n第二步", text(R.id.msg));
        assertEquals("去完成 再想想", text(R.id.yes) + " " + text(R.id.no));
        tap(R.id.yes);
        assertEquals("go(1)", evaluated());
    }

    @Test
    public void copiesGoToTheClipboardWithTheirToast() {
        open("13800018003");
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both copies replace the primary clip; copy shows a fixed toast while copy2 appends the
        // copied text after a colon.
        js.copy("dy123");
        assertEquals("dy123 复制成功", cm.getPrimaryClip().getItemAt(0).getText() + " " + ShadowToast.getTextOfLatestToast());
        js.copy2("ks456");
        assertEquals("ks456 复制成功：ks456", cm.getPrimaryClip().getItemAt(0).getText() + " " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsAreCheckedAndOpenedByPackageSchemeOrBrowser() {
        open("13800018004");
        // The answer is the string "0" or "1", not a boolean; before any activity of the package
        // is registered it is "0".
        assertEquals("0", js.isAppInstalled("com.tencent.mm"));
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity of the package makes both isAppInstalled and openByPackage find
        // it.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(wx);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(wx, launcher);
        assertEquals("1", js.isAppInstalled("com.tencent.mm"));
        js.openByPackage("com.tencent.mm");
        assertEquals(wx, started().getComponent());
        // For a package with no registered activity, nothing is started and a toast appears
        // instead.
        js.openByPackage("com.smile.gifmaker");
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

        // openScheme and openInBrowser both start ACTION_VIEW with the given address as the
        // intent's data.
        js.openScheme("alipays://platformapi/startapp?appId=20000067");
        Intent scheme = started();
        assertEquals(Intent.ACTION_VIEW + " alipays://platformapi/startapp?appId=20000067", scheme.getAction() + " " + scheme.getDataString());
        js.openInBrowser("http://h5.app.example/topspeed/html/help.html");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW + " http://h5.app.example/topspeed/html/help.html", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void pageOpensTheAppsScreens() throws Exception {
        open("13800018005");
        // The in-app web screen gets the url extra as given and a fixed title extra.
        js.openInWv("http://h5.app.example/topspeed/html/rule.html");
        Intent wvScreen = started();
        assertEquals(WebViewActivity.class.getName(), wvScreen.getComponent().getClassName());
        assertEquals("http://h5.app.example/topspeed/html/rule.html 66联盟", wvScreen.getStringExtra("url") + " " + wvScreen.getStringExtra("title"));
        js.toKefu("http://h5.app.example/kefu.html");
        assertEquals("http://h5.app.example/kefu.html", started().getStringExtra("url"));
        js.toNotice();
        assertEquals(NoticeWeixinSubscribe.class.getName(), started().getComponent().getClassName());
        js.mainToLogin();
        Intent login = started();
        assertEquals(StartActivity.class.getName(), login.getComponent().getClassName());
        // Checks the CLEAR_TOP bit by mask, since other flags may be set too.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Each no-argument bridge method name maps to the history screen it must open;
        // toFastHistory and toFastHistory1 open different classes. Map.of has no fixed order, but
        // each entry reads its own start, so order does not matter.
        Map<String, Class<?>> history = Map.of("toDouyinHistory", DouyinHistoryListActivity.class, "toFastHistory", FastHistoryList.class,
                "toFastHistory1", FastHistoryListActivity.class, "toHuoshanHistory", HuoshanHistoryListActivity.class,
                "toPDDHistory", PddHistoryList.class, "toShotHistory", ShotHistoryList.class,
                "toTaobaoHistory", TaobaoHistoryListActivity.class, "toWXHistory", WXTaskHistoryActivity.class);
        for (Map.Entry<String, Class<?>> h : history.entrySet()) {
            // getMethod throws if the bridge has no public no-argument method of that name,
            // failing the test.
            RegisterJs.class.getMethod(h.getKey()).invoke(js);
            assertEquals(h.getKey(), h.getValue().getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void pageReadsTheRedirectTaskSettingAndVersion() {
        open("13800018006");
        // Before any IndexFragment exists the answer is 2; with the user page's switch checked it
        // becomes 1.
        assertEquals(2, js.getTaskStates());
        // commitNow makes the fragment's view exist immediately, so findViewById below finds the
        // switch.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IndexFragment index = new IndexFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        ((Switch) index.getView().findViewById(R.id.user_index_task_switch)).setChecked(true); // the user page's auto-task switch
        assertEquals(1, js.getTaskStates());
        // The short link resolves to the address the server sends back for it.
        assertEquals("http://h5.app.example/stub/douyin/profile?u=dy42", js.getRedirectUrl("http://h5.app.example/stub/douyin/s/dy42"));
        assertEquals(BuildConfig.VERSION_NAME, js.getAppVersion());

        // A published version newer than the app's makes checkVersion offer an update; finally
        // restores the app's own version so later tests see no offer.
        StubServer.publish("9.9");
        try {
            js.checkVersion();
            waitFor("update offered", () -> ShadowDialog.getLatestDialog() != null && "发现新版本 9.9，是否更新？".equals(text(R.id.msg)));
        } finally {
            StubServer.publish(BuildConfig.VERSION_NAME);
        }
    }

    @Test
    public void finishClosesThePageAndLogoutClosesTheApp() {
        open("13800018007");
        js.finish();
        assertTrue(page.isFinishing());

        // loginout clears the login immediately, but the exit screen starts only after a delay,
        // hence the one second of looper time.
        js.loginout();
        assertFalse(js.isLogin());
        assertEquals("", js.getLoginParam());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ExitActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Native graphics give real pixel values, so the watermark drawn over the image can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageImagesArePreviewedWithTheWatermarkAndSaved() {
        open("13800018008");
        String img = image(Color.BLUE);
        // The image loads on another thread, so the test waits for the dialog's ImageView to get a
        // drawable.
        js.previewImg(img, 1);
        ImageView iv = ShadowDialog.getLatestDialog().findViewById(R.id.dailog_image);
        waitFor("image shown", () -> iv.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // The top-left corner is covered by the mark while the bottom-right still has the source
        // colour.
        assertTrue(shown.getPixel(0, 0) != Color.BLUE); // under the mark
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));

        // saveImg writes into DCIM/Camera, which the test creates first; afterwards the folder
        // holds exactly one file.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs(); // as on a phone
        js.saveImg(img);
        assertEquals("图片保存成功", text(R.id.msg));
        assertEquals(1, camera.list().length);
    }

    @Test
    public void sharesGoToWechatWhichIsMissing() {
        open("13800018009");
        // Plain text is shared through an explicit component of the com.tencent.mm package;
        // Robolectric records the start even though the package is absent.
        js.share("邀请你一起赚零花钱 http://h5.app.example/topspeed/html/share/invite.html");
        Intent share = started();
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI " + Intent.ACTION_SEND, share.getComponent().flattenToString() + " " + share.getAction());
        assertEquals("邀请你一起赚零花钱 http://h5.app.example/topspeed/html/share/invite.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Baseline count: each of the next three shares ends in one toast because the package is
        // absent, so the test waits for exactly three more.
        int toasts = ShadowToast.shownToastCount();
        js.shareText("一起赚零花钱");
        js.sharePYQImg(image(Color.RED));
        js.shareCard("66联盟", "一起赚零花钱", "http://h5.app.example/topspeed/html/share/invite.html", image(Color.GREEN));
        waitFor("three refusals", () -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
    }
}
