// Stand-in for the outside pages that tasks point to: Douyin / Kuaishou profile pages (/profile/douyin|fast/ID, the profile's fans as the site shows them) and their short share links (/s/douyin|fast/ID, a redirect to the profile).
package stubserver;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages {

    private static final Pattern PAGE = Pattern.compile("/(profile|s)/(douyin|fast)/(\\w+)");

    private Pages() {
    }

    /** The profile's page, or the redirect of its short link; the fans are the count in table "fans" under "douyin/ID" or "fast/ID". */
    static String answer(String path, Map<String, String> q, Map<String, Object> u) {
        Matcher m = PAGE.matcher(path);
        if (!m.matches()) return null;
        String key = m.group(2) + "/" + m.group(3);
        if (m.group(1).equals("s")) return "redirect:http://h5.app.example/profile/" + key;
        String site = m.group(2).equals("douyin") ? "抖音" : "快手";
        return "<html><head><title>" + site + "</title></head><body><div class=\"user\">" + site + "号 " + m.group(3) + " 粉丝 "
                + StubServer.<Integer>table("fans").getOrDefault(key, 0) + "</div></body></html>";
    }
}
