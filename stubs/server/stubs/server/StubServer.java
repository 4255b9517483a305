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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final long CODE_TTL = 10 * 60_000L;
    /** Say-hello: batches a day, and the wait after each. */
    static final int HELLO_PER_DAY = 5, HELLO_WAIT_S = 300;
    /** Coins a minute of video call costs the caller. */
    static final int VIDEO_PRICE = 30;
    /** New people a man may start chatting with a day, and the coins unlocking one more costs. */
    static final int FREE_CHATS = 3, UNLOCK_PRICE = 20;
    /** Coins each VIP level (vip_id 1, 2, 3) costs. */
    static final int[] VIP_PRICES = {100, 280, 580};

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();

    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    /** tel -> {code, issued at millis, used ("1")}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** WeChat auth code -> WeChat account id (unionid). */
    final Map<String, String> wxAccounts = new HashMap<>();
    int nextId = 100001, nextRoom = 1001, nextPost = 1;
    final List<Post> posts = new ArrayList<>();
    /** Video calls placed and not yet answered: "caller>callee" to the room (order) id. */
    final Map<String, String> calls = new HashMap<>();
    /** Video calls answered: the room (order) id to "caller>callee" (Calls bills them). */
    final Map<String, String> rooms = new HashMap<>();

    /** Registration price offered to a new third-party user (UserProfileBean.pay_money): a paywall. */
    static final String regPrice = "30", regOriginal = "60";

    /**
     * The parts of the API kept in files of their own (one per app module's jobs), asked in turn for a path
     * that route() has no answer for.
     */
    final List<Area> areas = new ArrayList<>();

    /** A part of the API in a file of its own: the answer for path, or null when it is not one of its paths. */
    interface Area {
        Object route(String path, Map<String, String> p, String token);
    }

    /** The area of class c (one area may read another's state through it). */
    <T extends Area> T area(Class<T> c) {
        for (Area a : areas)
            if (c.isInstance(a)) return c.cast(a);
        throw new IllegalStateException("no area " + c.getSimpleName());
    }

    /** What an operator sets up on the real backend (gifts, themes, price lists...): seed.json beside this file. */
    final Map<String, Object> seed;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = gson.fromJson(new String(readAll(in), StandardCharsets.UTF_8), Map.class);
        }
        areas.add(new Calls(this));  // before Orders: a call's rating (evaluationsend) is Calls'
        areas.add(new Orders(this));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        areas.add(new Messages(this));
        areas.add(new Home(this));
        areas.add(new Me(this));
        areas.add(new Shared(this));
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

    /** What a payment provider's notice does for the order payment orderNo (tests only: nothing can pay here). */
    public synchronized void paid(String orderNo) {
        area(Orders.class).paid(orderNo);
    }

    /** The server's clock moves on seconds (back when negative), as waiting that long would: payments lapse, orders expire. */
    public synchronized void later(long seconds) {
        Orders.skipped += seconds;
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

    /** An error answer: the envelope with this code, message and data (what the app needs to go on, or null). */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;
        /** More fields of the envelope (info, text, but). */
        final Map<String, Object> extra = new HashMap<>();

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }

        Fail with(String field, Object value) {
            extra.put(field, value);
            return this;
        }
    }

    /** OSS objects (the app's uploads) by path, e.g. /100001/header.png (the server is the bucket's own domain). */
    final Map<String, byte[]> objects = new HashMap<>();

    /** The OSS store: PUT keeps an object, GET gives it back, HEAD tells whether it is there, DELETE drops it. False when the request is none of these. */
    private boolean object(HttpExchange ex) throws IOException {
        // Raw: the SDK's "//key" would parse as an authority.
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
        byte[] b;
        synchronized (this) {
            if ("PUT".equals(ex.getRequestMethod())) objects.put(path, b = readAll(ex.getRequestBody()));
            else if ("DELETE".equals(ex.getRequestMethod()) && objects.remove(path) != null) b = null;
            else if ("GET".equals(ex.getRequestMethod()) && objects.containsKey(path)) b = objects.get(path);
            else if (!"HEAD".equals(ex.getRequestMethod())) return false;
            else if ((b = objects.get(path)) == null) {  // is there such an object?
                send(ex, 404, "application/xml", null);
                return true;
            }
        }
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(b)) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(8));
        send(ex, 200, "application/octet-stream", "PUT".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()) ? null : b);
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
    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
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
                Map<String, Object> e = envelope(f.code, f.data, "", f.getMessage());
                e.putAll(f.extra);
                out = e;
            }
            if (out == null) {
                System.err.println("stub server: no answer for " + ex.getRequestURI().getPath());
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

    Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/member/smsgo": {  // no tel: to the logged-in user's own phone
                String tel = tel(p.getOrDefault("tel", "").isEmpty() && token != null ? auth(token).tel : p.get("tel"));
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
                if (u.logoff) throw new Fail(114, "您的账号正在注销中，登录后可放弃注销", login(u));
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
                Orders orders = area(Orders.class);
                Map<String, Object> m = map("uusig", u.sig, "sex", u.sex, "is_go_order", orders.running(u) ? 1 : 0, "isneworder", orders.newOrders(u));
                // The service accounts at every restore; the 打个招呼吧 prompt with the first restore of a day.
                String today = java.time.LocalDate.now().toString();
                boolean prompt = !today.equals(u.promptDay);
                u.promptDay = today;
                Map<?, ?> c = (Map<?, ?>) seed.get("inlogin");
                for (String k : Arrays.asList("ser_name", "info", "but_txttwo", "but_txt", "but_tagtwo", "but_tag"))
                    m.put(k, prompt || k.equals("ser_name") ? c.get(k) : "");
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
            case "/v1/member/infouser": {
                User u = auth(token);
                Map<String, Object> m = u.detail();
                area(Home.class).profile(u, u, m);
                m.put("shareModel", area(Shared.class).shareModel(u));
                area(Me.class).own(u, m);
                return ok(m);
            }
            case "/v1/opencallback/loginsayhello": {
                User u = hello(auth(token));
                List<Object> list = new ArrayList<>();
                for (User o : users)
                    if (o.registered && o.sex == 3 - u.sex && list.size() < 6) list.add(o.helloPlay());
                Map<String, Object> m = map("list", list, "countdown", countdown(u), "is_alert", u.helloAlerted ? 1 : 0,
                        "remaining", (HELLO_PER_DAY - u.helloSent) + "/" + HELLO_PER_DAY,
                        "strstr", u.sex == 1 ? "开通VIP，每天可多打招呼" : "认证后，打招呼的回复率更高");
                u.helloAlerted = true;
                return ok(m);
            }
            case "/v1/opencallback/onesaysend": {
                User u = hello(auth(token));
                if (countdown(u) > 0) throw new Fail(0, "休息一下吧，待会再来打招呼");
                if (u.helloSent >= HELLO_PER_DAY) throw new Fail(0, "今日打招呼次数已用完");
                for (String id : need(p.get("say_uid"), "没有可打招呼的人").split("-"))
                    byId(id);
                u.helloSent++;
                u.helloAt = System.currentTimeMillis() + HELLO_WAIT_S * 1000L;
                return ok(map("countdown", countdown(u)));
            }
            case "/v1/index/createusersig":
                return ok(videoCall(auth(token), p));
            case "/v1/index/homelist":
                return ok(homeList(viewer(token), p));
            case "/v1/member/bannerlist":  // the banners of a location (2: the order themes), seed "banners"
                return ok(((Map<String, Object>) seed.getOrDefault("banners", map())).getOrDefault(String.valueOf(num(p.get("location"))), new ArrayList<>()));
            case "/v1/center/affichelist":
                return ok(new ArrayList<>());  // none are set up here
            case "/v1/index/positionuser": {  // where u is now
                User u = auth(token);
                u.gpsAddress = p.getOrDefault("address_text", u.gpsAddress);
                u.latLon = p.getOrDefault("lat_lon", u.latLon);
                return ok(1);
            }
            case "/v1/member/userdateil":
            case "/v1/member/othersinfo": {  // someone's profile; a look at someone else's is a visit
                User u = auth(token);
                User o = byId(p.get("uid"));
                if (o != u) o.visits.computeIfAbsent(u.id, k -> new ArrayList<>()).add(java.time.LocalDate.now().toString());
                Map<String, Object> m = o.detail();
                area(Shared.class).viewProfile(u, o, m);
                m.put("is_focus", u.follows.contains(p.get("uid")) ? 1 : 0);
                area(Messages.class).profile(u, o, m);
                area(Home.class).profile(u, o, m);
                return ok(m);
            }
            case "/v1/opencallback/chatsendsta":
                return ok(chatQuota(auth(token), byId(p.get("obj_uid"))));
            case "/v1/news/sayhello":  // a message u sends: the first one to someone new uses one of the day's free chats
                return ok(chat(auth(token), byId(p.get("obj_uid"))));
            case "/v1/site/ischitchat":
                byId(p.get("obj_uid"));
                return ok(canMessage(auth(token)));
            case "/v1/room/chathint":  // the tips a chat shows after so many messages (seed)
                auth(token);
                return ok(seed.get("chat_hints"));
            case "/v1/opencallback/operationalertinfo":
                auth(token);  // operation notices: none are set up here
                return ok(new ArrayList<>());
            case "/v1/site/historyguest":
                return ok(visitors(auth(token)));
            case "/v1/room/sendarticle":
                return ok(post(auth(token), p));
            case "/v1/member/homefocus": {  // follow or unfollow: true when u follows uid now
                User u = auth(token);
                String uid = byId(p.get("uid")).id;
                return ok(u.follows.remove(uid) ? false : u.follows.add(uid));
            }
            case "/v1/room/givelike": {  // like or unlike a post
                User u = auth(token);
                Post post = post(p.get("ar_id"));
                boolean liked = post.likes.remove(u.id) ? false : post.likes.add(u.id);
                if (liked) post.likedAt.put(u.id, System.currentTimeMillis());
                return ok(map("is_like", liked ? 1 : 0, "number", post.likes.size()));
            }
            case "/v1/room/mydynamiclist": {
                User u = auth(token);
                return ok(postsOf(u, u, p));
            }
            case "/v1/room/lookotherlist":
                return ok(postsOf(auth(token), byId(p.get("uid")), p));
            case "/v1/index/alimgdel": {  // delete one of u's posts
                User u = auth(token);
                Post post = post(p.get("dt_id"));
                if (post.author != u) throw new Fail(0, "只能删除自己的动态");
                posts.remove(post);
                return ok(1);
            }
            case "/v1/room/dynamiclist":
                return ok(feed(viewer(token), p));
            case "/v1/news/htmlhref":  // the web app's page for a log (agreements, VIP, wallet...): one placeholder app here
                return ok("/hw/build/index.html#/log/" + num(p.get("log")));
            case "/v1/site/buyvipmember":
                return ok(buyVip(auth(token), p));
            case "/attachment/tsmj_V1.json":
                return map("videoMenu", Arrays.asList(map("id", "1", "title", "视频时请文明礼貌"),
                        map("id", "2", "title", "请勿在视频中索要联系方式")),
                        "SensitiveWords", "客服,官方,管理员,系统消息,赌博,色情");
            case "/v1/center/expensepassauth":
                return ok(payPassword(auth(token), p.get("pass_finget")));
            default:
                for (Area a : areas) {
                    Object out = a.route(path, p, token);
                    if (out != null) return out;
                }
                return null;
        }
    }

    /**
     * A coin payment u confirms first (PaySafetyUtils.safetyPay): without pay_sign the price to confirm (code 119;
     * is_pass 1 when u has a pay password, so the app asks for it), then the sign: md5("noPassword" + uid) (what the app
     * sends without a pay password, and always on the chat's gifts, order picks and prepays, some calls...) or one that
     * expensepassauth handed out for the pay password (good once); and the coins (333 when short).
     * Answers the PaySure shape; the coins are not taken yet (spend does that).
     */
    Map<String, Object> confirm(User u, Map<String, String> p, int price, String costString) {
        Map<String, Object> paySure = map("is_pass", u.payPassword == null ? 0 : 1, "cost_money", String.valueOf(price),
                "cost_string", costString, "pay_success", 0);
        String sign = p.get("pay_sign");
        if (sign == null || sign.isEmpty()) throw new Fail(119, "需确认扣费", paySure);
        if (!sign.equals(md5("noPassword" + u.id)) && !u.paySigns.remove(sign))
            throw new Fail(0, "支付验证失败");
        if (u.coins < price) throw new Fail(333, "金币不足，请先充值");
        return paySure;
    }

    /** Takes coins from u (or gives them, when negative) and keeps the entry in u's bills. */
    void spend(User u, int coins, String title) {
        u.coins -= coins;
        u.bills.add(0, map("title", title, "money", -coins, "time", System.currentTimeMillis() / 1000));
    }

    /** confirm, then spend: the PaySure shape with pay_success 1. */
    Map<String, Object> charge(User u, Map<String, String> p, int price, String costString, String title) {
        Map<String, Object> paySure = confirm(u, p, price, costString);
        spend(u, price, title);
        paySure.put("pay_success", 1);
        return paySure;
    }

    /**
     * expensepassauth: u's pay password (as the app sends it), or md5("fingerprint" + uid) when u turned
     * fingerprint pay on, gives a sign that one payment takes.
     */
    String payPassword(User u, String pass) {
        if (u.payPassword == null) throw new Fail(0, "请先设置支付密码");
        if (!u.payPassword.equals(pass) && !(u.fingerPay && md5("fingerprint" + u.id).equals(pass)))
            throw new Fail(0, "支付密码错误");
        String sign = hex(16);
        u.paySigns.add(sign);
        return sign;
    }

    /**
     * UserSig for a video call with obj_uid: the one called answers free; the caller confirms the price of the
     * first report (video_time seconds, Calls.pay) first and needs its coins (confirm()).
     */
    Map<String, Object> videoCall(User u, Map<String, String> p) {
        String other = byId(p.get("obj_uid")).id;
        if (other.equals(u.id)) throw new Fail(0, "对方不存在");
        Map<String, Object> sig = map("sig", u.sig, "x_money", String.valueOf(u.coins), "obj_uid", other,
                "isOpenVideo", 1, "video_time", ((Number) seed.get("video_time")).intValue(), "video_hint_time", "",
                "video_hint_message", "", "private_map_key", hex(8));
        String room = calls.get(other + ">" + u.id);
        if (room != null && room.equals(p.get("orderid"))) {
            calls.remove(other + ">" + u.id);
            rooms.put(room, other + ">" + u.id);
            sig.put("orderid", room);
            sig.put("user_type", 2);
            return sig;
        }
        confirm(u, p, VIDEO_PRICE * area(Calls.class).firstMinutes(), "视频通话每分钟消费" + VIDEO_PRICE + "金币，是否继续？");
        room = String.valueOf(nextRoom++);
        calls.put(u.id + ">" + other, room);
        sig.put("orderid", room);
        sig.put("user_type", 1);
        return sig;
    }

    /**
     * VIP for coins, paid as confirm() says.
     */
    Map<String, Object> buyVip(User u, Map<String, String> p) {
        int level = num(p.get("vip_id"));
        if (level < 1 || level > VIP_PRICES.length) throw new Fail(0, "会员类型不存在");
        Map<String, Object> paySure = charge(u, p, VIP_PRICES[level - 1], null, "购买会员");
        u.vip = Math.max(u.vip, level);
        return paySure;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The home list for u: registered people but u, of the other sex (a guest: any) unless the filter names one (sex), of the
     * filter's city and age range ("18-25"); options 3 (new people) lists the newest first. Ten a page.
     */
    List<Object> homeList(User u, Map<String, String> p) {
        int sex = p.containsKey("sex") || u == null ? num(p.get("sex")) : 3 - u.sex;
        String city = p.get("city");
        String ages = p.getOrDefault("age", "");
        String[] age = ages.replace("+", "").split("-");
        boolean over = ages.endsWith("+");  // the picker's last entry, "40+": forty and over, no upper bound
        List<User> found = new ArrayList<>();
        for (User o : users) {
            if (!o.registered || o == u || sex != 0 && o.sex != sex || num(p.get("is_real")) == 1) continue;  // nobody is verified here
            if (u != null && u.blocked.contains(o.id)) continue;
            if (city != null && !city.isEmpty() && (o.address == null || !o.address.contains(city))) continue;
            if (age.length == 2 && (o.age().isEmpty() || num(o.age()) < num(age[0]) || !over && num(o.age()) > num(age[1]))) continue;
            found.add(o);
        }
        if (num(p.get("options")) == 3) Collections.reverse(found);
        int page = Math.max(1, num(p.get("page")));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) rows.add(found.get(i).homeRow());
        return rows;
    }

    /** A registered user by id. */
    User byId(String id) {
        for (User o : users)
            if (o.registered && o.id.equals(id)) return o;
        throw new Fail(0, "用户不存在");
    }

    /**
     * UserChatTA: remaining_num is how many more people u may start a chat with today (men: FREE_CHATS a day),
     * -1 when there is no limit (women, VIPs, and anyone u has chatted with before); 0 brings up the unlock prompt.
     */
    Map<String, Object> chatQuota(User u, User o) {
        String today = java.time.LocalDate.now().toString();
        if (!today.equals(u.chatDay)) {
            u.chatDay = today;
            u.chatsToday = 0;
        }
        boolean known = u.chatted.contains(o.id);
        return map("is_send", known ? 1 : 0, "remaining_num", u.sex != 1 || u.vip > 0 || known ? -1 : FREE_CHATS - u.chatsToday,
                "chat_time", 0, "strone", "今日免费聊天次数已用完", "strtwo", "开通VIP可无限畅聊",
                "price", String.valueOf(UNLOCK_PRICE), "but_str", UNLOCK_PRICE + "金币解锁", "vip_but", "开通VIP");
    }

    Map<String, Object> chat(User u, User o) {
        if ((int) chatQuota(u, o).get("remaining_num") == 0) throw new Fail(0, "今日免费聊天次数已用完，解锁后可继续聊天");
        if (u.chatted.add(o.id) && u.sex == 1) u.chatsToday++;
        return canMessage(u);
    }

    /**
     * CanMessage for u: chatting is open (nobody is blocked or sealed here); status 0 for a woman, whose chat asks
     * her to pass the real-person check first (nobody can pass it here: the face service is a stand-in).
     */
    static Map<String, Object> canMessage(User u) {
        return map("status", u.sex == 2 ? 0 : 1, "text", "", "is_free", 0, "is_txt", "", "is_forbidden", 0, "forbidden_txt", "",
                "is_seal", 0, "seal_txt", "", "but", "");
    }

    /** VisitorList: who looked at u's profile (latest first), how often, and the most frequent of them. */
    Map<String, Object> visitors(User u) {
        List<Object> rows = new ArrayList<>();
        String top = "";
        int topCount = 0, all = 0;
        for (Map.Entry<String, List<String>> e : u.visits.entrySet()) {
            User v = byId(e.getKey());
            int n = e.getValue().size();
            all += n;
            if (n > topCount) {
                topCount = n;
                top = v.nickname;
            }
            Map<String, Object> row = v.homeRow();
            row.put("uid", v.id);
            row.put("head_version", "");
            row.put("dateymd", e.getValue().get(n - 1));
            row.put("age", num(v.age()));
            row.put("look_num", n);
            rows.add(0, row);
        }
        return map("nums", u.visits.size(), "userType", 1, "sex", u.sex, "vipLevel", u.vip,
                "access_all", map("access_num", all, "nickname", top, "user_access_num", topCount), "data_val", rows);
    }

    /** A post of the find feed. */
    static final class Post {
        final String id;
        final User author;
        final Map<String, String> fields;
        final List<?> media;
        final long time = System.currentTimeMillis();
        final java.util.Set<String> likes = new java.util.HashSet<>();
        /** When each of them liked it (ms). */
        final Map<String, Long> likedAt = new LinkedHashMap<>();

        Post(String id, User author, Map<String, String> fields, List<?> media) {
            this.id = id;
            this.author = author;
            this.fields = fields;
            this.media = media;
        }
    }

    Post post(String id) {
        return posts.stream().filter(o -> o.id.equals(id)).findFirst().orElseThrow(() -> new Fail(0, "动态不存在"));
    }

    /** Without content only asks whether u may post (1); with it, publishes text and the uploaded media (a JSON list). */
    Object post(User u, Map<String, String> p) {
        if (!p.containsKey("content")) return 1;
        String img = p.getOrDefault("img_video", "");
        List<?> media = img.isEmpty() ? new ArrayList<>() : gson.fromJson(img, List.class);
        if (p.get("content").trim().isEmpty() && media.isEmpty()) throw new Fail(0, "内容为空！");
        Post post = new Post(String.valueOf(nextPost++), u, new HashMap<>(p), media);
        posts.add(post);
        return map("id", post.id);
    }

    /** FindItem rows, newest first, ten after the post id given as page ("0": from the newest); is_focus 1: followed authors only. */
    List<Object> feed(User u, Map<String, String> p) {
        long after = num(p.get("page")) == 0 ? Long.MAX_VALUE : num(p.get("page"));
        int sex = num(p.get("sex"));
        List<Object> rows = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0 && rows.size() < 10; i--) {
            Post post = posts.get(i);
            User a = post.author;
            if (num(post.id) >= after || sex != 0 && a.sex != sex || num(p.get("is_focus")) == 1 && (u == null || !u.follows.contains(a.id))) continue;
            if (u != null && u.blocked.contains(a.id)) continue;
            rows.add(findItem(u, post));
        }
        return rows;
    }

    /** The posts of author as u sees them, newest first, ten a page (page 1 first). */
    List<Object> postsOf(User u, User author, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--)
            if (posts.get(i).author == author) rows.add(findItem(u, posts.get(i)));
        return page(rows, Math.max(1, num(p.get("page"))));
    }

    /** Page page (1 first) of rows, ten a page. */
    static <T> List<T> page(List<T> rows, int page) {
        return new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)));
    }

    /** The FindItem shape of a post as u sees it. */
    Map<String, Object> findItem(User u, Post post) {
        User a = post.author;
        Map<String, Object> m = a.homeRow();
        m.put("id", post.id);
        m.put("uid", a.id);
        m.put("img_video", post.media);
        m.put("online", 1);
        m.put("address", m.get("city"));
        m.put("time_text", (System.currentTimeMillis() - post.time) / 60_000 + "分钟前");
        m.put("content", post.fields.get("content"));
        for (String k : new String[]{"dt_type", "is_comments", "is_sex_hidden", "is_burning"}) m.put(k, num(post.fields.get(k)));
        try {
            m.put("ratio", Float.parseFloat(post.fields.get("ratio")));
        } catch (RuntimeException e) {
            m.put("ratio", 1);
        }
        m.put("give_number", post.likes.size());
        m.put("comments_number", 0);
        m.put("is_focus", u != null && u.follows.contains(a.id) ? 1 : 0);
        m.put("is_like", u != null && post.likes.contains(u.id) ? 1 : 0);
        m.put("order_id", post.fields.getOrDefault("order_id", ""));
        if (!m.get("order_id").equals("")) m.put("order_object", area(Orders.class).info(u, area(Orders.class).order(post.fields.get("order_id"))));
        return m;
    }

    /** u with its say-hello counts of today. */
    static User hello(User u) {
        String today = java.time.LocalDate.now().toString();
        if (!today.equals(u.helloDay)) {
            u.helloDay = today;
            u.helloSent = 0;
            u.helloAlerted = false;
        }
        return u;
    }

    /** Seconds until u may greet again. */
    static int countdown(User u) {
        return (int) Math.max(0, (u.helloAt - System.currentTimeMillis() + 999) / 1000);
    }

    User register(User u, Map<String, String> p) {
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
    Map<String, Object> bindPhone(User u, Map<String, String> p) {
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

    String nickname(String name, User self) {
        String n = need(name == null ? null : name.trim(), "请输入昵称");
        for (User o : users)
            if (o != self && n.equals(o.nickname)) throw new Fail(0, "该昵称已被使用，请换一个");
        return n;
    }

    /** The inviter's id for an invite code (a user id), or null. */
    String inviter(String code, User self) {
        for (User o : users)
            if (o != self && o.registered && o.id.equals(code)) return o.id;
        return null;
    }

    void useCode(String tel, String code) {
        String[] c = codes.get(tel);
        if (c == null || !c[0].equals(code) || !c[2].isEmpty()) throw new Fail(0, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) throw new Fail(0, "验证码已过期，请重新获取");
        c[2] = "1";
    }

    /** The logged-in user, or null for a guest (no token; a token that is no longer valid still fails). */
    User viewer(String token) {
        return token == null || token.isEmpty() ? null : auth(token);
    }

    User auth(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(403, "登陆信息已过期，请重新登陆！");
        if (u.banned != null)
            throw new Fail(402, "您的账号已被封禁：" + u.banned).with("info", u.id).with("text", "点击复制ID：" + u.id).with("but", "我知道了");
        return u;
    }

    User find(String tel, String unionid, String aliId) {
        for (User u : users)
            if (tel != null && tel.equals(u.tel) || unionid != null && unionid.equals(u.unionid)
                    || aliId != null && aliId.equals(u.alUnionid)) return u;
        return null;
    }

    User newUser() {
        User u = new User(String.valueOf(nextId++));
        users.add(u);
        return u;
    }

    void drop(User u) {
        users.remove(u);
        tokens.remove(u.token);
    }

    /** A fresh access token and IM sig; the previous token stops working. */
    Map<String, Object> login(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = hex(16);
        u.sig = hex(16);
        tokens.put(u.token, u);
        return bean(u);
    }

    Map<String, Object> bean(User u) {
        return u.bean(u.registered ? null : regPrice, u.registered ? null : regOriginal);
    }

    Map<String, Object> ok(Object data) {
        return envelope(1, data, "", "操作成功");
    }

    static Map<String, Object> envelope(int code, Object data, String info, String message) {
        return map("data", data, "status", code == 1 ? 1 : 0, "code", code, "info", info, "text", "", "but", "",
                "message", message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String tel(String tel) {
        if (tel == null || !tel.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号！");
        return tel;
    }

    static String need(String v, String message) {
        if (v == null || v.isEmpty()) throw new Fail(0, message);
        return v;
    }

    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static void parse(String s, Map<String, String> into) {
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
