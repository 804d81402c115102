package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stubserver.Tasks;

/** The snapshots (util/ThirdAppDataUtil) that the follow-task screens keep of the task's profile page before and after the task. */
public class ThirdAppDataTest extends AppTestBase {

    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final boolean[] followUp = {false};

    @Test
    public void douyinSnapshotsKeepTheProfileBeforeAndAfterTheFollow() throws Exception {
        JSONObject task = new JSONObject().put("tid", "7001").put("attention", "2").put("user_douyin_link", "http://h5.app.example/stub/douyin/profile?u=7001");
        ThirdAppDataUtil.douyinStart(screen, task);
        waitFor("start kept", () -> SPUtil.getThirdAppDataDouyin(screen) != null);
        Tasks.submissions("7001", "douyin2").add(Map.of("attention", 2)); // the user has done a follow task

        ThirdAppDataUtil.douyinEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run", () -> followUp[0]);
        JSONObject kept = SPUtil.getThirdAppDataDouyin(screen);
        assertEquals("<div class=\"profile\"><span>douyin_7001</span> 关注 0 喜欢 0</div>", kept.getString("start"));
        assertEquals("<div class=\"profile\"><span>douyin_7001</span> 关注 1 喜欢 0</div>", kept.getString("end"));
    }

    @Test
    public void kuaishouSnapshotsKeepTheProfilePageBeforeAndAfterTheFollow() throws Exception {
        String link = "http://h5.app.example/stub/kuaishou/profile?u=7002";
        JSONObject task = new JSONObject().put("tid", "7002").put("attention", "2").put("user_fast_link", link);
        ThirdAppDataUtil.fastStart(screen, task);
        waitFor("start kept", () -> SPUtil.getThirdAppDataFast(screen) != null);
        Tasks.submissions("7002", "kuaishou").add(Map.of("attention", 2)); // the user has done a follow task
        SPUtil.setThirdAppFastHtml(screen, HttpUtil.doGet(link)); // as the submit screen's WebView hands over the loaded profile

        ThirdAppDataUtil.fastEnd(screen, task, () -> followUp[0] = true);
        waitFor("follow-up run", () -> followUp[0]);
        JSONObject kept = SPUtil.getThirdAppDataFast(screen);
        assertEquals(HttpUtil.doGet(link).replace("关注 1", "关注 0"), kept.getString("start"));
        assertEquals(HttpUtil.doGet(link), kept.getString("end"));
        assertEquals("1", SPUtil.getThirdAppHtmlFast(screen));
    }
}
