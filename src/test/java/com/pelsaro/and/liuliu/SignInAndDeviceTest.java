package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.MipushTestActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinBind;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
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

    private static MainActivity loggedInMain(String mobile) {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs in to Douyin from its bind screen; returns the result screen the sign-in opens. */
    private static BdEntryActivity douyinSignIn() {
        DouyinBind bind = Robolectric.buildActivity(DouyinBind.class).setup().get();
        assertTrue(LoginInfo.isLogin(bind)); // read at the app's start, as StartActivity does
        bind.findViewById(R.id.btn).performClick();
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
        assertEquals("dy_" + sent("/v4/user/getDouyinTokenBind").replaceAll(".*code=", ""), ((Map<?, ?>) u.get("ext")).get("dy_openid"));
        waitFor("Douyin tasks opened", () -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(DouyinIndexActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherDouyinAccountReplacesTheBoundOneOnlyAfterTheUserAgrees() {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010305");
        @SuppressWarnings("unchecked")
        Map<String, Object> ext = (Map<String, Object>) u.get("ext");
        ext.put("dy_openid", "dy_earlier");
        BdEntryActivity entry = douyinSignIn();
        waitFor("question", () -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您已绑定其他抖音账号，解除绑定后才能绑定此账号", ((TextView) ask.findViewById(R.id.msg)).getText().toString());
        assertEquals("dy_earlier", ext.get("dy_openid"));
        ask.findViewById(R.id.yes).performClick(); // 解除绑定: signs in again
        BdEntryActivity again = Robolectric.buildActivity(BdEntryActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        waitFor("bound", () -> "授权成功！！".equals(text(again, R.id.textView23)));
        assertTrue(sent("/v4/user/getDouyinTokenBind").contains("&is_agree=1"));
        assertEquals("dy_" + sent("/v4/user/getDouyinTokenBind").replaceAll(".*code=(\\w+).*", "$1"), ext.get("dy_openid"));
    }

    @Test
    public void pushIsBoundToTheUsersAliasAtStart() {
        MainActivity main = loggedInMain("13800010302");
        Map<String, Object> u = StubServer.user("mobile", "13800010302");
        assertEquals(u.get("uid"), PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAlias("TopSpeed"));
        waitFor("binding saved", () -> SPUtil.getIsBindPush(main) == 1);
        assertEquals("1", ((Map<?, ?>) StubServer.table("app_type_token_binding").get(u.get("uid"))).get("type"));
    }

    @Test
    public void tabChoiceAndPagesAreReportedToAnalytics() {
        MainActivity main = loggedInMain("13800010303");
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
    public void locationFixIsRecordedWithItsAddress() {
        loggedInMain("13800010304");
        Object uid = StubServer.user("mobile", "13800010304").get("uid");
        waitFor("region recorded", () -> StubServer.table("app_user_add").containsKey(uid));
        Map<?, ?> region = (Map<?, ?>) StubServer.table("app_user_add").get(uid);
        assertEquals("北京市 北京市 西城区 010 110102", region.get("province") + " " + region.get("city") + " "
                + region.get("district") + " " + region.get("citycode") + " " + region.get("adcode"));
    }
}
