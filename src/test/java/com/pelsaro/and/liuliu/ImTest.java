package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.syvalio.api.NIMApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The app's IM code on the NIM stand-in: login at start, a live system broadcast, the packet decoders. */
public class ImTest extends StandInTestBase {

    @Test
    public void mainScreenLogsTheUserIntoIm() {
        NIMClient.getService(AuthService.class).logout();
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000201");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("IM login", () -> NIMApi.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }

    @Test
    public void liveBroadcastIsListedAndOpensItsTask() {
        NIMApi.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo("tok", "acc1", "key1");
        NIMApi.getInstance(RuntimeEnvironment.getApplication()).login();
        NIMSystemBroadcastMessageActivity screen = Robolectric.buildActivity(NIMSystemBroadcastMessageActivity.class).setup().get();
        assertTrue(NIMClient.pushBroadcastMessage(new BroadcastMessage(
                "{\"id\":7,\"title\":\"新任务\",\"content\":\"去做\",\"btn_txt\":\"去看看\",\"landing\":\"2\",\"send_time\":1700000000}")));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.nim_broadcast_msg);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("新任务", ((TextView) list.getChildAt(0).findViewById(R.id.nim_system_broadcast_msg_detail_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
        assertEquals(DouyinIndexActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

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
        members.read(packet(5, 2, "acc1", "acc2", 1234L));
        assertArrayEquals(new Object[]{"acc1", "acc2"}, members.b().toArray());
        assertEquals(1234L, members.a());
        q other = new q();
        other.read(packet(6, 99L));
        assertEquals(null, other.b());
        assertEquals(99L, other.a());

        t infos = new t();
        infos.read(packet(109, 1, 2, 1, "tid1", 3, "名字", true, 5678L));
        assertEquals("名字", infos.a().get(0).get(3));
        assertTrue(infos.c());
        assertEquals(5678L, infos.b());

        u changes = new u();
        changes.read(packet(113, "tid2", 1, 1, 4, "x", false, 42L));
        assertEquals("tid2", changes.a());
        assertEquals("x", changes.b().get(0).get(4));
        assertFalse(changes.d());
        assertEquals(42L, changes.c());
    }
}
