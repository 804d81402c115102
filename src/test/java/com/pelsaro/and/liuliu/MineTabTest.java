/*
 * Drives the main screen's "mine" tab, and the screens it opens, against StubServer. Each test
 * creates or edits a server-side user map, logs in through logIn, builds MainActivity and waits
 * for the fetched fields to appear before asserting. The mine helpers reset IndexFragment's static
 * refreshTime before every build, so the tab fetches again even when a test builds it twice.
 * Several tests edit the returned user map after logging in, and the next fetch then answers with
 * the edited fields. The main field always holds the most recently built screen, and started
 * activities and system services are read from it.
 */
package com.pelsaro.and.liuliu;

import static com.pelsaro.and.liuliu.HomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonShowActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.index.Capital;
import com.pelsaro.and.liuliu.activity.index.Master;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.H5;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.syvalio.api.INIMApi;
import com.syvalio.api.NIMApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

/** The "mine" tab (IndexFragment) against the server's user: what it shows, its rows, logging out, an expired login; the account and link screens it opens. */
public class MineTabTest extends AppTestBase {

    /**
     * Set by every call to mine(). Assertions read the started intents, the clipboard and the
     * finishing state from it, so it refers to the latest MainActivity built.
     */
    private MainActivity main;

    /** A logged-in server user's main screen with the "mine" tab opened; returns the tab's view. */
    private View mine(String mobile) throws Exception {
        // A throwaway plain Activity serves only as the Context for logging in. The MainActivity
        // built afterwards reads that saved login.
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        return mine();
    }

