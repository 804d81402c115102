/*
 * Robolectric tests of the app's IM screens and SDK classes. They cover logging into IM with the
 * account the stub server keeps in its "im" table and listing and opening server notices. They
 * also cover showing a pushed broadcast, and feeding hand-built packets to three SDK classes.
 * laidOut forces a layout pass so list rows exist, and text reads one field of a row. packet()
 * writes the bytes that each read() call receives.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.push.packet.c.f;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.superteam.c.q;
import com.netease.nimlib.superteam.c.t;
import com.netease.nimlib.superteam.c.u;
import com.pelsaro.and.liuliu.activity.common.NIMSystemBroadcastMessageActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.syvalio.api.INIMApi;
import com.syvalio.api.NIMApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer;

/** The app's IM code on the NIM stand-in: login at start, the site messages, a live system broadcast, the packet decoders. */
public class ImTest extends StandInTestBase {

    /**
     * Without measure and layout, a RecyclerView under Robolectric has no child views, so
     * getChildAt(0) would be null; a phone-sized area is enough for the first row.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenLogsTheUserIntoImWithTheServersAccount() {
        // Logging out first means the isLogin wait can only pass through the login that the main
        // screen starts.
        NIMClient.getService(AuthService.class).logout();
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010201");
        Robolectric.buildActivity(MainActivity.class).setup();
        INIMApi im = NIMApi.getInstance(RuntimeEnvironment.getApplication());
        waitFor("IM login", im::isLogin);
        // The "im" table is keyed by uid and holds the accid and token the client must end up
        // with.
        Map<String, Object> account = StubServer.<Map<String, Object>>table("im").get(u.get("uid"));
        assertEquals(account.get("accid"), im.getAccount());
        assertEquals(account.get("token"), im.getToken());
    }

    @Test
    public void noticeListShowsTheServersMessageAndOpeningItMarksItRead() {
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010202");
        long id = StubServer.notice("新任务", "去做抖音任务", "去看看", "2");
        // Calling isLogin loads the stored login before NoticeActivity is built.
        assertTrue(LoginInfo.isLogin(RuntimeEnvironment.getApplication())); // read at the app's start, as StartActivity does
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.notice_listview);
        waitFor("messages listed", () -> list.getAdapter().getItemCount() == 1);
        View row = laidOut(list).getChildAt(0);
        long sendTime = (Long) StubServer.<Map<String, Object>>table("notices").get(String.valueOf(id)).get("send_time");
        // send_time is in seconds, so it is multiplied by 1000 for Date: 1700000000 becomes
        // 1700000000000 ms. It is then formatted as HH:mm in the default time zone.
        assertEquals("66联盟 去做抖音任务 " + new SimpleDateFormat("HH:mm").format(new Date(sendTime * 1000)), text(row, R.id.nim_system_broadcast_msg_user)
                + " " + text(row, R.id.nim_system_broadcast_msg_content) + " " + text(row, R.id.nim_system_broadcast_msg_update_time));
        // Nothing is read yet, so the unread counter equals the number of notices in the table.
        assertEquals(String.valueOf(StubServer.table("notices").size()), text(row, R.id.nim_system_broadcast_msg_unread_counter));
        row.performClick();
        Intent open = shadowOf(notices).getNextStartedActivity();
        NIMSystemBroadcastMessageActivity detail = Robolectric.buildActivity(NIMSystemBroadcastMessageActivity.class, open).setup().get();
        // The detail row's extra button follows the notice's landing value "2" to the screen
        // checked below.
        laidOut(detail.findViewById(R.id.nim_broadcast_msg)).getChildAt(0).findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
        assertEquals(DouyinIndexActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Marking read reaches the server asynchronously, so the test waits for the id to appear
        // in the user's reads.
        waitFor("read on the server", () -> StubServer.<Collection<?>>table("reads").get(u.get("uid")).contains(id));
    }

    @Test
    public void liveBroadcastIsListedOnTop() {
        // The login info is saved and login is called before the push, so the push can report
        // delivery (true).
        NIMApi.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo("tok", "acc1", "key1");
        NIMApi.getInstance(RuntimeEnvironment.getApplication()).login();
        NIMSystemBroadcastMessageActivity screen = Robolectric.buildActivity(NIMSystemBroadcastMessageActivity.class).setup().get();
        assertTrue(NIMClient.pushBroadcastMessage(new BroadcastMessage(
                "{\"id\":7,\"title\":\"新任务\",\"content\":\"去做\",\"btn_txt\":\"去看看\",\"landing\":\"2\",\"send_time\":1700000000}")));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(screen.findViewById(R.id.nim_broadcast_msg));
        // The pushed broadcast must be the first row, above anything listed earlier.
        assertEquals("新任务", ((TextView) list.getChildAt(0).findViewById(R.id.nim_system_broadcast_msg_detail_title)).getText().toString());
    }

    /**
     * Layout: command int, status int 200, then each body value by its Java type. Integer writes 4
     * bytes, Long 8 and Boolean 1; anything else is cast to String and written with writeUTF's
     * 2-byte length prefix. For example, packet(6, 99L) is 4+4+8 = 16 bytes.
     */
    private static f packet(int command, Object... body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(command);
        out.writeInt(200);
        for (Object o : body) {
            if (o instanceof Integer) out.writeInt((Integer) o);
            else if (o instanceof Long) out.writeLong((Long) o);
            else if (o instanceof Boolean) out.writeBoolean((Boolean) o);
            else out.writeUTF((String) o);
        }
        return new f(bytes.toByteArray());
    }

    @Test
    public void superTeamPacketsDecodeTheirFields() throws Exception {
        q members = new q();
        // The body is a count of 2, two account strings and a long, and the assertions expect
        // those accounts in order and 1234.
        members.read(packet(5, 2, "acc1", "acc2", 1234L));
        assertArrayEquals(new Object[]{"acc1", "acc2"}, members.b().toArray());
        assertEquals(1234L, members.a());
        q other = new q();
        // A body holding only a long is expected to give a null list while the long still reads as
        // 99.
        other.read(packet(6, 99L));
        assertEquals(null, other.b());
        assertEquals(99L, other.a());

        t infos = new t();
        // The assertions expect "名字", written after key 3, at key 3 of the first entry, then the
        // boolean and the long in order.
        infos.read(packet(109, 1, 2, 1, "tid1", 3, "名字", true, 5678L));
        assertEquals("名字", infos.a().get(0).get(3));
        assertTrue(infos.c());
        assertEquals(5678L, infos.b());

        u changes = new u();
        // Here the body opens with a string id before the entry list, and the assertions expect it
        // back alongside key 4's value, false and 42.
        changes.read(packet(113, "tid2", 1, 1, 4, "x", false, 42L));
        assertEquals("tid2", changes.a());
        assertEquals("x", changes.b().get(0).get(4));
        assertFalse(changes.d());
        assertEquals(42L, changes.c());
    }
}
