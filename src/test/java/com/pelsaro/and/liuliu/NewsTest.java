/*
 * Exercises the news reader and its share-reward flow, the read and comment share tasks, read
 * history and the student screens, each against StubServer tables. Sharing is observed by
 * replacing BaseActivity's static WeChat API field with a reflection proxy. The proxy records
 * every SendMessageToWX request and refuses it; the @After method puts null back so later tests do
 * not see the proxy. Tests log in through loggedIn, which also reads the saved login into
 * LoginInfo. They then drive views, the share popup, dialogs, toasts and JavaScript bridges, and
 * compare what the app shows or sends with the server's data.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelsaro.and.liuliu.activity.common.NewsActivity;
import com.pelsaro.and.liuliu.activity.common.NewsDetailActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.index.Comment;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.ReadHistory;
import com.pelsaro.and.liuliu.activity.index.Student;
import com.pelsaro.and.liuliu.activity.index.StudentList;
import com.pelsaro.and.liuliu.activity.index.Studentwd;
import com.pelsaro.and.liuliu.fragment.NewsListFragment;
import com.pelsaro.and.liuliu.fragment.StudentFragment;
import com.pelsaro.and.liuliu.ui.WrapperContentView;
import com.pelsaro.and.liuliu.util.H5;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** News reading and sharing, the read/comment share tasks and read history, the student screens. */
public class NewsTest extends AppTestBase {

