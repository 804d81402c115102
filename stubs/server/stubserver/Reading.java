// Stand-in for the back end's news reading: an article by id, the day's reading rewards and their rule, an article's share link, a user's rewarded readings of a day.
package stubserver;

import static stubserver.StubServer.file;
import static stubserver.StubServer.json;
import static stubserver.StubServer.news;
import static stubserver.StubServer.next;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.table;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Reading {

    /** Rewarded reading rounds a user gets a day. */
    private static final int READS_A_DAY = 2;
    /** Yuan a finished round earns (the app shows it × 10000 as 积分). */
    private static final double COIN = 0.002;
    /** Seconds the app's ring takes for a round (five reads). */
    private static final int ROUND_SECONDS = 1;
    /** Share links a day that carry the share reward (flag 1): price for the share, friendprice for each friend who opens it. */
    private static final int PAID_SHARES_A_DAY = 3;
    private static final double PRICE = 0.01, FRIEND_PRICE = 0.005;

    private Reading() {
    }

    static String answer(String path, Map<String, String> q, Map<String, Object> u) {
        if (!path.matches("/v4/news/(detail|total|finish)|/v4/msg/app_inforam_nwes_share|/v4/user/get_user_date_task")) return null;
        Map<String, Object> n = item(q.getOrDefault(path.endsWith("share") ? "tid" : "id", ""));
        if (path.endsWith("detail")) { // anyone may read; a logged-in reader's next finished round counts for this article
            if (n == null) return refuse(100001, "文章不存在");
            if (u != null) table("news_open").put((String) u.get("uid"), n.get("id"));
            return ok(json(obj("id", n.get("id"), "title", n.get("title"), "author", n.get("author"), "content", content(n.get("id")))));
        }
        if (u == null) return refuse(100002, "登陆已过期，请重新进入");
        String uid = (String) u.get("uid");
        if (path.endsWith("share")) { // a fresh link to the article for this sharer; the first PAID_SHARES_A_DAY links of the day carry the reward
            if (n == null) return refuse(100001, "文章不存在");
            String today = LocalDate.now().toString();
            long shared = StubServer.<Map<String, Object>>table("news_shares").values().stream()
                    .filter(s -> uid.equals(s.get("uid")) && today.equals(s.get("day"))).count();
            String url = "http://h5.app.example/topspeed/html/share/news.html?id=" + n.get("id") + "&master=" + uid + "&lid=" + next();
            table("news_shares").put(url, obj("uid", uid, "id", n.get("id"), "day", today));
            String text = content(n.get("id")).replaceAll("<[^>]+>", "");
            return ok(json(obj("url", url, "title", n.get("title"), "desc", text.substring(0, Math.min(30, text.length())),
                    "thumbnail", ((List<?>) n.get("thumbnail")).get(0), "flag", shared < PAID_SHARES_A_DAY ? "1" : "0",
                    "price", PRICE, "friendprice", FRIEND_PRICE)));
        }
        if (path.endsWith("task")) { // the day's rewarded readings, oldest first; date is yyyyMMdd
            try {
                return ok(json(rewards(uid, LocalDate.parse(q.getOrDefault("date", ""), DateTimeFormatter.BASIC_ISO_DATE))));
            } catch (DateTimeParseException e) {
                return refuse(100001, "日期格式不正确");
            }
        }
        List<Map<String, Object>> today = rewards(uid, LocalDate.now());
        if (path.endsWith("finish")) { // one finished round of the article last opened: COIN onto the balance, READS_A_DAY times a day
            Map<String, Object> read = item(StubServer.<Object>table("news_open").getOrDefault(uid, ""));
            if (read == null) return refuse(100001, "请先打开一篇文章阅读");
            synchronized (today) {
                if (today.size() >= READS_A_DAY) return refuse(100001, "今日阅读奖励次数已用完，明天再来吧！");
                today.add(obj("id", read.get("id"), "title", read.get("title"), "url", "http://h5.app.example/topspeed/html/news/detail.html?id=" + read.get("id"),
                        "money", COIN, "time", System.currentTimeMillis() / 1000));
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> account = (Map<String, Object>) u.get("account");
            account.merge("money", COIN, (a, b) -> Math.round((((Number) a).doubleValue() + (Double) b) * 10000) / 10000.0);
        }
        return ok(json(obj("today_task_max", READS_A_DAY, "today_task_amount", today.size(), "rule_coin_get", COIN, "rule_duration_second", ROUND_SECONDS)));
    }

    /** The news item with this id, or null. */
    private static Map<String, Object> item(Object id) {
        return news().stream().filter(n -> n.get("id").equals(id)).findFirst().orElse(null);
    }

    /** The article's html: the fifth column of its line in news.tsv. */
    private static String content(Object id) {
        for (String line : String.valueOf(file("news.tsv")).split("\n")) {
            String[] f = line.split("\t");
            if (f.length > 4 && f[0].equals(id)) return f[4];
        }
        return "";
    }

    /** The user's rewarded readings of a day (id, title, url, money, time), kept in the table "news_rewards" under "uid/yyyyMMdd". */
    private static List<Map<String, Object>> rewards(String uid, LocalDate day) {
        return StubServer.<List<Map<String, Object>>>table("news_rewards")
                .computeIfAbsent(uid + "/" + day.format(DateTimeFormatter.BASIC_ISO_DATE), k -> new CopyOnWriteArrayList<>());
    }
}
