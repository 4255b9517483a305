// The stub server's part for the "Me" tab's own screens (com.quarolix.user): own profile fields, avatar version,
// social accounts (upuserdata), certification (face token, goddess review), the invitation programme
// (levels, invited people, rewards), settings (privacy and push switches, phone and WeChat binding, VIP trial codes (asked for; none is valid here), clearing records), blacklist, following list, evaluation tags received, payment safety (pay password,
// real name), withdrawal (accounts, applications), the wallet's bills, ... Each user's state here is kept in memory, keyed by user id.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.map;
import static stubs.server.StubServer.need;

final class Me implements StubServer.Area {
    private final StubServer s;

    /** What one user set up on these screens. */
    static final class Mine {
        /** Real name and ID-card number (null: not verified), and the day they were given. */
        String realName, idCard, realDate;
        /** The bound withdrawal account (Withdrawal.Card shape), or null. */
        Map<String, Object> card;
        /** Changes with each new avatar (headerincer), so the app loads the new picture. */
        String headerVersion = "";
        /** Privacy and push settings (PrivacySet shape), the defaults until changed. */
        final Map<String, Object> privacy = new java.util.LinkedHashMap<>(map("personal_details", 0, "home_hidden", 0, "hidden_distance", 0,
                "hidden_online_date", 0, "hidden_social", 0, "video_allow", 1, "remind_order", 1, "remind_ear", 1, "remind_sign", 1,
                "remind_like", 1, "remind_eva", 1, "remind_attention", 1, "is_bother", 0, "bother_start", "22:00", "bother_end", "8:00"));
        /** When the old phone was last verified by SMS (replacetel): a new one may be bound within CHANGE_TEL_MS. */
        long telVerifiedAt;
        /** A VIP trial code asked for (exchange). */
        boolean trialAsked;
        /** Goddess verification sent with its photo (certificationreal): under review (no operator decides here). */
        boolean goddessAsked;
        /** Invitation rewards claimed (topull): {created_at, money}. */
        final List<Map<String, Object>> claims = new ArrayList<>();
    }

    /** How long a verified old phone lets a new one be bound. */
    static final long CHANGE_TEL_MS = 10 * 60_000L;

    private final Map<String, Mine> mine = new HashMap<>();

    Me(StubServer s) {
        this.s = s;
    }

    Mine of(User u) {
        return mine.computeIfAbsent(u.id, k -> new Mine());
    }

    /** The people u invited (their inviter code is u's id), first registered first. */
    List<User> invited(User u) {
        List<User> list = new ArrayList<>();
        for (User o : s.users)
            if (o.registered && u.id.equals(o.inviter)) list.add(o);
        return list;
    }

    /** Coins o spent (its bills). */
    static int spent(User o) {
        int n = 0;
        for (Map<String, Object> b : o.bills) n += Math.max(0, -((Number) b.get("money")).intValue());
        return n;
    }

    /** An invited person counts once a man of them has spent coins, or a woman is verified (nobody is, here). */
    static boolean effective(User o) {
        return o.sex == 1 && spent(o) > 0;
    }

    /** The agent level u reached (seed "agent_levels": the effective invitees each level needs, its commission % and reward a person). */
    int level(User u) {
        List<?> levels = (List<?>) s.seed.get("agent_levels");
        int n = (int) invited(u).stream().filter(Me::effective).count(), lv = 0;
        for (int i = 0; i < levels.size(); i++)
            if (((Number) ((Map<?, ?>) levels.get(i)).get("count")).intValue() <= n) lv = i;
        return lv;
    }

    Map<?, ?> levelOf(int lv) {
        List<?> levels = (List<?>) s.seed.get("agent_levels");
        return (Map<?, ?>) levels.get(Math.min(lv, levels.size() - 1));
    }