    private View mine() throws Exception {
        // The tab fetches the user at most every 5 s (a static stamp); each test stands for a fresh start of the app.
        Field stamp = IndexFragment.class.getDeclaredField("refreshTime");
        // setLong(null, 0) works because the field is static. A stamp of zero makes the last fetch
        // look long past, so the tab requests the user as soon as it opens.
        stamp.setAccessible(true);
        stamp.setLong(null, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the navigation item adds the fragment tagged "mine". Idling the main looper
        // runs that posted work before the lookup below; without it the fragment or its view could
        // still be missing.
        main.findViewById(R.id.navigation_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if v
        // does not contain it.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> part(Map<String, Object> user, String name) {
        // Unchecked cast: StubServer users nest "ext" and "account" as maps. The tests put values
        // into the returned map and expect the server to answer with them.
        return (Map<String, Object>) user.get(name);
    }

    @Test
    public void showsTheServersUserAndCopiesTheId() throws Exception {
        // The master is a second server user; only its uid is linked into u's ext map.
        Map<String, Object> master = StubServer.user("mobile", "13800014101");
        Map<String, Object> u = StubServer.user("mobile", "13800014102");
        part(u, "ext").put("master", master.get("uid"));
        part(u, "account").put("money", 2.5);
        View v = mine("13800014102");
        // The uid line changes only once the fetch has arrived. Waiting on it keeps the assertions
        // below from reading the layout's initial texts.
        waitFor("user shown", () -> text(v, R.id.user_index_uid).equals("ID: " + u.get("uid")));
        // The mobile number is masked: the first three and last four digits are kept, with four
        // stars between them.
        assertEquals("138****4102", text(v, R.id.user_index_mobile));
        assertEquals("（更换）", text(v, R.id.user_index_mobile_bind));
        // Money counts 10000 points per unit, so 2.5 is 25000 points. At that size the count is
        // shown in 万, while 5700 in the next test is shown as a plain number.
        assertEquals("2.5万", text(v, R.id.user_index_money));
        // With a master bound, this row shows the master's uid instead of the bind prompt expected
        // in the next test.
        assertEquals(master.get("uid"), text(v, R.id.user_index_master));
        // The copy button puts the bare uid on the clipboard, without the "ID: " prefix shown in
        // the view.
        v.findViewById(R.id.user_index_uid_copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(u.get("uid"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Map<String, Object> u = StubServer.user("mobile", "13800014103");
        // In double arithmetic, 0.57 × 10000 comes out slightly under 5700. The expected 5700
        // therefore holds only if the tab rounds rather than truncates.
        part(u, "account").put("money", 0.57);
        View v = mine("13800014103");
        waitFor("user shown", () -> text(v, R.id.user_index_uid).equals("ID: " + u.get("uid")));
        assertEquals("5700", text(v, R.id.user_index_money)); // rounded to the nearest point
        // No master in ext, so the row shows its bind prompt.
        assertEquals("绑定师傅", text(v, R.id.user_index_master));
        // Each pair is a row id and the activity its click must start. Clicks run in this order.
        Object[][] rows = {{R.id.user_index_master, Master.class}, {R.id.user_index_phone, Phone.class}, {R.id.user_index_cash, Capital.class},
                {R.id.user_index_myaccount, MyAccountActivity.class}, {R.id.user_index_mylink, MyLinkActivity.class},
                {R.id.user_index_agreement, AppAgreement.class}, {R.id.user_index_policy, AppPolicy.class}};
        for (Object[] row : rows) {
            v.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only its
            // own row's click. A row that started nothing fails here with a NullPointerException.
            Intent it = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), it.getComponent().getClassName());
            // Only the phone row passes an extra: the logged-in mobile, unmasked, under "phone".
            if (row[1] == Phone.class) assertEquals("13800014103", it.getStringExtra("phone"));
        }
    }

    @Test
    public void userWithoutAPhoneStillSeesTheirIdAndMoney() throws Exception {
        // The login happens before the user is edited, so the app keeps its token while the next
        // fetch returns the edited fields.
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800014111");
        u.put("mobile", ""); // no phone bound: the server sends a JSON null
        part(u, "account").put("money", 0.01);
        View v = mine();
        waitFor("user shown", () -> text(v, R.id.user_index_uid).equals("ID: " + u.get("uid")));
        // A null mobile leaves the text empty instead of masked. Money of 0.01 is 100 points at
        // the same 10000-per-unit rate.
        assertEquals("", text(v, R.id.user_index_mobile));
        assertEquals("100", text(v, R.id.user_index_money));
    }

    @Test
    public void switchesKeepTheirSetting() throws Exception {
        View v = mine("13800014104");
        Switch photo = v.findViewById(R.id.user_index_switch), task = v.findViewById(R.id.user_index_task_switch);
        // The switches are flipped from whatever state they start in, so the test holds for either
        // default.
        boolean photoOn = photo.isChecked(), taskOn = task.isChecked();
        photo.performClick();
        task.performClick();
        // The second mine() builds a new MainActivity and tab. The flipped states surviving this
        // rebuild show they are stored outside the views.
        View again = mine("13800014104");
        assertEquals(!photoOn, ((Switch) again.findViewById(R.id.user_index_switch)).isChecked());
        assertEquals(!taskOn, ((Switch) again.findViewById(R.id.user_index_task_switch)).isChecked());
    }

    @Test
    public void cacheRowClearsTheDownloadedUpdates() throws Exception {
        View v = mine("13800014105");
        // On an empty cache, the row only reports that there is nothing to clear.
        v.findViewById(R.id.user_index_cache).performClick();
        assertNotNull(alert("没有缓存"));
        // The row clears the "update" folder under AppUtil.getDiskCacheDir. A 1024-byte file
        // written there makes the cache non-empty.
        File dir = new File(AppUtil.getDiskCacheDir(main), "update"), apk = new File(dir, "liuliu_1.1.apk");
        dir.mkdirs();
        Files.write(apk.toPath(), new byte[1024]);
        v.findViewById(R.id.user_index_cache).performClick();
        assertNotNull(alert("清除成功！"));
        // No wait is needed, because the file is already deleted when this runs straight after the
        // click.
        assertFalse(apk.exists());
    }

    @Test
    public void qqGroupRowJoinsWithTheConfiguredKeyOrSaysQqIsMissing() throws Exception {
        Cfg.init(Robolectric.buildActivity(Activity.class).setup().get()); // as the start screen does
        // Cfg loads the server's config in the background. The tab reads the group key from it, so
        // the test waits until the key for "index" is present.
        waitFor("server's config", () -> "stubGroupIndex".equals(Cfg.gqqKey("index")));
        View v = mine("13800014106");
        v.findViewById(R.id.user_index_gqq).performClick();
        // %26 and %3D are the percent-encoded & and =. The key therefore sits as a k parameter
        // inside a URL that is itself encoded in the intent's data.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("%26k%3DstubGroupIndex"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The row then shows the alert checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ to open it
        v.findViewById(R.id.user_index_gqq).performClick();
        assertNotNull(alert("未安装QQ或安装的版本不支持"));
    }

    @Test
    public void logoutEndsTheLoginAndImAndGoesToTheStartScreen() throws Exception {
        // Any IM session left by an earlier test is ended first, so the isLogin wait below
        // reflects this test's login.
        NIMClient.getService(AuthService.class).logout();
        View v = mine("13800014107");
        INIMApi im = NIMApi.getInstance(RuntimeEnvironment.getApplication());
        // The IM login completes only after the tab opens. Logging out before then would leave
        // nothing for the assertion on im.isLogin to prove.
        waitFor("IM login", im::isLogin);
        v.findViewById(R.id.user_index_logout).performClick();
        // The logout runs only once the confirmation dialog is accepted.
        alert("确定退出登录？").performClick();
        // Both the app login and the IM session are ended. Then StartActivity is started and the
        // main screen finishes.
        assertFalse(LoginInfo.isLogin(main));
        assertFalse(im.isLogin());
        assertEquals(StartActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredLoginLogsOutWithTheServersMessage() throws Exception {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800014108");
        u.put("login_token", "expired"); // the server no longer knows the app's token
        mine();
        // Polled, because the tab's fetch answers after mine() returns. The alert text is the
        // server's expiry message.
        waitFor("server's message", () -> alert("登陆已过期，请重新进入") != null);
        // The saved login is already cleared while the message is still showing, before the user
        // dismisses it.
        assertFalse(LoginInfo.isLogin(main));
        alert("登陆已过期，请重新进入").performClick();
        // Dismissing the expiry message starts ExitActivity, not the StartActivity that a normal
        // logout opens.
        assertEquals(ExitActivity.class.getName(), next(main));
    }

    @Test
    public void myLinkBridgeOpensThePersonScreens() throws Exception {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800014109");
        // Built after login, so the link page has a logged-in user when its bridge methods run.
        MyLinkActivity link = Robolectric.buildActivity(MyLinkActivity.class).setup().get();
        WebView wv = link.findViewById(R.id.link_webview);
        Object[][] calls = {{"toDouyinPerson", DouyinPersonSubmitActivity.class}, {"toShowDouyinPerson", DouyinPersonShowActivity.class},
                {"toKSPerson", FastPersonSubmitActivity.class}, {"toShowKSPerson", FastPersonShowActivity.class}};
        for (Object[] c : calls) {
            // Each bridge method is invoked by name, as the page would call it, and must start
            // exactly the paired screen.
            js(bridge(wv), (String) c[0]);
            assertEquals(((Class<?>) c[1]).getName(), next(link));
        }
    }

    @Test
    public void myAccountShowsTheUsersAccountPage() throws Exception {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800014110");
        assertTrue(LoginInfo.isLogin(RuntimeEnvironment.getApplication())); // read at the app's start, as StartActivity does
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("我的账户", account.getSupportActionBar().getTitle().toString());
        WebView wv = account.findViewById(R.id.wv);
        // The query uses uid_code, not uid, plus the login token. A ts parameter follows, so the
        // URL checks below compare only prefixes.
        String login = "?uid=" + u.get("uid_code") + "&login_token=" + u.get("login_token");
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(H5.user_account + login + "&ts="));
        // The account page must be served over https.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.app.example/"));
        // The bridge's getLoginParam returns the same query string the page URL was built with,
        // without the ts part.
        assertEquals(login, js(bridge(wv), "getLoginParam"));
    }
}
