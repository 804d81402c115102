/*
 * Checks the site messages against the stub server: each test stores messages with
 * StubServer.notice, logs a user in, opens the notice list and follows its single row into the
 * broadcast message list. The list is newest first, so a message's row is found by counting stored
 * messages with a larger id. Reads are checked in the server's reads table and taps in its clicks
 * table, and a message's landing code decides which screen a tap starts.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.NIMSystemBroadcastMessageActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeActivity;
import com.pelsaro.and.liuliu.activity.common.ShowMsg;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

/** The site messages past the notice list: the message list screen, its reads, clicks and landings, the message screen. */
public class MessagesTest extends StandInTestBase {

    /** Logs in and opens the notice list, as the main screen's message button does, once the server's messages are in. */
    private static NoticeActivity notices(String mobile) {
        // A bare Activity serves only as the context for logging in.
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        assertTrue(LoginInfo.isLogin(RuntimeEnvironment.getApplication())); // read at the app's start, as StartActivity does
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The notice list must show exactly one row before it is returned.
        waitFor("messages listed", () -> ((RecyclerView) notices.findViewById(R.id.notice_listview)).getAdapter().getItemCount() == 1);
        return notices;
    }

    /** Taps the notice list's row and opens the message list it starts. */
    private static NIMSystemBroadcastMessageActivity messages(NoticeActivity notices) {
        row(notices.findViewById(R.id.notice_listview), 0).performClick();
        // The message list is built from the intent the row tap started.
        return Robolectric.buildActivity(NIMSystemBroadcastMessageActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView under Robolectric has no view holders until it is measured and laid out;
        // scrolling first lets a row past the first screen be bound, and at 1080 by 1920 the
        // lookup then finds it.
        list.scrollToPosition(position);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the server's message in a list loaded after it was posted: one below each newer message. */
    private static View row(NIMSystemBroadcastMessageActivity screen, long id) {
        // Counts every stored message with a larger id, e.g. with ids 5, 6 and 7 stored, id 6 has
        // one newer message and sits at row 1.
        return row(screen.findViewById(R.id.nim_broadcast_msg),
                (int) StubServer.<Map<String, Object>>table("notices").values().stream().filter(n -> (Long) n.get("id") > id).count());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The title's text colour marks read (0xff999999) or unread (0xff333333) messages.
     */
    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.nim_system_broadcast_msg_detail_title)).getCurrentTextColor();
    }

    @Test
    public void messageListShowsEveryMessageNewestFirstWithOpenedOnesGrey() {
        Object uid = StubServer.user("mobile", "13800010401").get("uid");
        StubServer.notice("系统维护", "今晚<b>维护</b>", "", "");
        long read = StubServer.notice("新任务", "去做抖音任务", "去看看", "2");
        // Marks the newer message read for this user before the list loads, so the top row is grey
        // and the older one stays dark.
        StubServer.<Collection<Object>>table("reads").computeIfAbsent((String) uid, k -> ConcurrentHashMap.newKeySet()).add(read);
        NIMSystemBroadcastMessageActivity screen = messages(notices("13800010401"));
        RecyclerView list = screen.findViewById(R.id.nim_broadcast_msg);
        // The list holds every stored message, including any stored earlier in the run.
        assertEquals(StubServer.table("notices").size(), list.getAdapter().getItemCount());
        View top = row(list, 0), next = row(list, 1);
        assertEquals("新任务 去做抖音任务 去看看", text(top, R.id.nim_system_broadcast_msg_detail_title) + " "
                + text(top, R.id.nim_system_broadcast_msg_detail_content) + " " + text(top, R.id.nim_system_broadcast_msg_detail_stepinto));
        assertEquals(0xff999999, colour(top));
        // The content's HTML tags are dropped from the shown text.
        assertEquals("系统维护 今晚维护", text(next, R.id.nim_system_broadcast_msg_detail_title) + " " + text(next, R.id.nim_system_broadcast_msg_detail_content));
        // A message with empty button text hides its step-into view.
        assertEquals(View.GONE, next.findViewById(R.id.nim_system_broadcast_msg_detail_stepinto).getVisibility());
        assertEquals(0xff333333, colour(next));
    }

