// Stand-in for the back end's task channels (douyin2, kuaishou, huoshan, xiaohongshu, look, miniprogram, pinduoduo, taobao, wxvideo, shot):
// one task model that every channel shares, the channels' differences as data in tasks.tsv, the users' state in the server's memory.
package stubserver;

import static stubserver.StubServer.file;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.table;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class Tasks {

    /** A seed value that is JSON as it stands. */
    record Raw(String json) {
    }

    private static final Pattern PATH = Pattern.compile("/v4/(\\w+)/(\\w+)");
    private static final Pattern PAGE = Pattern.compile("/stub/(douyin|kuaishou)/(user_info|profile|s/(\\w+))");
    private static final Pattern AUDIT = Pattern.compile("(getUser|update_)(douyin|kuaishou|xiaohongshu)", Pattern.CASE_INSENSITIVE);
    private static final Map<String, String> AUDITED = Map.of("douyin", "douyin2", "kuaishou", "kuaishou", "xiaohongshu", "xiaohongshu");
    private static List<Map<String, Object>> seed;

    static String answer(String path, Map<String, String> q, Map<String, Object> u) {
        Matcher page = PAGE.matcher(path);
        if (page.matches() && page.group(3) != null) return "redirect:http://h5.app.example/stub/" + page.group(1) + "/profile?u=" + page.group(3); // a short share link
        if (page.matches()) return page(page.group(1), page.group(2), q.getOrDefault("u", ""));
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return null;
        String ch = m.group(1).toLowerCase(), verb = m.group(2);
        if (ch.equals("version")) {
            Map<String, Object> r = verb.equals("kefu_wx") ? find("kefu", "type", q.getOrDefault("type", ""))
                    : verb.endsWith("_notice") ? find("notice", "name", verb.substring(0, verb.length() - 7)) : null;
            return r == null ? null : ok(json(handOut(r, "")));
        }
        Matcher audit = AUDIT.matcher(verb);
        boolean own = ch.equals("user") && (audit.matches() || verb.equals("have_open_secret")) || find("user", "channel", ch) != null;
        if (!own) return null;
        if (verb.equals("douyin_duid_task")) return ok(json(obj("task", handOut(pool(ch, "duid").get(0), ""))));
        if (u == null) return refuse(100002, "登陆已过期，请重新进入");
        String uid = (String) u.get("uid");
        if (ch.equals("user")) return user(uid, audit.matches() ? audit.group(1) : verb, audit.matches() ? AUDITED.get(audit.group(2).toLowerCase()) : "douyin2", q);
        Map<String, Object> state = channel(uid, ch);
        String tid = q.getOrDefault("tid", "");
        List<Map<String, Object>> done = submissions(uid, ch);
        switch (verb) {
            case "saveDouyinNickName":
                state.put("nickname", q.getOrDefault("nickname", ""));
                return ok(json(obj("nickname", state.get("nickname"))));
            case "check_task_list":
                return ok(json(obj("list", done)));
            case "get_detail_check": {
                Map<String, Object> s = done.stream().filter(d -> tid.equals(d.get("tid"))).findFirst().orElse(null);
                return s == null ? refuse(100001, "记录不存在") : ok(json(obj("task_info", s, "imgs", s.get("imgs"))));
            }
            case "get_tb_initial_order": {
                String held = held(uid, ch, "task").get();
                Map<String, Object> t = held == null ? null : task(ch, held);
                boolean saved = t == null || table("tb_initial").containsKey(uid + "/" + t.get("tcode"));
                return ok(json(saved ? obj() : obj("type", t.get("type"), "tcode", t.get("tcode"), "url", t.get("url"))));
            }
            case "save_tb_initial_data": {
                String tcode = q.getOrDefault("tcode", "");
                if (pool(ch, "task").stream().noneMatch(t -> tcode.equals(t.get("tcode")))) return refuse(100001, "任务不存在");
                table("tb_initial").put(uid + "/" + tcode, obj("type", q.get("type"), "tdata", q.get("tdata"), "time", now()));
                return ok(json(obj("tcode", tcode, "tdata", q.get("tdata"))));
            }
            default:
        }
        if (verb.endsWith("_total")) return ok(json(totals(state, today(done))));
        String pool = verb.contains("att_exam") ? "att_exam" : verb.contains("exam") ? "exam" : "task";
        Held held = held(uid, ch, pool);
        switch (verb.substring(0, Math.max(0, verb.indexOf('_')))) {
            case "get": {
                String check = (String) meta(ch).get("check_key");
                if (check != null && !"2".equals(String.valueOf(state.get(check)))) return refuse(100001, "资质审核通过后才能领取任务");
                if (ch.equals("douyin2") && pool.equals("task") && table("no_douyin_id").containsKey(uid)) return refuse(100015, "请先绑定爆音账号");
                if (pool.equals("task") && today(done).size() >= max(state)) return refuse(100001, "今日任务已达上限，明天再来吧");
                if (held.get() != null) return ok(json(obj("is_have", 0, "task_list", List.of(handOut(task(ch, held.get()), uid)))));
                for (Map<String, Object> t : pool(ch, pool)) {
                    if (done.stream().anyMatch(d -> t.get("tid").equals(d.get("tid")))) continue;
                    held.set((String) t.get("tid"));
                    return ok(json(obj("is_have", 1, "task_list", List.of(handOut(t, uid)))));
                }
                return ok(json(obj("is_have", 0, "task_list", List.of())));
            }
            case "start":
                if (!tid.equals(held.get())) return refuse(100001, "任务已失效，请重新领取");
                return ok(json(obj("tid", tid, "start_time", now())));
            case "drop":
                if (!tid.equals(held.get())) return refuse(100001, "任务不存在或已放弃");
                held.set(null);
                return ok(json(obj("tid", tid)));
            case "finish": {
                if (!tid.equals(held.get())) return refuse(100001, "任务不存在或已放弃");
                String imgs = q.getOrDefault("imgs", "").trim();
                if (imgs.isEmpty()) return refuse(100001, "请上传截图后再提交");
                Map<String, Object> s = new LinkedHashMap<>(handOut(task(ch, tid), uid));
                s.putAll(obj("pool", pool, "status", 0, "finish_time", now(), "day", LocalDate.now().toString(),
                        "imgs", Arrays.stream(imgs.split(",")).map(i -> i.startsWith("http") ? i : "https://img2.app.example" + i).collect(Collectors.toList())));
                done.add(0, new ConcurrentHashMap<>(s));
                held.set(null);
                Object key = meta(ch).get(pool.equals("att_exam") ? "att_key" : "exam_key");
                if (!pool.equals("task") && key != null) state.put((String) key, pool.equals("exam") ? 3 : 2);
                return ok(json(obj("tid", tid, "status", 0, "price", s.get("price"))));
            }
            default:
                return null;
        }
    }

    /** The audit replies and updates (getUser*, update_*) of a channel, and the Douyin secret check. */
    private static String user(String uid, String verb, String ch, Map<String, String> q) {
        Map<String, Object> state = channel(uid, ch);
        if (verb.equalsIgnoreCase("getUser")) return ok(json(state));
        if (verb.equals("have_open_secret")) {
            return "3".equals(String.valueOf(state.get("douyin_is_secret"))) ? refuse(100001, "检测到您的爆音账号仍是私密账号，请先关闭隐私设置") : ok(json(obj("douyin_is_secret", state.get("douyin_is_secret"))));
        }
        String imgs = q.getOrDefault("imgs", "").trim();
        if (imgs.isEmpty()) return refuse(100001, "请上传截图后再提交");
        state.put((String) meta(ch).get("check_key"), 1);
        state.put("img_check", new ArrayList<>(Arrays.asList(imgs.split(","))));
        return ok(json(obj("check_status", 1)));
    }

    /** Today's counts and coins of the channel's tasks, its daily maxima and limits, and the user's exam state. */
    private static Map<String, Object> totals(Map<String, Object> state, List<Map<String, Object>> today) {
        Map<String, Object> r = new LinkedHashMap<>(obj("disabled_limit_time", 0, "task_get_30m_limit_user_time", 0));
        r.putAll(state);
        r.putAll(obj("today_task_amount", today.size(),
                "today_task_amount_check", today.stream().filter(d -> Integer.valueOf(1).equals(d.get("status"))).count(),
                "today_task_coin_check", coins(today, 1), "today_task_coin_uncheck", coins(today, 0), "today_task_coin", coins(today, -1),
                "exam_status", state.get(meta((String) state.get("channel")).get("exam_key"))));
        for (String k : state.keySet()) {
            if (!k.startsWith("today_task_max_")) continue;
            String field = k.substring(15);
            r.put("today_task_" + field + "_num", today.stream().filter(d -> "2".equals(String.valueOf(d.get(field)))).count());
        }
        return r;
    }

    private static double coins(List<Map<String, Object>> subs, int status) {
        double sum = 0;
        for (Map<String, Object> d : subs) if (status < 0 || Integer.valueOf(status).equals(d.get("status"))) sum += ((Number) d.get("price")).doubleValue();
        return Math.round(sum * 100) / 100.0;
    }

    private static int max(Map<String, Object> state) {
        if (state.containsKey("today_task_max")) return ((Number) state.get("today_task_max")).intValue();
        int sum = 0;
        for (Map.Entry<String, Object> e : state.entrySet()) if (e.getKey().startsWith("today_task_max_")) sum += ((Number) e.getValue()).intValue();
        return sum;
    }

    private static List<Map<String, Object>> today(List<Map<String, Object>> done) {
        String day = LocalDate.now().toString();
        return done.stream().filter(d -> "task".equals(d.get("pool")) && day.equals(d.get("day"))).collect(Collectors.toList());
    }

    /**
     * The profile pages that the tasks link to, counting what the user did: a JSON reply (user_info) and an html page, which
     * names its site (KS) or holds the profile between the marks page-reflow-user and pagelet-worklist (Douyin), as the sites' pages do,
     * or, while a test has put "app/uid" into the table "captcha", is the site's security check instead.
     */
    private static String page(String app, String kind, String uid) {
        List<Map<String, Object>> done = new ArrayList<>();
        for (String ch : app.equals("douyin") ? List.of("douyin2", "huoshan") : List.of("kuaishou")) done.addAll(submissions(uid, ch));
        long praised = done.stream().filter(d -> "2".equals(String.valueOf(d.get("praise")))).count();
        long following = done.stream().filter(d -> "2".equals(String.valueOf(d.get("attention")))).count();
        Object nick = app.equals("douyin") ? channel(uid, "douyin2").get("nickname") : null;
        String nickname = nick == null || "".equals(nick) ? app + "_" + uid : nick.toString();
        if (kind.equals("user_info")) return json(obj("user_info", obj("favoriting_count", praised, "following_count", following, "nickname", nickname)));
        if (table("captcha").containsKey(app + "/" + uid)) return "<html><body><div class=\"captcha\">请进行安全验证</div></body></html>";
        String profile = "<div class=\"profile\"><span>" + nickname + "</span> 关注 " + following + " 喜欢 " + praised + "</div>";
        return "<html>" + (app.equals("kuaishou") ? "<head><title>快手</title></head><body>" + profile
                : "<body><i id=\"page-reflow-user\"></i>" + profile + "<i id=\"pagelet-worklist\"></i>") + "</body></html>";
    }

    /** The user's state in a channel (its audit, exam and limit fields as the app reads them), made from the seed on first use; the live record. */
    public static Map<String, Object> channel(String uid, String ch) {
        return StubServer.<Map<String, Object>>table("channels").computeIfAbsent(uid + "/" + ch, k -> {
            Map<String, Object> s = new ConcurrentHashMap<>(meta(ch));
            s.keySet().removeIf(f -> f.equals("kind") || f.endsWith("_key"));
            s.put("channel", ch);
            s.put("img_check", new ArrayList<>());
            return s;
        });
    }

    /** The user's submissions in a channel, newest first, each with the task's fields, status (0 in review, 1 passed, 2 refused), finish_time and imgs; the live list. */
    public static List<Map<String, Object>> submissions(String uid, String ch) {
        return StubServer.<List<Map<String, Object>>>table("submissions").computeIfAbsent(uid + "/" + ch, k -> new CopyOnWriteArrayList<>());
    }

    /** The tid of the task that the user holds in a pool (handed out, neither dropped nor finished). */
    private interface Held {
        String get();

        void set(String tid);
    }

    private static Held held(String uid, String ch, String pool) {
        Map<String, String> held = table("held");
        String key = uid + "/" + ch + "/" + pool;
        return new Held() {
            public String get() {
                return held.get(key);
            }

            public void set(String tid) {
                if (tid == null) held.remove(key);
                else held.put(key, tid);
            }
        };
    }

    private static Map<String, Object> handOut(Map<String, Object> t, String uid) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : t.entrySet()) {
            if (e.getKey().equals("kind") || e.getKey().equals("channel") || e.getKey().equals("pool")) continue; // the seed's own keys
            r.put(e.getKey(), e.getValue() instanceof String ? ((String) e.getValue()).replace("{uid}", uid) : e.getValue());
        }
        return r;
    }

    private static Map<String, Object> task(String ch, String tid) {
        return seed().stream().filter(t -> "task".equals(t.get("kind")) && ch.equals(t.get("channel")) && tid.equals(t.get("tid"))).findFirst().orElseThrow();
    }

    private static List<Map<String, Object>> pool(String ch, String pool) {
        return seed().stream().filter(t -> "task".equals(t.get("kind")) && ch.equals(t.get("channel")) && pool.equals(t.get("pool"))).collect(Collectors.toList());
    }

    private static Map<String, Object> meta(String ch) {
        return find("user", "channel", ch);
    }

    private static Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> t : seed()) if (kind.equals(t.get("kind")) && value.equals(String.valueOf(t.get(key)))) return t;
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** tasks.tsv, read once for each class loader (it never changes); its demo images are put among the served files. */
    private static synchronized List<Map<String, Object>> seed() {
        if (seed != null) return seed;
        List<Map<String, Object>> l = new ArrayList<>();
        for (String line : String.valueOf(file("tasks.tsv")).split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            Map<String, Object> t = new LinkedHashMap<>();
            for (String f : line.split("\t")) {
                int i = f.indexOf('=');
                String k = f.substring(0, i), v = f.substring(i + 1);
                t.put(k, k.equals("tid") || k.equals("type") ? v : value(v));
            }
            l.add(t);
        }
        Matcher demo = Pattern.compile("https://[^/]+(/files/demo/[\\w-]+\\.png)").matcher(String.valueOf(file("tasks.tsv")));
        while (demo.find()) table("files").computeIfAbsent(demo.group(1), p -> new Object[]{"image/png", png(p)});
        return seed = l;
    }

    private static Object value(String v) {
        if (v.startsWith("[{")) return new Raw(v);
        if (v.startsWith("[")) return v.length() == 2 ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.substring(1, v.length() - 1).split(",")));
        if (v.matches("-?\\d{1,9}")) return Integer.valueOf(v);
        if (v.matches("-?\\d+\\.\\d+")) return Double.valueOf(v);
        return v;
    }

    /** A small solid picture, its colour taken from its name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
