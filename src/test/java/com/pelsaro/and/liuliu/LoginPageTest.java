/*
 * Robolectric tests of the login page's bridge object on StartActivity, called as the page's
 * script calls it. call() checks that the method is annotated for JavaScript, runs it on its own
 * thread, waits for it, then idles the main looper so posted UI work is done. answer() plays the
 * system's reply to the permission request. The tests cover permission gating of the WeChat
 * sign-in, the link methods, joining a QQ group, toLogin, and a failed main-frame load.
 */
package com.pelsaro.and.liuliu;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The H5 login page's calls into StartActivity's register_js object, made as the page makes them. */
public class LoginPageTest extends AppTestBase {

    /**
     * The exact order the app must ask in; answer() asserts this array, and its indexes line up
     * with the toast texts in the permission test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static StartActivity loginPage() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Calls a method of the object the screen registered as register_js, as the page's script does. */
    private static void call(StartActivity start, String name, String... args) throws Exception {
        Object page = bridge(start.findViewById(R.id.wv));
        // The method is looked up by name and argument count, so overloads with other arities are
        // not picked.
        assertTrue(name + " is open to the page", method(page, name, args.length).isAnnotationPresent(JavascriptInterface.class));
        Thread script = new Thread(() -> js(page, name, (Object[]) args)); // a WebView calls its bridge on a thread of its own
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike HomeTest.next, this takes only the next queued start and throws a
     * NullPointerException when nothing was started.
     */
    private static String next(StartActivity start) {
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the msg view of the latest dialog; it fails if no dialog has been shown.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString();
    }

    /** What the WeChat OpenSDK logged of the requests handed to it (WeChat is not installed here, so it stops at its app check). */
    private static long wechatRequests() {
        // Counts the "sendReq" lines under the SDK's log tag; the tests expect one more per
        // sign-in handed over.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count();
    }

    /** Answers the permission screen that the app opened, as the system does: all granted but the refused one (-1: none). */
    private static void answer(StartActivity start, int refused) {
        Intent ask = shadowOf(start).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(PERMISSIONS, names);
        int[] results = new int[names.length];
        // For example, refused = 1 gives denied only for the phone-state permission and granted
        // for the other two.
        for (int i = 0; i < names.length; i++) results[i] = i == refused ? PERMISSION_DENIED : PERMISSION_GRANTED;
        // Only when nothing is refused are the permissions also granted on the application, so a
        // later login finds them already held.
        if (refused < 0) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(start).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void loginAsksThePermissionsAndSendsWechatsSignInOnlyWithAllGranted() throws Exception {
        StartActivity start = loginPage();
        String[] toasts = {"请开启存储权限", "请开启电话权限", "请开启位置信息权限"};
        // Refusing each permission in turn shows that permission's toast, and no sign-in request
        // is sent while any is refused.
        for (int refused = 0; refused < 3; refused++) {
            call(start, "login");
            answer(start, refused);
            assertEquals(toasts[refused], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, wechatRequests());
        call(start, "login");
        answer(start, -1);
        assertEquals(1, wechatRequests());
        call(start, "login"); // granted already: straight to WeChat
        assertEquals(2, wechatRequests());
    }

    @Test
    public void agreementPolicyAndAccountLoginLinksOpenTheirScreens() throws Exception {
        StartActivity start = loginPage();
        call(start, "toAgreement");
        assertEquals(AppAgreement.class.getName(), next(start));
        call(start, "toPolicy");
        assertEquals(AppPolicy.class.getName(), next(start));
        // The agreement and policy links leave the login page open, but account login finishes it.
        assertFalse(start.isFinishing());
        call(start, "toAccountLogin");
        assertEquals(PhoneLoginActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void joinQQGroupHandsTheConfiguredKeyToQQOrAlertsWithoutQQ() throws Exception {
        StartActivity start = loginPage();
        // The join call waits until the server config has supplied the login group key, since the
        // link carries it as k.
        waitFor("server config", () -> "stubGroupLogin".equals(Cfg.gqqKey("login"))); // gqqs.login of the server's cfg.json
        call(start, "joinQQGroup");
        Uri link = shadowOf(start).getNextStartedActivity().getData();
        assertEquals("mqqopensdkapi://bizAgent/qm/qr", link.getScheme() + "://" + link.getHost() + link.getPath());
        assertEquals("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&jump_from=webapi&k=stubGroupLogin", link.getQueryParameter("url"));
        // With activity checks on, a start that nothing resolves fails, so the app shows its alert
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles QQ's link now
        call(start, "joinQQGroup");
        assertEquals("未安装QQ或安装的版本不支持", alert());
    }

    @Test
    public void toLoginSavesAValidLoginAndOpensMainOrAlertsThePagesMessage() throws Exception {
        MainActivity earlier = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartActivity start = loginPage();
        // Null ids with a message alert that message and store no login.
        call(start, "toLogin", null, null, null, "登录失败，请重新登录");
        assertEquals("登录失败，请重新登录", alert());
        assertFalse(LoginInfo.isLogin(start));
        Map<String, Object> u = StubServer.user("mobile", "13800010501");
        // A valid uid, uid_code and token open the main screen, finishing both the login page and
        // the earlier main screen.
        call(start, "toLogin", (String) u.get("uid"), (String) u.get("uid_code"), (String) u.get("login_token"), "");
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
        assertTrue(earlier.isFinishing());
        // Clearing the cached object makes isLogin read the login back from storage, which proves
        // it was saved.
        LoginInfo.li = null;
        assertTrue(LoginInfo.isLogin(start));
        assertEquals(u.get("login_token"), LoginInfo.li.login_token);
    }

    @Test
    public void pageThatFailsToLoadAlertsThenMovesToTheNextApiHostAndCloses() {
        StartActivity start = loginPage();
        WebView wv = start.findViewById(R.id.wv);
        int host = SPUtil.getHostIndex(start);
        // A failure that is not the main frame shows no dialog and keeps the host index.
        failLoad(wv, false); // a missing image or script: the page still works
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(host, SPUtil.getHostIndex(start));
        // A main-frame failure alerts; confirming moves to the next API host (index + 1) and
        // starts the exit screen.
        failLoad(wv, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发生异常，请重新打开", alert());
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(host + 1, SPUtil.getHostIndex(start));
        assertEquals(ExitActivity.class.getName(), next(start));
    }
}