    @Test
    public void tappingAMessageMarksItReadOnceAndEveryTapIsReported() {
        long id = StubServer.notice("新书上架", "去读书", "去看看", "3");
        Object sendTime = StubServer.<Map<String, Object>>table("notices").get(String.valueOf(id)).get("send_time");
        NoticeActivity notices = notices("13800010402");
        RecyclerView noticeList = notices.findViewById(R.id.notice_listview);
        // The unread count shown before the tap; one tap must lower it by exactly one.
        int unread = Integer.parseInt(text(row(noticeList, 0), R.id.nim_system_broadcast_msg_unread_counter));
        NIMSystemBroadcastMessageActivity screen = messages(notices);
        row(screen, id).findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
        waitFor("shown read in the notice list", () -> String.valueOf(unread - 1).equals(text(row(noticeList, 0), R.id.nim_system_broadcast_msg_unread_counter)));
        // The read request ends with the id and send time joined by "-", e.g. id 12 and send time
        // 1700 give "&messageId=12-1700".
        assertTrue(sent("/v4/user/read_site_message").endsWith("&messageId=" + id + "-" + sendTime));
        Object uid = StubServer.user("mobile", "13800010402").get("uid");
        assertTrue(StubServer.<Collection<?>>table("reads").get(uid).contains(id));
        assertEquals(0xff999999, colour(row(messages(notices), id))); // grey when the list is opened again; the open list keeps its row dark
        // A second tap on the still-open screen is counted again even though the message is
        // already read.
        row(screen, id).findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
        waitFor("both taps reported", () -> Integer.valueOf(2).equals(StubServer.table("clicks").get(String.valueOf(id))));
    }

    @Test
    public void eachLandingOpensItsScreenAndAMessageWithoutOneOpensNothing() {
        // Landing codes paired by index with the screens they must start; "1", "9" and "11" all
        // open the WX task hall, and an empty code starts nothing.
        String[] landings = {"1", "9", "11", "2", "3", "4", "7", ""};
        Class<?>[] screens = {WXTaskIndexActivity.class, WXTaskIndexActivity.class, WXTaskIndexActivity.class, DouyinIndexActivity.class,
                BookIndex.class, FastIndexActivity.class, PddIndex.class, null};
        long[] ids = new long[landings.length];
        // A message without a landing gets empty button text.
        for (int i = 0; i < landings.length; i++) ids[i] = StubServer.notice("任务" + landings[i], "去做", landings[i].isEmpty() ? "" : "去看看", landings[i]);
        NIMSystemBroadcastMessageActivity screen = messages(notices("13800010403"));
        for (int i = 0; i < landings.length; i++) {
            row(screen, ids[i]).findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The landing code is the failure message; no started intent compares as null.
            assertEquals(landings[i], screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
        // Every tap is reported, including the one that started nothing.
        waitFor("every tap reported", () -> java.util.Arrays.stream(ids).allMatch(id -> StubServer.table("clicks").containsKey(String.valueOf(id))));
    }

    @Test
    public void messageScreenShowsTheMessageAndItsButtonReportsTheClickAndOpensTheLanding() {
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800010404");
        assertTrue(LoginInfo.isLogin(RuntimeEnvironment.getApplication()));
        long id = StubServer.notice("拼团任务", "<font color='red'>限时</font>奖励", "去拼团", "7");
        Map<String, Object> n = StubServer.<Map<String, Object>>table("notices").get(String.valueOf(id));
        // ShowMsg is built directly from the stored message's fields; the long id is cast to int
        // for the messageId extra.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShowMsg.class).putExtra("title", (String) n.get("title"))
                .putExtra("content", (String) n.get("content")).putExtra("ts", (String) n.get("ts")).putExtra("btnTxt", (String) n.get("btn_txt"))
                .putExtra("landing", (String) n.get("landing")).putExtra("messageId", (int) id).putExtra("send_time", (Long) n.get("send_time"));
        ShowMsg msg = Robolectric.buildActivity(ShowMsg.class, it).setup().get();
        View page = msg.getWindow().getDecorView();
        // The font tag is dropped, leaving "限时奖励".
        assertEquals("拼团任务 限时奖励 " + n.get("ts") + " 去拼团", text(page, R.id.textView18) + " " + text(page, R.id.textView19) + " "
                + text(page, R.id.textView20) + " " + text(page, R.id.msg_btn));
        msg.findViewById(R.id.msg_btn).performClick();
        // Landing "7" opens the Pdd index, as it does from the message list.
        assertEquals(PddIndex.class.getName(), shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
        waitFor("click reported", () -> Integer.valueOf(1).equals(StubServer.table("clicks").get(String.valueOf(id))));
    }
}
