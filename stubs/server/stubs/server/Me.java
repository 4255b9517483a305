// The stub server's part for the "Me" tab's own screens (com.quarolix.user): own profile fields, avatar version,
// social accounts (upuserdata), blacklist, following list, evaluation tags received, payment safety (pay password,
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
    }

    private final Map<String, Mine> mine = new HashMap<>();

    Me(StubServer s) {
        this.s = s;
    }

    Mine of(User u) {
        return mine.computeIfAbsent(u.id, k -> new Mine());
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
        m.put("user_info", u.userInfo == null ? "" : u.userInfo);
        m.put("is_hidden_qq_wechat", u.isHidden);
        m.put("inv_code", u.inviter == null ? "" : u.inviter);
        m.put("header_version", of(u).headerVersion);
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
                return s.ok(map("list_val", new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)))));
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
