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
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
    private static final Pattern SHARE = Pattern.compile("/v4/version/url_(read|comment|subscribe|like|vote)");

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
                    "account", new ConcurrentHashMap<>(obj("money", 0.0)),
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
                send(ex, 200, "application/json;charset=UTF-8", answer(path, q).getBytes(UTF_8));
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
            case "/q": { // device check: how often this device id was looked up
                String did = q.getOrDefault("did", "");
                int n = StubServer.<Integer>table("devices").merge(did, 1, Integer::sum);
                return json(obj("device_type", did.isBlank() ? 1 : 0, "update_times", 0, "normal_times", n, "duplicate_times", 0, "recall_times", 0));
            }
            default: {
                Matcher share = SHARE.matcher(path);
                if (!share.matches()) return refuse(100001, "接口不存在：" + path);
                String url = "http://h5.app.example/topspeed/html/share/" + share.group(1) + ".html?lid=" + next();
                table("links").put(url, share.group(1));
                return ok(json(obj("url", url)));
            }
        }
    }

    /** Keeps the multipart field "userfile" and answers its path (served under GET /files/...), or "" when there is no file. */
    private static String upload(String kind, String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0) return "";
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
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());
    }

    /** A table of the server's state by name, e.g. "files" (path to {type, bytes}) or "links" (handed-out share address to its kind). */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> table(String name) {
        return (Map<String, T>) state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    private static long next() {
        return ((AtomicLong) state().computeIfAbsent("seq", k -> new AtomicLong())).incrementAndGet();
    }

    private static String cfg() {
        return (String) state().computeIfAbsent("cfg", k -> {
            try (InputStream in = StubServer.class.getResourceAsStream("cfg.json")) {
                return new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/stubserver/cfg.json")), UTF_8).trim();
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** The user named by the login parameters the app adds (uid = uid_code, login_token), or null. */
    private static Map<String, Object> auth(Map<String, String> q) {
        Map<String, Object> u = StubServer.<Map<String, Object>>table("users").get(q.getOrDefault("uid", ""));
        return u != null && u.get("login_token").equals(q.get("login_token")) ? u : null;
    }

    private static Map<String, Object> login(Map<String, Object> u) {
        return obj("uid", u.get("uid"), "unionid", u.get("unionid"), "uid_code", u.get("uid_code"), "login_token", u.get("login_token"));
    }

    private static Map<String, String> query(String raw) {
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

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(String data) {
        return "{\"code\":100000,\"data\":" + data + "}";
    }

    private static String refuse(int code, String msg) {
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
