// Stub server: a small working replacement of the app's backend (the services in com.quarolix.base.api),
// which can't be had here. It answers the login and registration endpoints from in-memory state that the
// requests change, in the envelope of com.quarolix.base.bean.BaseBean {data,status,code,info,text,but,message}
// (code 1 = success; other codes are the server's prompts and errors). Unknown paths answer HTTP 404.
// Runs on 127.0.0.1 on a port chosen at start. No SMS is sent: smsgo puts the code in its info text and
// lastCode(phone) gives it to tests. Payment never succeeds here.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final long CODE_TTL = 10 * 60_000L;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** tel -> {code, issued at millis, used ("1")}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** WeChat auth code -> WeChat account id (unionid). */
    private final Map<String, String> wxAccounts = new HashMap<>();
    private int nextId = 100001;

    /** Registration price offered to a new third-party user (UserProfileBean.pay_money): a paywall. */
    private static final String regPrice = "30", regOriginal = "60";

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for phone (null if none). */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** The profile stored for phone (the UserProfileBean shape), or null. */
    public synchronized Map<String, Object> profile(String phone) {
        User u = find(phone, null, null);
        return u == null ? null : bean(u);
    }

    /** The account of phone, or null (tests set its paid flag). */
    public synchronized User user(String phone) {
        return find(phone, null, null);
    }

    /** Starts the server and prints its URL. */
    public static void main(String[] args) throws IOException {
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.url());
        System.out.flush();
    }

    /** An error answer: the envelope with this code and message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** OSS objects (the app's uploads) by path, e.g. /100001/header.png (the server is the bucket's own domain). */
    private final Map<String, byte[]> objects = new HashMap<>();

    /** The OSS store: PUT keeps an object, GET gives it back. False when the request is none of these. */
    private boolean object(HttpExchange ex) throws IOException {
        // Raw: the SDK's "//key" would parse as an authority.
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
        byte[] b;
        synchronized (this) {
            if ("PUT".equals(ex.getRequestMethod())) objects.put(path, b = readAll(ex.getRequestBody()));
            else if ("GET".equals(ex.getRequestMethod()) && objects.containsKey(path)) b = objects.get(path);
            else return false;
        }
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(b)) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(8));
        send(ex, 200, "application/octet-stream", "PUT".equals(ex.getRequestMethod()) ? null : b);
        return true;
    }

    /** The payment web page HtmlActivity opens: no payment can be made here. */
    private boolean payPage(HttpExchange ex) throws IOException {
        if (!"/hw/build/index.html".equals(ex.getRequestURI().getPath())) return false;
        send(ex, 200, "text/html; charset=utf-8",
                "<html><body><p>支付不可用：此处无法付款 (payment is not available here)</p></body></html>".getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** Answers with status and body (null: none). */
    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b == null ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (b != null) os.write(b);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (object(ex) || payPage(ex)) return;
        int status = 200;
        String body;
        try {
            byte[] in = readAll(ex.getRequestBody());
            Object out;
            try {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(in, StandardCharsets.UTF_8), p);
                String token = ex.getRequestHeaders().getFirst("access-token");
                if (token == null || token.isEmpty()) token = p.get("access-token");
                synchronized (this) {
                    out = route(ex.getRequestURI().getPath(), p, token);
                }
            } catch (Fail f) {
                out = envelope(f.code, null, "", f.getMessage());
            }
            if (out == null) {
                status = 404;
                body = "{\"message\":\"Not Found\"}";
            } else {
                body = gson.toJson(out);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(envelope(500, null, "", String.valueOf(e)));
        }
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/member/smsgo": {
                String tel = tel(p.get("tel"));
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                codes.put(tel, new String[]{code, String.valueOf(System.currentTimeMillis()), ""});
                return envelope(1, map("tel", tel), "验证码：" + code, "验证码已发送");
            }
            case "/v1/member/logintel": {
                String tel = tel(p.get("tel"));
                useCode(tel, p.get("code"));
                User u = find(tel, null, null);
                if (u == null) {
                    u = newUser();
                    u.tel = tel;
                    u.inviter = inviter(p.get("bingdingCode"), u);
                }
                return ok(login(u));
            }
            case "/v1/member/wechatlogin": {
                String code = need(p.get("w_code"), "微信授权失败");
                String unionid = wxAccounts.computeIfAbsent(code, k -> "wx" + hex(12));
                User u = find(null, unionid, null);
                if (u == null) {
                    u = newUser();
                    u.unionid = unionid;
                    u.inviter = inviter(p.get("bingdingCode"), u);
                }
                return ok(login(u));
            }
            case "/v1/member/andgettick":
                return ok(hex(16));
            case "/v1/member/alisignlogin":
                return ok("apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&target_id=" + hex(12));
            case "/v1/member/aliloginbing": {
                need(p.get("ali_auth_code"), "支付宝授权失败");
                String aliId = need(p.get("user_id"), "支付宝授权失败");
                User u = find(null, null, aliId);
                if (u == null) {
                    u = newUser();
                    u.alUnionid = aliId;
                }
                return ok(login(u));
            }
            case "/v1/member/quicklogin":
                throw new Fail(0, "一键登录不可用：无法连接运营商认证服务，请使用验证码登录");
            case "/v1/news/nicknameunique":
                return ok(nickname(p.get("obj_nickname"), tokens.get(token)));
            case "/v1/member/userinformation":
                return ok(bean(register(auth(token), p)));
            case "/v1/index/inlogin": {
                User u = auth(token);
                if (!u.registered) throw new Fail(403, "请先完善资料");
                Map<String, Object> m = map("uusig", u.sig, "sex", u.sex, "is_go_order", 0, "isneworder", 0);
                for (String k : Arrays.asList("ser_name", "info", "but_txttwo", "but_txt", "but_tagtwo", "but_tag"))
                    m.put(k, "");
                return ok(m);
            }
            case "/v1/index/mybingdingsettel":
                return ok(bindPhone(auth(token), p));
            case "/v1/center/getbingdingidno": {
                User u = auth(token);
                String inv = inviter(p.get("uid"), u);
                if (inv == null) throw new Fail(0, "邀请码不存在");
                if ("1".equals(p.get("incr_type"))) u.inviter = inv;
                return ok(inv);
            }
            case "/v1/member/recommendedpeerforregister": {
                int sex = num(p.get("sex"));
                List<Object> list = new ArrayList<>();
                for (User u : users)
                    if (u.registered && (sex == 0 || u.sex == 3 - sex)) list.add(u.show());
                return ok(map("total", list.size(), "users", list));
            }
            case "/v1/member/paycreateuserorder":
                throw new Fail(0, "支付服务不可用");
            case "/v1/member/checkcreateuserorderstatus": {
                User u = find(p.get("tel"), null, null);
                if (u == null || !u.paid || !u.orderNo.equals(p.get("order_no"))) throw new Fail(101, "未支付");
                return ok(map("id", u.id, "access_token", u.token));
            }
            case "/v1/member/ststoken": {
                // Temporary OSS credentials in the format OSSAuthCredentialsProvider reads; the store
                // below takes any signature.
                java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                return map("StatusCode", 200, "AccessKeyId", "STS." + hex(8), "AccessKeySecret", hex(16),
                        "SecurityToken", hex(16), "Expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600_000L)));
            }
            case "/attachment/tsmj_V1.json":
                return map("videoMenu", Arrays.asList(map("id", "1", "title", "视频时请文明礼貌"),
                        map("id", "2", "title", "请勿在视频中索要联系方式")),
                        "SensitiveWords", "客服,官方,管理员,系统消息,赌博,色情");
            default:
                return null;
        }
    }

    private User register(User u, Map<String, String> p) {
        String uid = p.get("uid");
        if (uid != null && !uid.isEmpty() && !uid.equals(u.id)) throw new Fail(0, "用户信息不一致");
        int sex = num(p.get("sex"));
        if (sex != 1 && sex != 2) throw new Fail(0, "请选择您的性别");
        u.nickname = nickname(p.get("nickname"), u);
        if (!u.registered || u.sex == 0) u.sex = sex;
        u.header = p.getOrDefault("header", u.header);
        u.birth = p.getOrDefault("birth", u.birth);
        u.height = p.containsKey("height") ? num(p.get("height")) : u.height;
        u.weight = p.containsKey("weight") ? num(p.get("weight")) : u.weight;
        u.isHidden = p.containsKey("is_hidden") ? num(p.get("is_hidden")) : u.isHidden;
        u.work = p.getOrDefault("work", u.work);
        u.address = p.getOrDefault("address", u.address);
        u.aboutPurpose = p.getOrDefault("about_purpose", u.aboutPurpose);
        u.aboutObject = p.getOrDefault("about_object", u.aboutObject);
        u.userInfo = p.getOrDefault("user_info", u.userInfo);
        u.qq = p.getOrDefault("my_qq", u.qq);
        u.wechat = p.getOrDefault("my_wechat", u.wechat);
        u.annualIncome = p.getOrDefault("annual_income", u.annualIncome);
        u.registered = true;
        return u;
    }

    /** BindPhone{tel,user}: the phone goes to the logged-in (third-party) user, or that account joins the phone's registered user. */
    private Map<String, Object> bindPhone(User u, Map<String, String> p) {
        String tel = tel(p.get("tel"));
        useCode(tel, p.get("code"));
        User other = find(tel, null, null);
        if (other != null && other != u) {
            if (other.registered) {
                if (u.registered) throw new Fail(0, "该手机号已绑定其他账号");
                if (u.unionid != null) other.unionid = u.unionid;
                if (u.alUnionid != null) other.alUnionid = u.alUnionid;
                drop(u);
                return map("tel", tel, "user", login(other));
            }
            drop(other);
        }
        u.tel = tel;
        return map("tel", tel, "user", bean(u));
    }

    private String nickname(String name, User self) {
        String n = need(name == null ? null : name.trim(), "请输入昵称");
        for (User o : users)
            if (o != self && n.equals(o.nickname)) throw new Fail(0, "该昵称已被使用，请换一个");
        return n;
    }

    /** The inviter's id for an invite code (a user id), or null. */
    private String inviter(String code, User self) {
        for (User o : users)
            if (o != self && o.registered && o.id.equals(code)) return o.id;
        return null;
    }

    private void useCode(String tel, String code) {
        String[] c = codes.get(tel);
        if (c == null || !c[0].equals(code) || !c[2].isEmpty()) throw new Fail(0, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) throw new Fail(0, "验证码已过期，请重新获取");
        c[2] = "1";
    }

    private User auth(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(403, "登陆信息已过期，请重新登陆！");
        return u;
    }

    private User find(String tel, String unionid, String aliId) {
        for (User u : users)
            if (tel != null && tel.equals(u.tel) || unionid != null && unionid.equals(u.unionid)
                    || aliId != null && aliId.equals(u.alUnionid)) return u;
        return null;
    }

    private User newUser() {
        User u = new User(String.valueOf(nextId++));
        users.add(u);
        return u;
    }

    private void drop(User u) {
        users.remove(u);
        tokens.remove(u.token);
    }

    /** A fresh access token and IM sig; the previous token stops working. */
    private Map<String, Object> login(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = hex(16);
        u.sig = hex(16);
        tokens.put(u.token, u);
        return bean(u);
    }

    private Map<String, Object> bean(User u) {
        return u.bean(u.registered ? null : regPrice, u.registered ? null : regOriginal);
    }

    private Map<String, Object> ok(Object data) {
        return envelope(1, data, "", "操作成功");
    }

    private static Map<String, Object> envelope(int code, Object data, String info, String message) {
        return map("data", data, "status", code == 1 ? 1 : 0, "code", code, "info", info, "text", "", "but", "",
                "message", message);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String tel(String tel) {
        if (tel == null || !tel.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号！");
        return tel;
    }

    private static String need(String v, String message) {
        if (v == null || v.isEmpty()) throw new Fail(0, message);
        return v;
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(0, "请求格式错误");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
