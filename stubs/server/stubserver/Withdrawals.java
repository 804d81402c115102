// Stand-in for the back end's withdrawals (Alipay, WeChat, phone top-up), their records, the WeChat binding link and mobile binding.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.next;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Withdrawals {

    /** The page that binds the WeChat it is opened in for withdrawals; WeChat's sign-in brings it back with a code. */
    private static final String FIRST = "/topspeed/html/wd/first.html";
    /** Withdrawal types as the app numbers them (Capital's type_ali, type_tel, type_wx). */
    private static final Map<String, Integer> TYPES = Map.of("/v4/user/wd_money", 1, "/v4/user/wd_mobilefee", 2, "/v4/user/wd_wechat", 4);

    private Withdrawals() {
    }

    @SuppressWarnings("unchecked")
    static String answer(String path, Map<String, String> q, Map<String, Object> u) {
        if (path.equals("/v4/version/url_wx_wd_first")) { // no login parameters come with it: the page knows the user by the WeChat it is opened in
            String url = "http://h5.app.example" + FIRST + "?lid=" + next();
            table("links").put(url, "wx_wd_first");
            return ok(json(obj("url", url)));
        }
        if (path.equals(FIRST)) { // opened in WeChat: the user who signed in with this WeChat (unionid "wx_" + code) gets its openid
            if (!"wx_wd_first".equals(table("links").get("http://h5.app.example" + FIRST + "?lid=" + q.get("lid")))) return refuse(100001, "链接已失效");
            Map<String, Object> w = StubServer.<Map<String, Object>>table("users").values().stream()
                    .filter(m -> ("wx_" + q.getOrDefault("code", "")).equals(m.get("unionid"))).findFirst().orElse(null);
            if (w == null) return refuse(100001, "请先用此微信登录APP");
            w.putIfAbsent("openid", "o" + StubServer.hex(14));
            return ok(json(obj("openid", w.get("openid"))));
        }
        if (!path.startsWith("/v4/user/wd_") && !path.equals("/v4/user/has_firstwd") && !path.equals("/v4/user/bind_or_update_mobile")) return null;
        if (u == null) return refuse(100002, "登陆已过期，请重新进入");
        List<Map<String, Object>> records = StubServer.<List<Map<String, Object>>>table("withdrawals")
                .computeIfAbsent((String) u.get("uid"), k -> new CopyOnWriteArrayList<>());
        if (path.equals("/v4/user/has_firstwd")) return ok(json(obj("first", records.isEmpty() ? 0 : 1)));
        if (path.equals("/v4/user/wd_history")) { // the user's withdrawals of one type, newest first
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : records) if (String.valueOf(r.get("type")).equals(q.get("type"))) list.add(0, r);
            return ok(json(obj("list", list)));
        }
        if (path.equals("/v4/user/bind_or_update_mobile")) { // the code must be the one send_mess last sent to that phone
            String phone = q.getOrDefault("phone", ""), code = q.getOrDefault("code", "");
            if (code.isEmpty() || !table("sms").remove(phone, code)) return refuse(100001, "验证码错误");
            if (StubServer.<Map<String, Object>>table("users").values().stream().anyMatch(m -> m != u && phone.equals(m.get("mobile"))))
                return refuse(100001, "该手机号已绑定其他账号");
            u.put("mobile", phone);
            return ok(json(obj("mobile", phone)));
        }
        Integer type = TYPES.get(path);
        if (type == null) return refuse(100001, "接口不存在：" + path);
        if ("".equals(u.get("mobile"))) return refuse(111000, "请先绑定手机号");
        double money;
        try {
            money = Double.parseDouble(q.getOrDefault("money", ""));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (!(money > 0)) return refuse(100001, "提现金额不正确");
        Map<String, Object> ext = (Map<String, Object>) u.get("ext");
        if (type == 1 && (q.getOrDefault("alipayname", "").isBlank() || q.getOrDefault("alipay", "").isBlank())) return refuse(100001, "请填写支付宝实名和账号");
        if (type == 2 && !q.getOrDefault("phone", "").matches("1\\d{10}")) return refuse(100001, "手机号码格式不正确");
        if (type == 4 && String.valueOf(u.getOrDefault("openid", "")).isEmpty()) return refuse(100001, "请先绑定微信");
        Map<String, Object> account = (Map<String, Object>) u.get("account");
        synchronized (account) {
            double balance = ((Number) account.get("money")).doubleValue();
            if (money > balance) return refuse(100001, "余额不足，当前可提现" + balance + "元");
            account.put("money", Math.round((balance - money) * 100) / 100.0);
            account.put("withdrawal", Math.round((((Number) account.get("withdrawal")).doubleValue() + money) * 100) / 100.0);
        }
        if (type == 1) { // the account paid to is kept for the next form
            u.put("realname", q.get("alipayname"));
            u.put("alipay", q.get("alipay"));
        }
        if (type == 4 && !q.getOrDefault("real_person_name", "").isBlank() && !q.getOrDefault("real_person_idnum", "").isBlank()) {
            ext.put("real_person_name", q.get("real_person_name"));
            ext.put("real_person_idnum", q.get("real_person_idnum"));
        }
        Map<String, Object> r = obj("id", next(), "type", type, "inputtime", System.currentTimeMillis() / 1000, "change_money", money,
                "status", 0, "status_str", "审核中", "to", type == 1 ? q.get("alipay") : type == 2 ? q.get("phone") : u.get("openid"));
        records.add(r);
        return ok(json(r));
    }
}
