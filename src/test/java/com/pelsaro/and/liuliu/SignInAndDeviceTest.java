package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelsaro.and.liuliu.activity.common.MipushTestActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinBind;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.bdopen.BdEntryActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

/** The app's sign-in and device code on their stand-ins: Douyin sign-in, Umeng push and analytics, AMap location. */
public class SignInAndDeviceTest extends StandInTestBase {

    private static MainActivity loggedInMain(String mobile) {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void douyinSignInSendsTheAuthCodeForBinding() {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000301");
        DouyinBind bind = Robolectric.buildActivity(DouyinBind.class).setup().get();
        assertTrue(LoginInfo.isLogin(bind)); // read at the app's start, as StartActivity does
        bind.findViewById(R.id.btn).performClick();
        Intent result = shadowOf(bind).getNextStartedActivity();
        assertEquals(BdEntryActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(BdEntryActivity.class, result).setup();
        waitFor("binding request", () -> sent("/v4/user/getDouyinTokenBind") != null);
        assertTrue(sent("/v4/user/getDouyinTokenBind"), sent("/v4/user/getDouyinTokenBind").matches(".*uid=" + u.get("uid_code") + "&.*&code=\\w{32}"));
    }

    @Test
    public void pushIsBoundToTheUsersAliasAtStart() {
        loggedInMain("13800000302");
        Map<String, Object> u = StubServer.user("mobile", "13800000302");
        assertEquals(u.get("uid"), PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAlias("TopSpeed"));
        waitFor("binding request", () -> sent("/v4/msg/app_type_token_binding") != null);
        assertTrue(sent("/v4/msg/app_type_token_binding").contains("uid=" + u.get("uid_code") + "&"));
    }

    @Test
    public void tabChoiceAndPagesAreReportedToAnalytics() {
        MainActivity main = loggedInMain("13800000303");
        MobclickAgent.EVENTS.clear();
        main.findViewById(R.id.navigation_student).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.contains("event student_fragment_button"));
        assertTrue(MobclickAgent.EVENTS.contains("pageStart class com.pelsaro.and.liuliu.fragment.StudentFragment"));
    }

    @Test
    public void clickedPushOpensTheScreenOfItsType() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MipushTestActivity.class)
                .putExtra("body", "{\"body\":{\"title\":\"抖音任务\"},\"extra\":{\"url\":\"\",\"type\":3}}");
        MipushTestActivity screen = Robolectric.buildActivity(MipushTestActivity.class, push).setup().get();
        assertEquals(DouyinIndexActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationFixIsReportedWithItsAddress() {
        loggedInMain("13800000304");
        waitFor("region report", () -> sent("/v4/region/app_user_add") != null);
        assertTrue(sent("/v4/region/app_user_add"), sent("/v4/region/app_user_add")
                .contains("&getprovince=北京市&getcity=北京市&getdistrict=西城区&getcitycode=010&getadcode=110102&created_at="));
    }
}
