/*
 * Checks the app's third-party sign-in, push, analytics and location code against StubServer and
 * the library classes on the test classpath, which expose what they recorded, such as
 * MobclickAgent.EVENTS and PushAgent aliases. The Douyin tests click the bind screen's button,
 * build the result screen from the intent it started, and compare what it shows with the account
 * the server stored. The push, analytics and location tests build MainActivity for a logged-in
 * user and read what its start leaves in the libraries and server tables. Clicked pushes are
 * simulated by building the push screen with a JSON body extra and reading the screen it opens.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.MipushTestActivity;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinBind;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.bdopen.BdEntryActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

/** The app's sign-in and device code on their stand-ins: Douyin sign-in, Umeng push and analytics, AMap location. */
public class SignInAndDeviceTest extends StandInTestBase {

    /**
     * Starting the main screen is what triggers push binding, analytics and the location report
     * the tests read.
     */
    private static MainActivity loggedInMain(String mobile) {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs in to Douyin from its bind screen; returns the result screen the sign-in opens. */
    private static BdEntryActivity douyinSignIn() {
        // The caller must already be logged in; the assertion reads the stored login into memory
        // first.
        DouyinBind bind = Robolectric.buildActivity(DouyinBind.class).setup().get();
        assertTrue(LoginInfo.isLogin(bind)); // read at the app's start, as StartActivity does
        bind.findViewById(R.id.btn).performClick();
        // The intent the bind button starts is used to build the result screen, which carries the
        // sign-in through.
        return Robolectric.buildActivity(BdEntryActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void douyinSignInBindsTheAccountAndOpensDouyinTasks() {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010301");
        BdEntryActivity entry = douyinSignIn();
        waitFor("bound", () -> "授权成功！！".equals(text(entry, R.id.textView23)));
        // Everything up to "code=" is stripped, so the code must be the last parameter; a URL
        // ending in "code=abc" expects the openid "dy_abc".
        assertEquals("dy_" + sent("/v4/user/getDouyinTokenBind").replaceAll(".*code=", ""), ((Map<?, ?>) u.get("ext")).get("dy_openid"));
        waitFor("Douyin tasks opened", () -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(DouyinIndexActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherDouyinAccountReplacesTheBoundOneOnlyAfterTheUserAgrees() {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010305");
        @SuppressWarnings("unchecked")
        Map<String, Object> ext = (Map<String, Object>) u.get("ext");
        // A different account already bound makes the server ask before replacing it.
        ext.put("dy_openid", "dy_earlier");
        BdEntryActivity entry = douyinSignIn();
        waitFor("question", () -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您已绑定其他抖音账号，解除绑定后才能绑定此账号", ((TextView) ask.findViewById(R.id.msg)).getText().toString());
        // Nothing is replaced while the question is still open.
        assertEquals("dy_earlier", ext.get("dy_openid"));
        ask.findViewById(R.id.yes).performClick(); // 解除绑定: signs in again
        // Yes starts sign-in again; its intent builds a second result screen.
        BdEntryActivity again = Robolectric.buildActivity(BdEntryActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        waitFor("bound", () -> "授权成功！！".equals(text(again, R.id.textView23)));
        assertTrue(sent("/v4/user/getDouyinTokenBind").contains("&is_agree=1"));
        // Here the code is followed by more parameters, so only the word after "code=" is
        // captured, e.g. "code=abc&is_agree=1" gives "abc".
        assertEquals("dy_" + sent("/v4/user/getDouyinTokenBind").replaceAll(".*code=(\\w+).*", "$1"), ext.get("dy_openid"));
    }

    @Test
    public void pushIsBoundToTheUsersAliasAtStart() {
        MainActivity main = loggedInMain("13800010302");
        Map<String, Object> u = StubServer.user("mobile", "13800010302");
        // The alias of type "TopSpeed" is the user's uid.
        assertEquals(u.get("uid"), PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAlias("TopSpeed"));
        // The local flag turns 1 only after the server has stored the binding, so the test waits
        // for it before reading the table keyed by uid.
        waitFor("binding saved", () -> SPUtil.getIsBindPush(main) == 1);
        assertEquals("1", ((Map<?, ?>) StubServer.table("app_type_token_binding").get(u.get("uid"))).get("type"));
    }

    @Test
    public void tabChoiceAndPagesAreReportedToAnalytics() {
        MainActivity main = loggedInMain("13800010303");
        // Drops the events logged while the main screen started, so only those from the tab click
        // remain.
        MobclickAgent.EVENTS.clear();
        main.findViewById(R.id.navigation_student).performClick();
        // Lets the fragment switch and its page-start report run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.contains("event student_fragment_button"));
        assertTrue(MobclickAgent.EVENTS.contains("pageStart class com.pelsaro.and.liuliu.fragment.StudentFragment"));
    }

    /**
     * The body extra is the push's JSON; setup runs onCreate, which handles it.
     */
    private static MipushTestActivity clickedPush(String body) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MipushTestActivity.class).putExtra("body", body);
        return Robolectric.buildActivity(MipushTestActivity.class, push).setup().get();
    }

    @Test
    public void clickedPushOpensTheScreenOfItsTypeOrItsUrl() {
        // screens[type - 1] is the expected target for push types 1 to 12; types 4 and 5 both open
        // HuoshanIndex, and 1, 11 and 12 open MainActivity.
        Class<?>[] screens = {MainActivity.class, FastIndexActivity.class, DouyinIndexActivity.class, HuoshanIndex.class, HuoshanIndex.class,
                DouyinIndexActivity.class, BookIndex.class, PddIndex.class, WXTaskIndexActivity.class, TaobaoIndexActivity.class, MainActivity.class, MainActivity.class};
        for (int type = 1; type <= screens.length; type++) {
            MipushTestActivity screen = clickedPush("{\"body\":{\"title\":\"任务\"},\"extra\":{\"url\":\"\",\"type\":" + type + "}}");
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals("type " + type, screens[type - 1].getName(), next.getComponent().getClassName());
            // The fragmentTag extra is max(type - 10, 0): types 11 and 12 ask MainActivity for
            // tags 1 and 2, every other type for 0.
            assertEquals("type " + type, Math.max(type - 10, 0), next.getIntExtra("fragmentTag", 0));
            assertTrue(screen.isFinishing());
        }
        // A non-empty url wins over the type: type 3 alone would open DouyinIndexActivity, but
        // here the web screen opens the url with the push's title.
        String url = "https://h5.app.example/topspeed/html/activity.html";
        MipushTestActivity screen = clickedPush("{\"body\":{\"title\":\"新活动\"},\"extra\":{\"url\":\"" + url + "\",\"type\":3}}");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals("新活动", page.getSupportActionBar().getTitle().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationFixIsRecordedWithItsAddress() {
        loggedInMain("13800010304");
        Object uid = StubServer.user("mobile", "13800010304").get("uid");
        // The location report runs on another thread after the main screen starts and is stored
        // under the user's uid.
        waitFor("region recorded", () -> StubServer.table("app_user_add").containsKey(uid));
        Map<?, ?> region = (Map<?, ?>) StubServer.table("app_user_add").get(uid);
        // Joins the stored fields in a fixed order so one comparison checks all five.
        assertEquals("北京市 北京市 西城区 010 110102", region.get("province") + " " + region.get("city") + " "
                + region.get("district") + " " + region.get("citycode") + " " + region.get("adcode"));
    }
}