    /** Logged in as the app is after its start screen has read the saved login. */
    private static Map<String, Object> loggedIn(String mobile) {
        // A plain Activity only supplies the Context for logging in.
        Map<String, Object> u = logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile);
        // The result is ignored; the call is made so the saved login is loaded into LoginInfo
        // before any screen reads LoginInfo.li.
        LoginInfo.isLogin(RuntimeEnvironment.getApplication());
        return u;
    }

    /** WeChat as the OpenSDK finds it here (not installed: every request refused), keeping the requests WeixinUtil built. */
    private static List<SendMessageToWX.Req> wechat() throws Exception {
        // A thread-safe list, because tests poll its size while the share code may add to it from
        // another thread.
        List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<>();
        // Proxy handler: it keeps each sendReq argument and answers every call with false, 0 or
        // null according to its return type. Every boolean query, sendReq included, therefore
        // reports failure.
        Object api = Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) a[0]);
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        });
        // The field is static, so it is set with a null target. Every BaseActivity subclass then
        // shares the proxy until realWechatApi clears it.
        wxApi().set(null, api);
        return sent;
    }

    private static Field wxApi() throws Exception {
        Field f = BaseActivity.class.getDeclaredField("api");
        f.setAccessible(true);
        return f;
    }

    @After
    public void realWechatApi() throws Exception {
        // Clearing the static field after each test keeps one test's proxy and recorded list out
        // of the next.
        wxApi().set(null, null);
    }

    private static NewsActivity article(String nid) {
        // The imgUrl extra is empty here. The sharing test builds its intent without one.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("nid", nid).putExtra("imgUrl", "");
        return Robolectric.buildActivity(NewsActivity.class, it).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The card's title, and the kind of link the server handed out under its address. */
    private static String card(SendMessageToWX.Req req, String links) {
        // The links table maps each issued web address to what it was issued for. The result is
        // the card title, a space, then that entry, or "null" if the address was never issued.
        return req.message.title + " " + StubServer.table(links).get(((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void readingFillsTheRingAndEachRoundEarnsUntilTheDaysMaximum() {
        // u is the server's user, whose account money is read after the reading rounds.
        Map<String, Object> u = loggedIn("13800017001");
        NewsActivity news = article("901");
        View page = news.getWindow().getDecorView();
        waitFor("article", () -> text(page, R.id.news_title).equals("春季养生：多喝水早睡觉"));
        assertEquals("健康日报", text(page, R.id.news_author));
        WebView content = (WebView) ((ViewGroup) news.findViewById(R.id.news_content)).getChildAt(0);
        // The article HTML is loaded into the first child WebView of news_content. The placeholder
        // paragraph with id 66advertisement is inserted between two paragraphs of the body.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("代谢废物。</p><p id=\"66advertisement\"/><p>晚上十一点前入睡"));
        View ring = news.findViewById(R.id.new_circle_progress), scroll = news.findViewById(R.id.scroll_view);
        // Tapping the progress ring opens NewsDetailActivity.
        ring.performClick();
        assertEquals(NewsDetailActivity.class.getName(), next(news));

        // One ACTION_UP at the origin, reused on every poll; each dispatch counts as a finished
        // scroll for the reading ring.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        for (String toast : new String[]{"获得积分", "今日奖励次数用光啦~"}) { // a round, then the day's last one
            waitFor(toast, () -> {
                scroll.dispatchTouchEvent(up); // the finger lifted after a scroll
                return ShadowToast.showedToast(toast);
            });
        }
        // The account now holds 0.004, the sum paid for the rounds above, at 20 points per 0.002
        // as read history shows.
        assertEquals(0.004, (Double) ((Map<?, ?>) u.get("account")).get("money"), 1e-9);
        // After the day's maximum is reached, any other article opens with the ring hidden.
        View hidden = article("902").findViewById(R.id.new_circle_progress);
        waitFor("ring hidden", () -> hidden.getVisibility() == View.GONE);
    }

    @Test
    public void anArticleOfOneParagraphOrNoneGetsTheAdPlaceholderFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String html : new String[]{"<p>短讯</p>", "短讯"}) {
            // A fresh view for each input. Both a single paragraph and bare text get the
            // placeholder prepended, since neither has a second paragraph to place it before.
            WrapperContentView content = new WrapperContentView(host);
            content.setContent(html);
            assertEquals("<p id=\"66advertisement\"/>" + html, shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void sharingAnArticleSendsItsCardAndTheRewardShowsOnReturn() throws Exception {
        loggedIn("13800017002");
        List<SendMessageToWX.Req> wx = wechat();
        // No imgUrl extra here, unlike article().
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("nid", "903");
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, it).setup();
        for (int item : new int[]{R.id.pengyouquan, R.id.weixinghaoyou}) {
            // n is the request count expected after this click. It is taken before the click
            // because the request is added later.
            int n = wx.size() + 1;
            c.get().findViewById(R.id.new_share_layout).performClick();
            // The share layout opens a popup window. The pengyouquan item is clicked first, then
            // weixinghaoyou.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
            waitFor("card " + n, () -> wx.size() == n);
        }
        // The card's link was issued in news_shares for the logged-in uid and article 903; the
        // entry's remaining fields are left unchecked.
        assertTrue(card(wx.get(0), "news_shares").startsWith("家常红烧肉的三个小窍门 {uid=" + LoginInfo.li.uid + ", id=903,"));
        // pengyouquan shares to the timeline scene and weixinghaoyou to the session scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline + " " + SendMessageToWX.Req.WXSceneSession, wx.get(0).scene + " " + wx.get(1).scene);

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // errCode 0 is the SDK's success code, as after a completed share.
        shared.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        // The reward dialog appears when the article screen resumes after the share, so a pause
        // followed by a resume brings it up.
        c.pause().resume();
        View reward = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both the share reward and the per-click reward are shown in points.
        assertEquals("100积分 50积分", text(reward, R.id.share_price) + " " + text(reward, R.id.share_click_price));
        reward.findViewById(R.id.news_share_btn).performClick();
        // The dialog's button finishes the article screen.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aTapInTheNewsListOpensTheArticleOrTheLoginPage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its list exists at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.news_list);
        // The first page from the server holds ten items.
        waitFor("first page shown", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Robolectric lays out nothing by itself. Measuring and laying out a 1080×1920 frame makes
        // the RecyclerView create child rows, so getChildAt(1) exists.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        // Without a login, the tap opens StartActivity instead of the article.
        assertEquals(StartActivity.class.getName(), next(host));
        loggedIn("13800017003");
        // After login, the same row opens the article, passing its nid and image address as
        // extras.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName() + " 902 http://cdnimg2.sample-app.example/files/news/902.jpg",
                open.getComponent().getClassName() + " " + open.getStringExtra("nid") + " " + open.getStringExtra("imgUrl"));
    }

    @Test
    public void readAndCommentShareTheirTaskLinksAndOpenTheirPages() throws Exception {
        List<SendMessageToWX.Req> wx = wechat();
        Read read = Robolectric.buildActivity(Read.class).setup().get();
        // The click does nothing until the task link has loaded, so it is repeated on each poll
        // until a request is captured. performClick returns true only when a click listener ran.
        waitFor("read card", () -> read.findViewById(R.id.btn).performClick() && !wx.isEmpty());
        // The read card links to the address the server issued as "read".
        assertEquals("优质文章推荐 read", card(wx.get(0), "links"));
        read.findViewById(R.id.history).performClick();
        assertEquals(ReadHistory.class.getName(), next(read));

        Comment comment = Robolectric.buildActivity(Comment.class).setup().get();
        // The read card is already in the list, so the comment card makes two.
        waitFor("comment card", () -> comment.findViewById(R.id.btn).performClick() && wx.size() == 2);
        assertEquals("微信留言入口 comment", card(wx.get(1), "links"));
        comment.findViewById(R.id.to_mp4).performClick();
        assertEquals(PlayMp4.class.getName(), next(comment));
    }

    @Test
    public void readHistoryListsEachDaysRewardedReadings() {
        Object uid = loggedIn("13800017004").get("uid");
        String[] titles = {"城市骑行道再延长二十公里", "早餐怎么吃更健康", "本周天气：气温回升"};
        for (int d = 0; d < 3; d++) {
            // Each key is the uid, a slash, and the date in BASIC_ISO_DATE form (yyyyMMdd); d = 0
            // is today. Each day gets one reading worth 0.002.
            StubServer.table("news_rewards").put(uid + "/" + LocalDate.now().minusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE),
                    new ArrayList<>(List.of(Map.of("title", titles[d], "url", "", "money", 0.002))));
        }
        ReadHistory history = Robolectric.buildActivity(ReadHistory.class).setup().get();
        TabLayout tabs = history.findViewById(R.id.i_read_history_tablayout);
        ViewPager pages = history.findViewById(R.id.i_read_history_viewpager);
        for (int d = 0; d < 3; d++) {
            ListView day = pages.getChildAt(d).findViewById(R.id.i_read_history_tab_listview);
            waitFor("day " + d, () -> day.getAdapter() != null);
            View row = day.getAdapter().getView(0, null, day);
            // Tabs are labelled today, yesterday and the day before. 0.002 of money shows as 20
            // points, the 10000-per-unit rate.
            assertEquals(new String[]{"今天", "昨天", "前天"}[d] + " 阅读文章：" + titles[d] + " 积分：20", tabs.getTabAt(d).getText() + " "
                    + text(row, R.id.i_read_history_tab_item_tv_title) + " " + text(row, R.id.i_read_history_tab_item_tv_money));
        }
    }

    @Test
    public void studentPageSharesTheInviteWithTheUsersUid() throws Exception {
        Object uid = loggedIn("13800017005").get("uid");
        List<SendMessageToWX.Req> wx = wechat();
        Student student = Robolectric.buildActivity(Student.class).setup().get();
        EditText invite = student.findViewById(R.id.editText2);
        // The invite text comes from the server, so the test waits for any text first.
        waitFor("invite", () -> invite.length() > 0);
        String link = "http://h5.app.example/topspeed/html/share/invite.html?master=" + uid;
        // The text is a user count, a fixed sentence, then the invite link carrying the user's uid
        // as master. Pattern.quote makes the link's dots and ? literal.
        assertTrue(invite.getText().toString(), invite.getText().toString().matches("已有\\d+人在这里赚零花钱，快来一起吧！" + java.util.regex.Pattern.quote(link)));
        Bitmap qr = ((BitmapDrawable) ((ImageView) student.findViewById(R.id.qr1)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // The QR bitmap's pixels are decoded with ZXing, and the code must hold exactly the invite
        // link.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

        // The two bind buttons share the invite as text, then the QR code as an image, so the
        // requests are recorded in that order.
        student.findViewById(R.id.i_student_btn_bind).performClick();
        student.findViewById(R.id.i_student_btn_bind_2).performClick();
        assertEquals(invite.getText().toString(), ((WXTextObject) wx.get(0).message.mediaObject).text);
        assertTrue(wx.get(1).message.mediaObject instanceof WXImageObject);
        student.findViewById(R.id.studentwd).performClick();
        assertEquals(Studentwd.class.getName(), next(student));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentListPageGetsTheStudentsAndTheirAwards() throws Exception {
        Map<String, Object> me = loggedIn("13800017006");
        Map<String, Object> student = StubServer.user("mobile", "13800017007");
        ((Map<String, Object>) student.get("ext")).put("master", me.get("uid"));
        ((Map<String, Object>) student.get("ext")).put("wd_flag", "1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment tab = new StudentFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        WebView tabPage = tab.getView().findViewById(R.id.wv);
        // The tab's page asks the bridge for the student list. That starts StudentList, whose
        // intent is used to build it below.
        js(bridge(tabPage), "toStudentList");
        StudentList list = Robolectric.buildActivity(StudentList.class, shadowOf(host).getNextStartedActivity()).setup().get();

        WebView wv = list.findViewById(R.id.wv);
        // The list page address is H5.student_list plus ".html?" and a query.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(H5.student_list + ".html?"));
        ((RegisterJs) shadowOf(wv).getJavascriptInterface("register_js")).httpGet("/v4/user/student_wd", "", "showStudents");
        // httpGet calls the server path and hands the reply to the named page function. The
        // evaluated script has the form (showStudents)(json).
        waitFor("students handed to the page", () -> shadowOf(wv).getLastEvaluatedJavascript() != null);
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        // Strips the "(showStudents)(" prefix and the final ")" to get the JSON reply.
        JSONObject row = new JSONObject(js.substring("(showStudents)(".length(), js.length() - 1)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The student's wd_flag is "1" as set, and dy_flag, which was never set, comes back as 0.
        assertEquals(student.get("uid") + " 1 0", row.get("uid") + " " + row.get("wd_flag") + " " + row.get("dy_flag"));
    }

    @Test
    public void weixinSubscribeNoticeCopiesTheAccountAndOpensWechat() {
        loggedIn("13800017008");
        NoticeWeixinSubscribe notice = Robolectric.buildActivity(NoticeWeixinSubscribe.class).setup().get();
        WebView wv = notice.findViewById(R.id.wv);
        // The page address carries the login token; http and https hosts are both accepted.
        assertTrue(shadowOf(wv).getLastLoadedUrl().matches("https?://[^/]+/66readapp_subscribe\\.html\\?.*login_token=" + LoginInfo.li.login_token + ".*"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode()); // no plain-http script beside the bridge
        RegisterJs page = (RegisterJs) shadowOf(wv).getJavascriptInterface("register_js");
        // copy puts its text on the clipboard and confirms with a toast.
        page.copy("66联盟");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) notice.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("66联盟", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // openByPackage shows a toast when the package is not installed, as here.
        page.openByPackage("com.tencent.mm");
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
    }
}
