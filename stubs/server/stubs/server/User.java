package stubs.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

/** One account of the stub server, kept in memory. */
public final class User {
    final String id;
    String tel, nickname, header, birth, work, address, aboutPurpose, aboutObject, annualIncome, userInfo, qq, wechat;
    String unionid, alUnionid, inviter, token, sig, orderNo, gpsAddress = "", latLon = "";
    int sex, height, weight, isHidden = 1;
    /** Coins others pay to unlock this user's WeChat/QQ, and to see one of its red-packet photos (userinfosetkey). */
    int socialMoney = 20, photoMoney = 10;
    /** Profile completed by /v1/member/userinformation. */
    boolean registered;
    /** Say-hello: greetings sent on helloDay, the next one allowed at helloAt (ms), the dialog shown today. */
    int helloSent;
    long helloAt;
    String helloDay;
    boolean helloAlerted;
    /** The day the session restore (inlogin) last sent the 打个招呼吧 prompt. */
    String promptDay;
    /** Registration paid: no request sets it (tests may). */
    public volatile boolean paid;
    /** Chats: the people this user has written to, and how many of them were new on chatDay. */
    final java.util.Set<String> chatted = new java.util.HashSet<>();
    String chatDay;
    int chatsToday;
    /** Ids of the people this user follows. */
    final java.util.Set<String> follows = new java.util.HashSet<>();
    /** A woman's service level (0: not verified, she can't be asked for a date): no request sets it (tests may). */
    public volatile int serverLevel;
    /** Coins: no request adds any (payment is not available here; tests may). */
    public volatile int coins;
    /** VIP level, 0 = none (bought with coins). */
    int vip;
    /** Pay password as the app sends it (null: none set), fingerprint pay on, and the signs expensepassauth handed out. */
    String payPassword;
    boolean fingerPay;
    final java.util.Set<String> paySigns = new java.util.HashSet<>();
    /** Coins spent and received, latest first: {title, money (+ received, - spent), time (s)}. */
    final java.util.List<Map<String, Object>> bills = new java.util.ArrayList<>();
    /** Album privacy: 1 = others ask (with a selfie) before they see the album. */
    int photoLock;
    /** Banned by the operator: the reason (null: not banned); every request of the account is refused (402). */
    public volatile String banned;
    /** Account deletion asked for (through the web app's page) and not yet given up: a login is answered 114. */
    public volatile boolean logoff;
    /** Ids of the people this user blocked. */
    final java.util.Set<String> blocked = new java.util.LinkedHashSet<>();
    /** Visitors of this user's profile: their ids (first visit first) to the dates of their visits. */
    final Map<String, java.util.List<String>> visits = new LinkedHashMap<>();

    User(String id) {
        this.id = id;
        orderNo = "R" + id + System.currentTimeMillis();
    }

    /** The UserProfileBean shape: is_new 0 = the profile is still to be filled in. */
    Map<String, Object> bean(String payMoney, String original) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("id_no", id);
        m.put("tel", tel);
        m.put("header", header);
        m.put("access_token", token);
        m.put("nickname", nickname);
        m.put("birth", birth);
        m.put("al_unionid", alUnionid);
        m.put("unionid", unionid);
        m.put("sex", sex);
        m.put("is_new", registered ? 1 : 0);
        m.put("height", height);
        m.put("weight", weight);
        m.put("address", address);
        m.put("work", work);
        m.put("about_purpose", aboutPurpose);
        m.put("about_object", aboutObject);
        m.put("is_promote_show", inviter == null ? 1 : 0);
        m.put("sig", sig);
        m.put("order_no", orderNo);
        m.put("pay_money", payMoney);
        m.put("original", original);
        m.put("annual_income", annualIncome);
        return m;
    }

    /** The UserDetail shape (one's own profile and others'). */
    Map<String, Object> detail() {
        Map<String, Object> m = new LinkedHashMap<>(), b = bean(null, null);
        for (String k : new String[]{"id", "id_no", "nickname", "sex", "birth", "height", "weight", "work", "address", "annual_income", "about_purpose", "about_object"})
            m.put(k, b.get(k) == null ? "" : b.get(k));
        m.put("uid", id);
        m.put("age", age());
        m.put("gps_address", gpsAddress);
        m.put("lat_lon", latLon);
        m.put("is_vip", vip > 0 ? 1 : 0);
        m.put("vip_level", vip);
        m.put("is_real", 0);
        m.put("goddess_real", 0);
        m.put("server_level", serverLevel);
        m.put("user_type", 1);
        m.put("user_info", userInfo == null ? "" : userInfo);
        return m;
    }

    /** The HomeListBean shape: a row of the home list. */
    Map<String, Object> homeRow() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("id_no", id);
        m.put("header_version", "");
        m.put("nickname", nickname);
        m.put("sex", sex);
        m.put("age", age());
        m.put("height", height);
        m.put("weight", weight);
        m.put("work", work == null ? "" : work);
        m.put("city", address == null ? "" : address);
        m.put("user_info", userInfo == null ? "" : userInfo);
        m.put("constellation", "");
        m.put("lat_lon", "");
        m.put("photoNumber", "0");
        for (String k : new String[]{"goddess_real", "is_real", "status"}) m.put(k, 0);
        m.put("server_level", serverLevel);
        m.put("is_vip", vip > 0 ? 1 : 0);
        m.put("vip_level", vip);
        m.put("user_type", 1);
        return m;
    }

    /** The HelloPlayBean shape: someone to greet (flags as strings). */
    Map<String, Object> helloPlay() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", id);
        m.put("header_version", "");
        m.put("nickname", nickname);
        m.put("sex", String.valueOf(sex));
        m.put("is_vip", "0");
        m.put("goddess_real", "0");
        m.put("is_real", "0");
        return m;
    }

    /** The ShowUser shape (all strings). */
    Map<String, Object> show() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("header", header);
        m.put("nickname", nickname);
        m.put("age", age());
        m.put("sex", String.valueOf(sex));
        m.put("height", String.valueOf(height));
        m.put("weight", String.valueOf(weight));
        m.put("work", work);
        m.put("annual_income", annualIncome);
        return m;
    }

    /** birth comes as "y/m/d" (or y-m-d). */
    String age() {
        try {
            String[] d = birth.split("\\D+");
            LocalDate b = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return String.valueOf(Period.between(b, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
