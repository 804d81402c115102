/*
 * Covers the update check, master binding, the student reward list, the vote page and the share
 * tasks against StubServer. Tests log in through loggedIn, build each screen with Robolectric, and
 * use waitFor to poll for the server's answers, alerts and toasts. StubServer.publish changes the
 * release the server reports, so the update test sets it back to BuildConfig.VERSION_NAME at its
 * end. The share tests expect the share to fail because WeChat is not installed on the Robolectric
 * device.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.activity.index.Master;
import com.pelsaro.and.liuliu.activity.index.Studentwd;
import com.pelsaro.and.liuliu.activity.index.Subscribe;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The screens added for the code's missing classes: update check, master binding, student rewards, vote page, share tasks. */
public class OwnScreensTest extends AppTestBase {

    /** Logged in as the app is after its start screen has read the saved login. */
    private static Map<String, Object> loggedIn(String mobile) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The same Activity is the Context for saving the login and for reading it back.
        Map<String, Object> u = logIn(a, mobile);
        LoginInfo.isLogin(a);
        return u;
    }

    private static Map<String, Object> ext(Map<String, Object> user) {
        @SuppressWarnings("unchecked")
        Map<String, Object> ext = (Map<String, Object>) user.get("ext");
        return ext;
    }

    @Test
    public void updateCheckFromTheUserPageComparesWithTheServersRelease() {
        loggedIn("13800000101");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IndexFragment index = new IndexFragment();
        // commitNow attaches IndexFragment synchronously, so getView returns its layout straight
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        View update = index.getView().findViewById(R.id.user_index_update);

        StubServer.publish("1.10");
        // The server now reports 1.10. The click fetches that release and offers the update.
        update.performClick();
        waitFor("update offered", () -> alert("发现新版本 1.10，是否更新？") != null);
        alert("发现新版本 1.10，是否更新？").performClick();
        // Accepting the offer queues a DownloadManager request and confirms with a toast.
        assertEquals("正在下载新版本…", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        // The downloaded package is named after the offered version.
        assertEquals("http://cdnimg2.sample-app.example/apk66/liuliu_1.10.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        StubServer.publish(BuildConfig.VERSION_NAME); // also leaves the server as other tests expect it
        update.performClick();
        waitFor("up to date", () -> alert("已是最新版本 " + BuildConfig.VERSION_NAME) != null);
    }

    @Test
    public void bindingAMasterIsRecordedAndAnUnknownIdShowsTheServersMessage() {
        Map<String, Object> master = StubServer.user("mobile", "13800000201");
        Map<String, Object> me = loggedIn("13800000202");
        Master screen = Robolectric.buildActivity(Master.class).setup().get();
        EditText id = screen.findViewById(R.id.i_master_uid);

        // An id the server does not know gets the server's refusal shown in an alert.
        id.setText("99999999");
        screen.findViewById(R.id.i_master_btn).performClick();
        waitFor("refusal", () -> alert("师傅ID不存在") != null);

        id.setText((String) master.get("uid"));
        screen.findViewById(R.id.i_master_btn).performClick();
        // The screen finishes once binding succeeds, and the master's uid is then found in the
        // user's ext on the server.
        waitFor("bound", screen::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(master.get("uid"), ext(me).get("master"));
    }

    @Test
    public void studentRewardsListTheServersStudents() {
        Map<String, Object> me = loggedIn("13800000301");
        Map<String, Object> student = StubServer.user("mobile", "13800000302");
        // Naming me as master makes this the only student listed. dy_flag "1" shows the douyin
        // column as 待领取, while the tixian column shows 未完成.
        ext(student).put("master", me.get("uid"));
        ext(student).put("dy_flag", "1");

        Studentwd screen = Robolectric.buildActivity(Studentwd.class).setup().get();
        ListView list = screen.findViewById(R.id.studentwd_list);
        // Exactly one row, because the fresh user has only the student created above.
        waitFor("student row", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(student.get("uid"), ((TextView) row.findViewById(R.id.adapter_student_award_uid)).getText().toString());
        assertEquals("待领取", ((TextView) row.findViewById(R.id.adapter_student_award_douyin)).getText().toString());
        assertEquals("未完成", ((TextView) row.findViewById(R.id.adapter_student_award_tixian)).getText().toString());
    }

    @Test
    public void votePageIsTheAddressTheServerHandsOut() {
        ToToutou vote = Robolectric.buildActivity(ToToutou.class).setup().get();
        WebView wv = vote.findViewById(R.id.wv);
        // Polled, because the address arrives from the server after the screen is built.
        waitFor("vote page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        // The links table maps the loaded address back to "vote", so the page shown is the one
        // issued for voting.
        assertEquals("vote", StubServer.<String>table("links").get(shadowOf(wv).getLastLoadedUrl()));
    }

    /** Without WeChat on the device the share is refused: the user is told, and the task day is still noted. */
    private static void shareWithoutWechat(Activity screen) {
        waitFor("share tried", () -> {
            screen.findViewById(R.id.btn).performClick(); // does nothing until the link has come
            return "分享失败，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast());
        });
        // Even though the share failed, today's date is stored as the last task day, formatted
        // yyyyMMdd in the US locale.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), SPUtil.getLastTaskDay(screen));
    }

    @Test
    public void subscribeShareTellsTheUserWhenWechatIsMissing() {
        shareWithoutWechat(Robolectric.buildActivity(Subscribe.class).setup().get());
        // A "subscribe" link was issued for this share.
        assertTrue(StubServer.<String>table("links").containsValue("subscribe"));
    }

    @Test
    public void likeShareTellsTheUserWhenWechatIsMissing() {
        shareWithoutWechat(Robolectric.buildActivity(LikeIndex.class).setup().get());
        // A "like" link was issued for this share.
        assertTrue(StubServer.<String>table("links").containsValue("like"));
    }
}