    /** What o earned u at u's level: the reward for an effective person, and the commission on its spending. */
    int[] earned(User u, User o) {
        Map<?, ?> lv = levelOf(level(u));
        if (!effective(o)) return new int[]{0, 0};
        return new int[]{((Number) lv.get("reward")).intValue(), spent(o) * ((Number) lv.get("proportion")).intValue() / 100};
    }

    static int sum(int[] e) {
        return e[0] + e[1];
    }

    /** o as a row of u's lists (UserDetail shape). */
    static Map<String, Object> row(User o, int focus) {
        Map<String, Object> m = o.homeRow();
        m.put("uid", o.id);
        m.put("is_focus", focus);
        m.put("dateymd", "");
        return m;
    }

    /** The fields of u's own profile (infouser) that only u sees. */
    void own(User u, Map<String, Object> m) {
        m.put("my_qq", u.qq == null ? "" : u.qq);
        m.put("my_wechat", u.wechat == null ? "" : u.wechat);
        m.put("is_hidden_qq_wechat", u.isHidden);
        m.put("inv_code", u.inviter == null ? "" : u.inviter);
        m.put("header_version", of(u).headerVersion);
        if (of(u).goddessAsked) m.put("goddess_real", 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/center/authpaydna": {  // PaySafety: real name, pay password, a bank card
                User u = s.auth(token);
                Mine m = of(u);
                return s.ok(map("is_real_auth", m.realName == null ? 0 : 1, "is_pay_status", u.payPassword == null ? 0 : 1,
                        "is_bank", m.card == null ? 0 : 1));
            }
            case "/v1/index/seisrealauth": {  // RealName: type 1 = fill in the form, 3 = done (with the result)
                Mine m = of(s.auth(token));
                if (m.realName == null) return s.ok(map("type", 1, "faceSign", ""));
                return s.ok(map("type", 3, "faceSign", "", "result", map("name", m.realName, "idcardNumber", m.idCard, "date_ymd", m.realDate)));
            }
            case "/v1/center/authrealinfo": {  // real_all: {name, idcardNumber}
                Mine m = of(s.auth(token));
                if (m.realName != null) throw new StubServer.Fail(0, "已完成实名认证");
                Map<?, ?> real;
                try {
                    real = s.gson.fromJson(need(p.get("real_all"), "请填写实名信息"), Map.class);
                } catch (RuntimeException e) {
                    throw new StubServer.Fail(0, "请填写实名信息");
                }
                String name = real.get("name") == null ? "" : real.get("name").toString().trim();
                String id = real.get("idcardNumber") == null ? "" : real.get("idcardNumber").toString();
                if (name.isEmpty()) throw new StubServer.Fail(0, "姓名不能为空");
                if (!id.matches("\\d{15}|\\d{17}[\\dX]")) throw new StubServer.Fail(0, "身份证号码不正确");
                m.realName = name;
                m.idCard = id;
                m.realDate = java.time.LocalDate.now().toString();
                return s.ok(1);
            }
            case "/v1/center/backpass": {  // a new pay password, by an SMS code to u's phone or a sign expensepassauth gave
                User u = s.auth(token);
                String pass = need(p.get("back_new_pass"), "请输入6位数字密码！");
                if (!pass.matches("\\d{6}")) throw new StubServer.Fail(0, "请输入6位数字密码！");
                String sign = p.getOrDefault("sign_pass", "");
                if (!sign.isEmpty()) {
                    if (!u.paySigns.remove(sign)) throw new StubServer.Fail(0, "验证已失效，请重新验证");
                } else {
                    s.useCode(u.tel, p.get("tel_code"));
                }
                u.payPassword = pass;
                return s.ok(1);
            }
            case "/v1/room/blocklist": {  // the people u blocked (User.blocked), as UserDetail rows
                User u = s.auth(token);
                List<Object> rows = new ArrayList<>();
                for (String id : u.blocked) rows.add(row(s.byId(id), 1));
                return s.ok(rows);
            }
            case "/v1/room/blockdel": {  // block_id: the blocked person's id
                User u = s.auth(token);
                if (!u.blocked.remove(p.get("block_id"))) throw new StubServer.Fail(0, "该用户不在黑名单中");
                return s.ok(1);
            }
            case "/v1/member/mfoucslist": {  // the people u follows (is_focus 0 on this list: followed)
                User u = s.auth(token);
                List<Object> rows = new ArrayList<>();
                for (String id : u.follows) rows.add(row(s.byId(id), 0));
                return s.ok(rows);
            }
            case "/v1/site/homeevaluationlist": {  // the evaluation tags (seed) u received, with how often (Orders keeps them)
                User u = s.auth(token);
                List<String> got = s.area(Orders.class).tags.getOrDefault(u.id, new ArrayList<>());
                List<Object> rows = new ArrayList<>();
                for (Object t : (List<?>) s.seed.get("evaluation_tags")) {
                    Map<String, Object> tag = new java.util.LinkedHashMap<>((Map<String, Object>) t);
                    long n = got.stream().filter(tag.get("id")::equals).count();
                    tag.put("nums", String.valueOf(n));
                    if (n > 0) rows.add(tag);
                }
                return s.ok(rows);
            }
            case "/v1/index/headerincer": {  // the avatar at <uid>/header.png was replaced: its new version
                User u = s.auth(token);
                if (!s.objects.containsKey("/" + u.id + "/header.png")) throw new StubServer.Fail(0, "头像上传失败");
                return s.ok(of(u).headerVersion = String.valueOf(System.currentTimeMillis()));
            }
            case "/v1/site/upuserdata": {  // values_all: {my_wechat, my_qq}
                User u = s.auth(token);
                Map<?, ?> values;
                try {
                    values = s.gson.fromJson(need(p.get("values_all"), "请至少输入一种社交账号！"), Map.class);
                } catch (RuntimeException e) {
                    throw new StubServer.Fail(0, "请至少输入一种社交账号！");
                }
                if (values.containsKey("my_wechat")) u.wechat = String.valueOf(values.get("my_wechat")).trim();
                if (values.containsKey("my_qq")) u.qq = String.valueOf(values.get("my_qq")).trim();
                return s.ok(1);
            }
            case "/v1/index/facetoken": {  // img: the selfie just uploaded; a token for the face check (the check itself is the device's)
                User u = s.auth(token);
                String img = need(p.get("img"), "请上传一张本人正面照！");
                if (!s.objects.containsKey("/" + img.replaceFirst("^https?://[^/]+/", "").replaceFirst("^/", ""))) throw new StubServer.Fail(0, "照片上传失败，请重新上传");
                return s.ok(map("biz_token", s.hex(16), "sign", s.hex(16), "img", img));
            }
            case "/v1/index/certificationreal": {  // real_img: the goddess photo uploaded; the request waits for review (goddess_real 2)
                User u = s.auth(token);
                String img = need(p.get("real_img"), "请上传一张本人照片！");
                if (!s.objects.containsKey("/" + img.replaceFirst("^https?://[^/]+/", "").replaceFirst("^/", ""))) throw new StubServer.Fail(0, "照片上传失败，请重新上传");
                if (of(u).goddessAsked) throw new StubServer.Fail(0, "女神认证审核中，请耐心等待");
                of(u).goddessAsked = true;
                return s.ok(1);
            }
            case "/v1/center/myprorecommended": {  // Invitation: u's agent level, its progress, all invited, all earned
                User u = s.auth(token);
                List<User> all = invited(u);
                int lv = level(u), agents = (int) all.stream().filter(Me::effective).count(), money = 0;
                for (User o : all) money += earned(u, o)[0] + earned(u, o)[1];
                Map<?, ?> next = levelOf(lv + 1);
                return s.ok(map("header_version", of(u).headerVersion, "nickname", u.nickname, "now_lv", lv,
                        "text_str", agents + "人", "add_reward", ((Number) next.get("reward")).intValue(), "count_nums", ((Number) next.get("count")).intValue(),
                        "agent_nums", agents, "proportion", ((Number) next.get("proportion")).intValue() + "%", "all_nums", String.valueOf(all.size()),
                        "all_money", String.valueOf(money)));
            }
            case "/v1/news/recommendedyvip": {  // the people u invited: keyWord (nickname or id), order 1 by earnings, filter 1 VIP / 2 verified / 3 neither, city; ten a page
                User u = s.auth(token);
                String key = p.getOrDefault("keyWord", ""), city = p.getOrDefault("city", "");
                int filter = StubServer.num(p.get("filter")), page = Math.max(1, StubServer.num(p.get("page")));
                List<User> found = new ArrayList<>();
                for (User o : invited(u)) {
                    if (!key.isEmpty() && !o.nickname.contains(key) && !o.id.equals(key)) continue;
                    if (!city.isEmpty() && !city.equals("全国") && (o.address == null || !o.address.contains(city))) continue;
                    if (filter == 1 && o.vip == 0 || filter == 2 || filter == 3 && o.vip > 0) continue;  // nobody is verified here
                    found.add(o);
                }
                if (StubServer.num(p.get("order")) == 1) found.sort((a, b) -> Integer.compare(sum(earned(u, b)), sum(earned(u, a))));
                List<Object> rows = new ArrayList<>();
                for (User o : StubServer.page(found, page))
                    rows.add(map("id", o.id, "nickname", o.nickname, "sex", o.sex, "id_no", o.id, "header_version", "", "lat_lon", o.latLon,
                            "gps_address", o.gpsAddress, "address", o.address == null ? "" : o.address, "is_vip", o.vip > 0 ? 1 : 0, "user_type", 1,
                            "reco_num", String.valueOf(invited(o).size()), "income", String.valueOf(spent(o)), "earnings", String.valueOf(sum(earned(u, o))),
                            "register_time", "", "on_login_time", ""));
                return s.ok(rows);
            }
            case "/v1/center/myprovipreward": {  // InvReward: to claim (x_money), claimed (ok_money), earned in all (balance); the records
                User u = s.auth(token);
                Mine m = of(u);
                List<Object> rows = new ArrayList<>();
                int all = 0, claimed = 0;
                for (User o : invited(u)) {
                    int[] e = earned(u, o);
                    all += e[0] + e[1];
                    if (e[0] == 0) continue;
                    String day = java.time.Instant.ofEpochSecond(((Number) o.bills.get(0).get("time")).longValue())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();  // o's latest spending
                    rows.add(map("types", 1, "created_at", day, "money", String.valueOf(e[0])));
                    if (e[1] > 0) rows.add(map("types", 2, "created_at", day, "money", String.valueOf(e[1])));
                }
                for (Map<String, Object> c : m.claims) {
                    claimed += ((Number) c.get("money")).intValue();
                    rows.add(map("types", 3, "created_at", c.get("created_at"), "money", "-" + c.get("money")));
                }
                return s.ok(map("obj", map("ok_money", String.valueOf(claimed), "x_money", String.valueOf(all - claimed), "balance", String.valueOf(all)),
                        "obj_list", rows));
            }
            case "/v1/center/topull": {  // claim what u's invitations earned and is not claimed yet
                User u = s.auth(token);
                int all = 0, claimed = 0;
                for (User o : invited(u)) all += sum(earned(u, o));
                for (Map<String, Object> c : of(u).claims) claimed += ((Number) c.get("money")).intValue();
                if (all - claimed <= 0) throw new StubServer.Fail(0, "暂无可领取的奖励");
                of(u).claims.add(map("created_at", java.time.LocalDate.now().toString(), "money", all - claimed));
                return s.ok(1);
            }
            case "/v1/site/privacylist":
                return s.ok(of(s.auth(token)).privacy);
            case "/v1/site/privacyset": {  // key_name, val: one privacy or push setting (Home keeps the album's photo_lock)
                Map<String, Object> privacy = of(s.auth(token)).privacy;
                String key = p.getOrDefault("key_name", ""), val = p.getOrDefault("val", "");
                if (!privacy.containsKey(key)) throw new StubServer.Fail(0, "设置项不存在");
                if (key.startsWith("bother_")) {
                    if (!val.matches("([01]?\\d|2[0-3]):[0-5]\\d")) throw new StubServer.Fail(0, "时间格式不正确");
                    privacy.put(key, val);
                } else {
                    if (!val.matches(key.equals("personal_details") ? "[012]" : "[01]")) throw new StubServer.Fail(0, "设置值不正确");
                    privacy.put(key, StubServer.num(val));
                }
                return s.ok(1);
            }
            case "/v1/news/replacetel": {  // the SMS code sent to u's own phone: u may bind a new phone for a while
                User u = s.auth(token);
                s.useCode(u.tel, p.get("code"));
                of(u).telVerifiedAt = System.currentTimeMillis();
                return s.ok(s.hex(8));
            }
            case "/v1/news/replacetelwa": {  // type 1: a new phone (after replacetel); type 2: WeChat bound by its auth code, or unbound (no code)
                User u = s.auth(token);
                Mine m = of(u);
                int type = StubServer.num(p.get("type"));
                String code = p.getOrDefault("code", "");
                if (type == 1) {
                    if (System.currentTimeMillis() - m.telVerifiedAt > CHANGE_TEL_MS) throw new StubServer.Fail(0, "请先验证原手机号");
                    String tel = StubServer.tel(p.get("tel"));
                    s.useCode(tel, code);
                    User other = s.find(tel, null, null);
                    if (other != null && other != u) throw new StubServer.Fail(0, "该手机号已绑定其他账号");
                    u.tel = tel;
                    m.telVerifiedAt = 0;
                } else if (type == 2 && code.isEmpty()) {
                    if (u.tel == null) throw new StubServer.Fail(0, "请先绑定手机号");
                    u.unionid = null;
                } else if (type == 2) {
                    String unionid = s.wxAccounts.computeIfAbsent(code, k -> "wx" + s.hex(12));
                    User other = s.find(null, unionid, null);
                    if (other != null && other != u) throw new StubServer.Fail(0, "该微信已绑定其他账号");
                    u.unionid = unionid;
                } else {
                    throw new StubServer.Fail(0, "暂不支持该绑定方式");
                }
                return s.ok(1);
            }
            case "/v1/index/exchange": {  // ask for a VIP trial code; the operator reviews it (no code is issued here)
                Mine m = of(s.auth(token));
                if (m.trialAsked) throw new StubServer.Fail(0, "已提交申请，请等待审核");
                m.trialAsked = true;
                return s.ok(1);
            }
            case "/v1/index/exreceive": {  // ex_code: a trial code; no operator issues one here, so every code is refused
                s.auth(token);
                need(p.get("ex_code"), "请输入CDKEY!");
                throw new StubServer.Fail(0, "兑换码无效或已被使用");
            }
            case "/v1/index/emptyacc": {  // clear u's records: type 2 (or 0, all) the visitors of u's profile; orders, browsing and notices are not kept apart here
                User u = s.auth(token);
                int type = StubServer.num(p.get("type"));
                if (type < 0 || type > 4) throw new StubServer.Fail(0, "清除类型不正确");
                if (type == 0 || type == 2) u.visits.clear();
                return s.ok(1);
            }
            case "/v1/site/myaccount": {  // Wallet: u's bills of one type (0 all, 1 income, 2 spent, 3 withdrawn, 4 recharged), ten a page
                User u = s.auth(token);
                int type = StubServer.num(p.get("type")), page = Math.max(1, StubServer.num(p.get("page")));
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> bill : u.bills) {
                    int money = ((Number) bill.get("money")).intValue();
                    String kind = String.valueOf(bill.get("title"));
                    int billType = kind.equals("提现") ? 3 : kind.equals("充值") ? 4 : money > 0 ? 1 : 2;
                    if (type != 0 && type != billType) continue;
                    rows.add(map("vua", u.id, "header_version", "", "nickname", u.nickname, "str_text", kind, "created_at", bill.get("time"),
                            "with_type", money < 0 ? 1 : 2, "money_type", 1, "beans", String.valueOf(Math.abs(money)), "money", "0"));
                }
                return s.ok(map("list_val", StubServer.page(rows, page)));
            }
            case "/v1/site/isbingdingwpt": {  // BindInfo: the bound phone, WeChat and Alipay ("" when none)
                User u = s.auth(token);
                return s.ok(map("tel", u.tel == null ? "" : u.tel, "wechat", u.unionid == null ? "" : "微信", "ali", u.alUnionid == null ? "" : "支付宝"));
            }
            case "/v1/center/cardlist": {  // Withdrawal: the balance (u's coins), the real name, the bound account
                User u = s.auth(token);
                Mine m = of(u);
                return s.ok(map("balance", String.valueOf(u.coins), "realName", m.realName == null ? "" : m.realName,
                        "supportBank", 1, "card", m.card));
            }
            case "/v1/center/getcard": {  // the bank of a card number, by its first digits (seed "banks")
                s.auth(token);
                String no = need(p.get("card_no"), "请输入您的储蓄卡号");
                for (Object b : (java.util.List<?>) s.seed.get("banks")) {
                    Map<?, ?> bank = (Map<?, ?>) b;
                    if (no.startsWith(String.valueOf(bank.get("bin")))) return s.ok(bank.get("name"));
                }
                throw new StubServer.Fail(0, "未能识别该卡所属银行");
            }
            case "/v1/center/bingcard": {  // bind an account of u's own real name: call_type 1 bank card, 2 Alipay
                User u = s.auth(token);
                Mine m = of(u);
                if (m.realName == null) throw new StubServer.Fail(0, "请先完成实名认证！");
                if (!m.realName.equals(p.get("card_name"))) throw new StubServer.Fail(0, "只能绑定本人的提现账户");
                int type = StubServer.num(p.get("call_type"));
                String no = need(p.get("card_no"), "请填写提现账号");
                if (type == 1 && !no.matches("\\d{12,19}")) throw new StubServer.Fail(0, "储蓄卡号不正确");
                m.card = map("id", s.hex(4), "bank_no", no, "bank_name", type == 2 ? "支付宝" : need(p.get("card_backname"), "请填写银行名"),
                        "payee", m.realName, "call_type", type == 2 ? 2 : 1, "bank_img", null);
                return s.ok(m.card.get("id"));
            }
            case "/v1/center/unsetcard": {
                Mine m = of(s.auth(token));
                if (m.card == null || !m.card.get("id").equals(p.get("list_id"))) throw new StubServer.Fail(0, "提现账户不存在");
                m.card = null;
                return s.ok(1);
            }
            case "/v1/center/withdrawalapply": {  // invo_xb coins out of u's balance to the bound account, confirmed (119), then the SMS code
                User u = s.auth(token);
                int amount = StubServer.num(p.get("invo_xb"));
                if (of(u).card == null) throw new StubServer.Fail(0, "请先绑定提现账户");
                if (amount <= 0 || amount % 10 != 0) throw new StubServer.Fail(0, "提现金额须为10的整数倍");
                if (amount > u.coins) throw new StubServer.Fail(0, "提现金额超过可提现余额（" + u.coins + "）");
                Map<String, Object> paySure = s.confirm(u, p, amount, "提现" + amount + "，到账" + of(u).card.get("bank_name"));
                s.useCode(u.tel, p.get("code"));
                s.spend(u, amount, "提现");
                paySure.put("pay_success", 1);
                return s.ok(paySure);
            }
            default:
                return null;
        }
    }
}
