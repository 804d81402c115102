// Stand-in for the app's back end (API, upload and device-check hosts): state in memory, JDK HttpServer on 127.0.0.1:443 (https) and :80.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer implements HttpHandler {

    private static final SecureRandom RND = new SecureRandom();
    private static final double AWARD = 0.05;
    private static final int AWARDS_A_DAY = 5;
    private static final Pattern SHARE = Pattern.compile("/v4/version/url_(read|comment|subscribe|like|vote)");

    /** The endpoints kept in other classes beside this one, each answering null for a path that is not its own; an answer "redirect:URL" is sent as a 302 to URL, one starting with "<" as HTML. */
    interface Route {
        String answer(String path, Map<String, String> q, Map<String, Object> u);
    }

    private static final List<Route> ROUTES = List.of(Tasks::answer, Withdrawals::answer, Reading::answer);

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts both listeners once per JVM; the state sits in the system properties, so every class loader (each Robolectric sandbox) shares it. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (state().containsKey("servers")) return;
            Object[] box = new Object[1];
            // Started from a daemon thread, so the servers' threads are daemons and never keep a test JVM alive.
            Thread t = new Thread(() -> box[0] = open());
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (box[0] instanceof Exception) throw new IllegalStateException("stub server", (Exception) box[0]);
            state().put("servers", box[0]);
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object servers = state().remove("servers");
            if (servers != null) for (Object s : (List<?>) servers) ((HttpServer) s).stop(0);
        }
    }

    /** The user whose field has this value (e.g. "unionid", "mobile", "uid_code"), made if there is none; the live record, so a test may read or change it. */
    public static Map<String, Object> user(String field, String value) {
        Map<String, Map<String, Object>> users = table("users");
        synchronized (users) {
            for (Map<String, Object> u : users.values()) if (value.equals(u.get(field))) return u;
            Map<String, Object> u = new ConcurrentHashMap<>(obj("uid", String.valueOf(10000 + next()), "unionid", "",
                    "uid_code", hex(8), "login_token", hex(16), "mobile", "", "headimgurl", "", "grayId", 0, "realname", "", "alipay", "",
                    "account", new ConcurrentHashMap<>(obj("money", 0.0, "withdrawal", 0.0)),
                    "ext", new ConcurrentHashMap<>(obj("master", "", "real_person_name", "", "real_person_idnum", ""))));
            u.put(field, value);
            users.put((String) u.get("uid_code"), u);
            return u;
        }
    }

    /** Makes this the newest release, which appopen reports with its apk's address (1.0, the app's own version, until one is published). */
    public static void publish(String version) {
        state().put("release", obj("version", version, "url", "http://cdnimg2.sample-app.example/apk66/liuliu_" + version + ".apk"));
    }

    /** Posts a site message to every user, as the operators do; returns its id. */
    public static long notice(String title, String content, String btnTxt, String landing) {
        long id = next(), now = System.currentTimeMillis() / 1000;
        table("notices").put(String.valueOf(id), obj("id", id, "title", title, "content", content, "btn_txt", btnTxt, "landing", landing,
                "send_time", now, "ts", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now * 1000))));
        return id;
    }

    /** The code that send_mess last issued to this phone and that no login has used yet. */
    public static String sms(String phone) {
        return StubServer.<String>table("sms").get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.endsWith("/upload/vote") || path.endsWith("/upload_profile.php")) {
                send(ex, 200, "text/plain;charset=UTF-8", upload(path.endsWith(".php") ? "profile" : "vote", type, body).getBytes(UTF_8));
            } else if (path.startsWith("/files/")) {
                Object[] f = StubServer.<Object[]>table("files").get(path);
                if (f == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, (String) f[0], (byte[]) f[1]);
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (type.contains("urlencoded")) q.putAll(query(new String(body, UTF_8)));
                String a = answer(path, q);
                if (a.startsWith("redirect:")) ex.getResponseHeaders().set("Location", a.substring(9));
                send(ex, a.startsWith("redirect:") ? 302 : 200, a.startsWith("<") ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8",
                        a.startsWith("redirect:") ? new byte[0] : a.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static String answer(String path, Map<String, String> q) {
        Map<String, Object> u = auth(q);
        String uid = u == null ? "" : (String) u.get("uid");
        switch (path) {
            case "/v4/version/getCfg": {
                String cfg = cfg();
                return cfg == null ? refuse(100001, "配置不存在") : ok(cfg);
            }
            case "/v4/version/appopen": {
                String who = u == null ? "" : (String) u.get("uid");
                @SuppressWarnings("unchecked")
                List<Object> opens = (List<Object>) state().computeIfAbsent("opens", k -> new ArrayList<Object>());
                synchronized (opens) {
                    opens.add(obj("uid", who, "type", q.get("type"), "version", q.get("version"), "time", System.currentTimeMillis() / 1000));
                    if (!state().containsKey("release")) publish("1.0");
                    Map<String, Object> r = new LinkedHashMap<>(obj("opens", opens.stream().filter(o -> who.equals(((Map<?, ?>) o).get("uid"))).count()));
                    r.putAll((Map<String, Object>) state().get("release"));
                    return ok(json(r));
                }
            }
            case "/v4/user/getAPPToken": {
                String code = q.getOrDefault("code", "");
                if (code.isBlank()) return refuse(100001, "微信授权失败，请重新授权");
                if (table("wxcodes").putIfAbsent(code, code) != null) return refuse(100001, "授权码已使用，请重新授权");
                return ok(json(login(user("unionid", "wx_" + code))));
            }
            case "/v4/user/send_mess": {
                String phone = q.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return refuse(100001, "手机号码格式不正确");
                table("sms").put(phone, String.format("%06d", RND.nextInt(1000000)));
                return ok(json(obj("phone", phone)));
            }
            case "/v4/user/majia_mobile_login": {
                String phone = q.getOrDefault("mobile", ""), code = q.getOrDefault("code", "");
                if (code.isEmpty() || !table("sms").remove(phone, code)) return refuse(100001, "验证码错误");
                return ok(json(login(user("mobile", phone))));
            }
            case "/v4/user/get_user": {
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                Map<String, Object> info = new LinkedHashMap<>(u);
                info.remove("login_token");
                if ("".equals(info.get("mobile"))) info.put("mobile", null); // no bound phone: a JSON null
                return ok(json(obj("user_info", info)));
            }
            case "/v4/user/bind_master": {
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                String master = q.getOrDefault("master", "");
                @SuppressWarnings("unchecked")
                Map<String, Object> ext = (Map<String, Object>) u.get("ext");
                if (master.equals(u.get("uid"))) return refuse(100001, "不能绑定自己为师傅");
                if (!"".equals(ext.get("master"))) return refuse(100001, "已绑定师傅，不能更换");
                if (StubServer.<Map<String, Object>>table("users").values().stream().noneMatch(m -> master.equals(m.get("uid"))))
                    return refuse(100001, "师傅ID不存在");
                ext.put("master_time", String.valueOf(System.currentTimeMillis() / 1000));
                ext.put("master", master);
                return ok(json(obj("master", master)));
            }
            case "/v4/user/student_wd": { // the user's students, each with its withdrawal/dy/ks award flags (0 = not done) and claim times
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : StubServer.<Map<String, Object>>table("users").values()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> ext = (Map<String, Object>) s.get("ext");
                    if (!u.get("uid").equals(ext.get("master"))) continue;
                    Map<String, Object> row = obj("uid", s.get("uid"), "nickname", s.get("realname"), "headImg", s.get("headimgurl"), "master_time", ext.get("master_time"));
                    for (String k : new String[]{"wd", "dy", "ks"}) {
                        row.put(k + "_flag", ext.getOrDefault(k + "_flag", "0"));
                        row.put(k + "time", ext.getOrDefault(k + "time", 0));
                    }
                    list.add(row);
                }
                return ok(json(obj("list", list)));
            }
            case "/v4/Yunxin/createUserId": { // the user's IM account, made on first call; each call hands out a fresh token
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                Map<String, Object> im = StubServer.<Map<String, Object>>table("im").computeIfAbsent(uid, k -> new ConcurrentHashMap<>(obj("accid", "im" + k)));
                im.put("token", hex(16));
                return ok(json(obj("uid", uid, "accid", im.get("accid"), "token", im.get("token"), "appKey", state().computeIfAbsent("imAppKey", k -> hex(16)),
                        "name", u.get("realname"), "sex", "", "icon", u.get("headimgurl"))));
            }
            case "/v4/user/get_site_message": { // the site messages, newest first, each opened or not by this user
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : StubServer.<Map<String, Object>>table("notices").values()) {
                    Map<String, Object> row = new LinkedHashMap<>(n);
                    row.put("opened", reads(uid).contains(n.get("id")) ? 1 : 0);
                    list.add(row);
                }
                list.sort((a, b) -> Long.compare((Long) b.get("id"), (Long) a.get("id")));
                return ok(json(obj("list", list)));
            }
            case "/v4/user/read_site_message":
            case "/v4/user/click_landing_site_message": { // messageId is "id-send_time"
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                String[] key = q.getOrDefault("messageId", "").split("-");
                Map<String, Object> n = StubServer.<Map<String, Object>>table("notices").get(key[0]);
                if (n == null || key.length != 2 || !key[1].equals(String.valueOf(n.get("send_time")))) return refuse(100001, "消息不存在");
                if (path.contains("read")) reads(uid).add(n.get("id"));
                else StubServer.<Integer>table("clicks").merge(key[0], 1, Integer::sum);
                return ok(json(obj("id", n.get("id"), "opened", 1, "clicks", StubServer.<Integer>table("clicks").getOrDefault(key[0], 0))));
            }
            case "/v4/ads/awards": { // one reward video watched: AWARD yuan onto the balance, AWARDS_A_DAY times a day
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                Map<String, Integer> awards = table("awards");
                String day = uid + "/" + LocalDate.now();
                synchronized (awards) {
                    int n = awards.getOrDefault(day, 0);
                    if (n >= AWARDS_A_DAY) return refuse(100001, "今日奖励次数已用完，明天再来吧！");
                    awards.put(day, n + 1);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> account = (Map<String, Object>) u.get("account");
                account.merge("money", AWARD, (a, b) -> Math.round((((Number) a).doubleValue() + (Double) b) * 100) / 100.0);
                return ok(json(obj("coin", AWARD, "times", awards.get(day), "money", account.get("money"))));
            }
            case "/v4/user/getDouyinTokenBind": { // binds the Douyin account behind the auth code; replacing a bound one needs is_agree=1 or a re-auth (is_check=4)
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                String code = q.getOrDefault("code", "");
                if (code.isBlank()) return refuse(100001, "抖音授权失败，请重新授权");
                if (table("dycodes").putIfAbsent(code, code) != null) return refuse(100001, "授权码已使用，请重新授权");
                @SuppressWarnings("unchecked")
                Map<String, Object> ext = (Map<String, Object>) u.get("ext");
                if (ext.containsKey("dy_openid") && !"1".equals(q.get("is_agree")) && !"4".equals(q.get("is_check")))
                    return refuse(100011, "您已绑定其他抖音账号，解除绑定后才能绑定此账号");
                ext.put("dy_time", String.valueOf(System.currentTimeMillis() / 1000));
                ext.put("dy_openid", "dy_" + code);
                return ok(json(obj("dy_openid", ext.get("dy_openid"))));
            }
            case "/v4/msg/app_type_token_binding": // the user's push binding (type 1: the Android app)
            case "/v4/region/app_user_add": // where the user is
            case "/v4/news/start": { // the user's news reading round starts again
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                Map<String, Object> r = path.endsWith("binding") ? obj("type", q.getOrDefault("type", ""))
                        : path.endsWith("start") ? obj("read_nums", 0)
                        : obj("province", q.get("getprovince"), "city", q.get("getcity"), "district", q.get("getdistrict"),
                        "citycode", q.get("getcitycode"), "adcode", q.get("getadcode"), "created_at", q.get("created_at"));
                if (r.containsKey("adcode") && !String.valueOf(r.get("adcode")).matches("\\d{6}")) return refuse(100001, "定位信息不完整");
                r.put("time", System.currentTimeMillis() / 1000);
                table(path.substring(path.lastIndexOf('/') + 1)).put(uid, r);
                return ok(json(r));
            }
            case "/v4/msg/user_network_message": // the device's details
            case "/v4/user/shumeng_log": { // the device check's counters
                if (u == null) return refuse(100002, "登陆已过期，请重新进入");
                Map<String, String> rec = new LinkedHashMap<>(q);
                rec.remove("uid");
                rec.remove("login_token");
                List<Object> log = StubServer.<List<Object>>table(path.substring(path.lastIndexOf('/') + 1)).computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
                log.add(rec);
                return ok(json(obj("logs", log.size())));
            }
            case "/v4/version/share_text": // the invite text; the app adds the sharer's uid to its closing link
                return ok(json(obj("share_text", "已有" + table("users").size() + "人在这里赚零花钱，快来一起吧！http://h5.app.example/topspeed/html/share/invite.html?master=",
                        "share_info", "", "share_info_date", "")));
            case "/v4/news/hot": { // pages of limit items after the cursor last (the id of the previous page's last item; 0 for the first), leaving out the ids a test has put into the table "news_withdrawn"
                List<Map<String, Object>> all = new ArrayList<>(news());
                all.removeIf(n -> table("news_withdrawn").containsKey(n.get("id")));
                String last = q.getOrDefault("last", "0");
                int from = 0;
                for (int i = 0; i < all.size(); i++) if (last.equals(all.get(i).get("id"))) from = i + 1;
                List<Map<String, Object>> page = all.subList(from, Math.min(all.size(), from + Integer.parseInt(q.getOrDefault("limit", "10"))));
                return ok(json(obj("list", page, "last", page.isEmpty() ? last : page.get(page.size() - 1).get("id"))));
            }
            case "/q": { // device check: how often this device id was looked up; a device is ordinary (0) unless a test has put its id into the table "flagged_devices"
                String did = q.getOrDefault("did", "");
                int n = StubServer.<Integer>table("devices").merge(did, 1, Integer::sum);
                return json(obj("device_type", table("flagged_devices").containsKey(did) ? 1 : 0, "update_times", 0, "normal_times", n, "duplicate_times", 0, "recall_times", 0));
            }
            default: {
                for (Route r : ROUTES) {
                    String a = r.answer(path, q, u);
                    if (a != null) return a;
                }
                Matcher share = SHARE.matcher(path);
                if (!share.matches()) return refuse(100001, "接口不存在：" + path);
                String url = "http://h5.app.example/topspeed/html/share/" + share.group(1) + ".html?lid=" + next();
                table("links").put(url, share.group(1));
                return ok(json(obj("url", url)));
            }
        }
    }

    /** Keeps the multipart field "userfile" and answers its path (served under GET /files/...), or "" when there is no file or a test has put the kind into the table failed_uploads. */
    private static String upload(String kind, String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0 || table("failed_uploads").containsKey(kind)) return "";
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"userfile\"")) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) return "";
            Matcher name = Pattern.compile("filename=\"[^\"]*?\\.(\\w+)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            String path = "/files/" + kind + "/" + next() + "." + (name.find() ? name.group(1).toLowerCase() : "bin");
            table("files").put(path, new Object[]{ct.find() ? ct.group(1) : "application/octet-stream", data.getBytes(ISO_8859_1)});
            return path;
        }
        return "";
    }

    private static Object open() {
        List<HttpServer> servers = new ArrayList<>();
        try {
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getLoopbackAddress();
            String store = System.getProperty("javax.net.ssl.trustStore");
            if (store != null) {
                char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, pw);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                listen(servers, https, new InetSocketAddress(lo, 443), pool);
            } else {
                System.err.println("stubserver: no javax.net.ssl.trustStore given, https not served");
            }
            listen(servers, HttpServer.create(), new InetSocketAddress(lo, 80), pool);
            return servers;
        } catch (Exception e) {
            for (HttpServer s : servers) s.stop(0);
            return e;
        }
    }

    private static void listen(List<HttpServer> servers, HttpServer s, InetSocketAddress at, ExecutorService pool) throws IOException {
        try {
            s.bind(at, 0);
        } catch (BindException e) {
            System.err.println("stubserver: port " + at.getPort() + " already in use, not served by this process");
            return;
        }
        s.createContext("/", new StubServer());
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());
    }

    /** A table of the server's state by name, e.g. "files" (path to {type, bytes}) or "links" (handed-out share address to its kind). */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> table(String name) {
        return (Map<String, T>) state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    static long next() {
        return ((AtomicLong) state().computeIfAbsent("seq", k -> new AtomicLong())).incrementAndGet();
    }

    static String cfg() {
        return (String) state().computeIfAbsent("cfg", k -> file("cfg.json"));
    }

    /** The news items of news.tsv (id, title, author, thumbnail, then the article's html a line; the html is Reading's), in the order they are listed. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> news() {
        return (List<Map<String, Object>>) state().computeIfAbsent("news", k -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String line : String.valueOf(file("news.tsv")).split("\n")) {
                String[] f = line.split("\t");
                if (f.length >= 4) l.add(obj("id", f[0], "title", f[1], "author", f[2], "thumbnail", List.of(f[3])));
            }
            return l;
        });
    }

    /** A data file beside this class, or null. */
    static String file(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/stubserver", name)), UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** The ids of the site messages this user has read. */
    private static Collection<Object> reads(String uid) {
        return StubServer.<Collection<Object>>table("reads").computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** The user named by the login parameters the app adds (uid = uid_code, login_token), or null. */
    private static Map<String, Object> auth(Map<String, String> q) {
        Map<String, Object> u = StubServer.<Map<String, Object>>table("users").get(q.getOrDefault("uid", ""));
        return u != null && u.get("login_token").equals(q.get("login_token")) ? u : null;
    }

    private static Map<String, Object> login(Map<String, Object> u) {
        return obj("uid", u.get("uid"), "unionid", u.get("unionid"), "uid_code", u.get("uid_code"), "login_token", u.get("login_token"));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String ok(String data) {
        return "{\"code\":100000,\"data\":" + data + "}";
    }

    static String refuse(int code, String msg) {
        return json(obj("code", code, "msg", msg));
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (o instanceof Tasks.Raw) return ((Tasks.Raw) o).json();
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
