package com.pelsaro.and.liuliu;

import org.junit.After;
import org.robolectric.shadows.ShadowLog;

/** For the tests of the app's calls into the outside stand-ins: reads which requests the app sent. */
public abstract class StandInTestBase extends AppTestBase {

    /** The last URL with this path that the app's HttpUtil.doGet logged sending, or null. */
    protected static String sent(String path) {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("doGet")) {
            String m = item.msg.replaceAll("^[\\s-]+|[\\s-]+$", "");
            if (m.matches("https?://[^/]+" + java.util.regex.Pattern.quote(path) + "([?&].*)?")) url = m;
        }
        return url;
    }

    /** Prints the server's refusals of unknown endpoints, for the record. */
    @After
    public void printRefusals() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("doGet")) {
            if (item.msg.contains("接口不存在")) System.out.println(item.msg.trim());
        }
    }
}
