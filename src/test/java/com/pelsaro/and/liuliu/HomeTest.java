/*
 * Robolectric tests of the main screen and its neighbouring screens. Each test gets the app into a
 * state through the stub server and the login helper, then drives activities and their WebView
 * bridges. It reads the results from activity shadows, dialogs and server tables. main() builds
 * MainActivity on a chosen tab, and tab() looks its fragments up by tag. next() drains the queue
 * of started activities, so each check only sees what the last action started. Where the stub
 * server answers off the main thread, the tests use waitFor rather than a single idle of the
 * looper.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.NoticeActivity;
import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.Comment;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.StudentList;
import com.pelsaro.and.liuliu.activity.index.Subscribe;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

/** The main screen: its tabs, the privacy dialog, the message badge, the tasks page's and students tab's bridges, leaving and coming back. */
public class HomeTest extends AppTestBase {

    /**
     * The mobile argument is optional: null keeps whatever login state already exists. fragmentTag
     * picks the starting tab: 0 opens on the tasks page and 2 opens on the students tab, as the
     * tests below show. Idling the main looper after setup runs the posted fragment work, so tab()
     * finds the fragments in place.
     */
    private static MainActivity main(String mobile, int fragmentTag) {
        // Logging in goes through a throwaway plain Activity before MainActivity exists, so the
        // main screen is created already logged in.
        if (mobile != null) logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragmentTag", fragmentTag);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns null for a tag whose fragment was never added, which the logged-out test depends on
     * for the student tab.
     */
    private static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The screen the activity started last, or null. */
    static String next(Activity a) {
        // Drains every queued start and keeps only the last, so a later call only sees activities
        // started after this one; null means nothing was started.
        Intent it, last = null;
        while ((it = shadowOf(a).getNextStartedActivity()) != null) last = it;
        return last == null ? null : last.getComponent().getClassName();
    }

    /**
     * Idling after the click lets the fragment switch or the started activity settle before the
     * assertions run.
     */
    private static void click(MainActivity main, int item) {
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenForALoggedInUserAndBackAtTheRootMovesTheAppAway() {
        // The returned user map supplies the uid_code and login_token that the tasks page URL must
        // carry.
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800014001");
        // No mobile is passed because the user is already logged in just above.
        MainActivity main = main(null, 0);
        WebView home = tab(main, "home").getView().findViewById(R.id.wv);
        String page = shadowOf(home).getLastLoadedUrl();
        // Only the prefix is compared, since the ts value after it changes from run to run; the
        // uid and token must appear in this order.
        assertTrue(page, page.startsWith("https://h5.app-host.example/topspeed/html/tasks.html?uid=" + u.get("uid_code") + "&login_token=" + u.get("login_token") + "&ts="));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.getSettings().getMixedContentMode()); // no plain-http script beside the bridge
        // A failure that is not the main frame must leave the API host index alone and start no
        // screen, unlike the login page's main-frame failure.
        int host = SPUtil.getHostIndex(main);
        failLoad(home, false); // a missing image or script: the page still works
        assertEquals(host, SPUtil.getHostIndex(main));
        assertNull(next(main));
        // Each bottom-navigation click shows its own tab and hides the one before it, going tasks,
        // students, mine and back to tasks.
        click(main, R.id.navigation_student);
        assertTrue(tab(main, "student").isVisible());
        assertTrue(tab(main, "home").isHidden());
        click(main, R.id.navigation_index);
        assertTrue(tab(main, "mine").isVisible());
        assertTrue(tab(main, "student").isHidden());
        click(main, R.id.navigation_tasks);
        assertTrue(tab(main, "home").isVisible());
        // Back at the root is consumed (true) and moves the task to the back instead of finishing
        // the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // fragmentTag 2 starts a second main screen directly on the students tab, with the tasks
        // tab hidden.
        MainActivity students = main("13800014001", 2);
        assertTrue(tab(students, "student").isVisible());
        assertTrue(tab(students, "home").isHidden());
    }

    @Test
    public void studentsAndMineTabsSendALoggedOutUserToTheStartScreen() {
        // Without a login, the students and mine items start StartActivity instead of switching.
        // The tasks tab stays visible, and the student fragment is never added.
        MainActivity main = main(null, 0);
        click(main, R.id.navigation_student);
        assertEquals(StartActivity.class.getName(), next(main));
        click(main, R.id.navigation_index);
        assertEquals(StartActivity.class.getName(), next(main));
        assertTrue(tab(main, "home").isVisible());
        assertNull(tab(main, "student"));
    }

    @Test
    public void privacyDialogShowsUntilAgreedAndDecliningClosesTheScreen() {
        // On the first start, the privacy dialog is up, and its negative button finishes the
        // screen.
        MainActivity first = main(null, 0);
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 暂不使用
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // Declining did not store anything, so the next start builds a new dialog, which the
        // assertNotSame checks.
        main(null, 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(asked, again);
        assertEquals("同意", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());

        MainActivity later = main(null, 0);
        // After agreeing, a later start creates no dialog, so the latest dialog is still the one
        // that was agreed to.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertFalse(later.isFinishing());
    }

    @Test
    public void messageBadgeCountsTheUnopenedSiteMessagesAndOpensTheList() {
        Map<String, Object> u = StubServer.user("mobile", "13800014003");
        long read = StubServer.notice("已读", "看过了", "去看看", "2");
        StubServer.notice("未读", "还没看", "去看看", "2");
        // Every notice except the one already read counts as unread; with only these two notices
        // in the table, the badge must read "1".
        String unread = String.valueOf(StubServer.table("notices").size() - 1);
        // The activity comes back through a one-element array because the lambda can only capture
        // effectively final variables.
        MainActivity[] screen = new MainActivity[1];
        // The server reads the user's opened messages to answer; holding them back until the screen is up lets the
        // reply come after the toolbar is drawn, as on a phone (under Robolectric it would otherwise come first).
        StubServer.<Collection<Object>>table("reads").computeIfAbsent((String) u.get("uid"), k -> {
            screen[0] = main("13800014003", 0);
            // The opened set holds only the first notice's id, so the second notice is the one the
            // badge counts.
            Collection<Object> opened = ConcurrentHashMap.newKeySet();
            opened.add(read);
            return opened;
        });
        MainActivity main = screen[0];
        // contentEquals is used because getText returns a CharSequence, not a String.
        waitFor("badge " + unread, () -> unread.contentEquals(((TextView) main.findViewById(R.id.badge_num)).getText()));
        // The badge's parent view is the clickable item. Login is checked at click time, so the
        // same item opens the notices when logged in and StartActivity after logout.
        View item = (View) main.findViewById(R.id.badge_num).getParent();
        item.performClick();
        assertEquals(NoticeActivity.class.getName(), next(main));
        LoginInfo.logout(main);
        item.performClick();
        assertEquals(StartActivity.class.getName(), next(main));
    }

    @Test
    public void tasksPageBridgeOpensTheAccountAndStudentsReloadsAndReadsPackages() throws Exception {
        // The bridge is driven directly, as the tasks page's script would call it.
        MainActivity main = main("13800014004", 0);
        WebView wv = tab(main, "home").getView().findViewById(R.id.wv);
        js(bridge(wv), "toAccount");
        assertEquals(MyAccountActivity.class.getName(), next(main));
        js(bridge(wv), "toStudent");
        shadowOf(Looper.getMainLooper()).idle();
        // toStudent selects the students item in the navigation as well as showing its fragment.
        assertEquals(R.id.navigation_student, main.navigation.getSelectedItemId());
        assertTrue(tab(main, "student").isVisible());
        // Reloads are counted before the call, so the check is exactly one more reload, whatever
        // happened at load time.
        int reloads = shadowOf(wv).getReloadInvocations();
        js(bridge(wv), "refresh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, shadowOf(wv).getReloadInvocations());

        // A package is installed on the shadow package manager with a known version. collectPk
        // must return JSON carrying those version fields, and an empty string for a package that
        // is not installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionName = "8.0.40";
        wx.versionCode = 2380;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(main.getPackageManager()).installPackage(wx);
        JSONObject pk = new JSONObject((String) js(bridge(wv), "collectPk", "com.tencent.mm"));
        assertEquals("8.0.40", pk.getString("versionName"));
        assertEquals(2380, pk.getInt("versionCode"));
        assertEquals("", js(bridge(wv), "collectPk", "com.example.absent"));
    }

    @Test
    public void tasksPageChannelOpenersStartTheirScreens() throws Exception {
        String uid = (String) StubServer.user("mobile", "13800014005").get("uid");
        MainActivity main = main("13800014005", 0);
        // The channel checks below begin only once the device check entry exists for this user.
        waitFor("device check", () -> StubServer.table("shumeng_log").containsKey(uid)); // answered and stored before this log
        WebView wv = tab(main, "home").getView().findViewById(R.id.wv);
        js(bridge(wv), "read");
        // The Read screen is built from the intent that the bridge started, then the test waits
        // until its banner container holds a child view.
        Read read = Robolectric.buildActivity(Read.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("banner", () -> ((ViewGroup) read.findViewById(R.id.advert_read_container)).getChildCount() > 0);
        // Pairs of bridge method and expected screen. Each call is checked with next(), so a
        // failure message names the method. The earlier "read" start was already taken off the
        // queue, so it cannot be mistaken for the new one.
        Object[][] channels = {{"huoshan", HuoshanIndex.class}, {"read", Read.class}, {"comment", Comment.class},
                {"subscribe", Subscribe.class}, {"like", LikeIndex.class}, {"look", LookIndex.class}, {"book", BookIndex.class},
                {"pdd", PddIndex.class}, {"mini", MiniIndex.class}, {"vote", ToToutou.class}, {"shot", ShotIndex.class},
                {"wxTask", WXTaskIndexActivity.class}, {"taobao", TaobaoIndexActivity.class}};
        for (Object[] c : channels) {
            js(bridge(wv), (String) c[0]);
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next(main));
        }
    }

    @Test
    public void studentsTabShowsTheInviteWithItsQrCodeAndItsBridgeListsAndShares() throws Exception {
        // The invite text embeds the number of rows in the users table. The QR image must decode
        // to the invite link carrying this user's uid as master.
        Map<String, Object> u = StubServer.user("mobile", "13800014006");
        MainActivity main = main("13800014006", 2);
        View v = tab(main, "student").getView();
        TextView invite = v.findViewById(R.id.student_tv_share_text);
        waitFor("invite text", () -> invite.getText().length() > 0);
        assertEquals("已有" + StubServer.table("users").size() + "人在这里赚零花钱，快来一起吧！", invite.getText().toString());
        // The cast fails unless the QR image view holds a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.student_qr1)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        // getPixels fills ARGB ints row by row with stride w, which is the layout
        // RGBLuminanceSource takes.
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals("http://h5.app.example/topspeed/html/share/invite.html?master=" + u.get("uid"), link);

        WebView wv = v.findViewById(R.id.wv);
        // The students page must be loaded over https.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://"));
        js(bridge(wv), "toStudentList");
        assertEquals(StudentList.class.getName(), next(main));
        Thread script = new Thread(() -> js(bridge(wv), "shareToWx")); // a WebView calls its bridge on a thread of its own
        script.start();
        script.join();
        // The share dialog is posted to the main thread by the bridge call, so the looper must run
        // before the dialog can show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.alert_share_text));
    }

    @Test
    public void netErrorRetryAndSchemeReopenTheAppAndExitClosesIt() {
        // Retry on the network error screen reopens MainActivity and finishes itself.
        NetErrorActivity error = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
        error.findViewById(R.id.activity_net_error_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(error));
        assertTrue(error.isFinishing());

        // As the task root, the scheme screen starts StartActivity and finishes.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), next(scheme));
        assertTrue(scheme.isFinishing());
        // The task-root flag is set before setup, so the activity already sees false when it
        // starts; it then starts nothing and only finishes.
        ActivityController<SchemeActivity> inTask = Robolectric.buildActivity(SchemeActivity.class);
        shadowOf(inTask.get()).setIsTaskRoot(false);
        assertNull(next(inTask.setup().get()));
        assertTrue(inTask.get().isFinishing());

        ExitActivity.go(error);
        Intent exit = shadowOf(error).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // Masking tests only that one flag bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // create() alone is enough for the exit screen to finish and kill the process.
        ExitActivity closing = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
        assertTrue(closing.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
