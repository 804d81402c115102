/*
 * Checks where the launcher screen sends users and both login routes. StartActivity either shows
 * the H5 login page in its WebView with the bridge registered, or forwards a logged-in user to
 * MainActivity and finishes. WeChat login is simulated by handing a successful SendAuth.Resp to
 * WXEntryActivity and then building StartActivity, which the test waits on to finish. Phone login
 * fills in the number, asks for a code, reads the code from StubServer and submits; a refused
 * login must leave the screen open and nobody logged in.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The start and login path: launcher routing, WeChat login, phone login into the main screen, refused logins. */
public class StartAndLoginTest extends AppTestBase {

    /**
     * Consumes the next started intent; null when nothing was started.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutUserGetsTheLoginPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        WebView wv = start.findViewById(R.id.wv);
        String page = shadowOf(wv).getLastLoadedUrl();
        System.out.println("First screen: " + start.getClass().getSimpleName() + " showing " + page);
        // Only the prefix is compared because the ts value differs from run to run.
        assertTrue(page, page.startsWith("https://h5.service.example/topspeed/html/appstart.html?ts="));
        assertNotNull(shadowOf(wv).getJavascriptInterface("register_js"));
        assertFalse(start.isFinishing());
    }

    @Test
    public void loggedInUserGoesToMain() {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    private StartActivity wechatLogin(String code) {
        // Only create() runs; onResp is then called directly with the response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the SDK's success code, so the response is treated as a granted
        // authorisation.
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        // Built after onResp; the login finishes on another thread, so callers wait for this
        // screen to finish or show a refusal.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void wechatLoginThroughGetAppTokenOpensMain() {
        StartActivity start = wechatLogin("wx-code-1");
        waitFor("MainActivity", () -> start.isFinishing());
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(LoginInfo.isLogin(start));
        // The server stores the WeChat user with unionid "wx_" plus the code.
        Map<String, Object> user = StubServer.user("unionid", "wx_wx-code-1");
        assertEquals(user.get("uid_code"), LoginInfo.li.uid_code);
    }

    @Test
    public void reusedWechatCodeShowsTheServerMessage() {
        wechatLogin("wx-code-2");
        // Drops the in-memory login left by the first login before the same code is tried again.
        LoginInfo.li = null;
        StartActivity again = wechatLogin("wx-code-2");
        waitFor("refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.msg) != null
                && "授权码已使用，请重新授权".contentEquals(((TextView) d.findViewById(R.id.msg)).getText())));
        // A refused login keeps the start screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneLoginWithTheSentCode() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000002");
        login.findViewById(R.id.btn_send_verify_code).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(StubServer.sms("13900000002"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        // Clearing the in-memory login makes isLogin read it back from storage, proving the login
        // was saved.
        LoginInfo.li = null;
        assertTrue(LoginInfo.isLogin(login));
        assertEquals(StubServer.user("mobile", "13900000002").get("uid_code"), LoginInfo.li.uid_code);
    }

    @Test
    public void phoneLoginWithAWrongCodeIsRefused() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000003");
        ((EditText) login.findViewById(R.id.et_verify_code)).setText("000000x");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(LoginInfo.isLogin(login));
    }
}
