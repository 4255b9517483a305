// Stub server: the base library's paths (com.quarolix.base's shared screens): red packets (send, list, grab,
// detail, records), the daily quota of profiles a man may look at (othersinfostr; code 3341 when used up),
// an order's payment page and its status (unpaid: nothing pays here), the city list, a user's head version.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.map;
import static stubs.server.StubServer.need;
import static stubs.server.StubServer.num;

final class Shared implements StubServer.Area {
    /** Distinct profiles a man without VIP may look at a day; the prompt comes when PROMPT_AT are left. */
    static final int FREE_VIEWS = 10, PROMPT_AT = 3;

    final StubServer s;
    final Map<String, RedBag> reds = new LinkedHashMap<>();
    int nextRed = 1;
    /** Per user id: the day, the profiles looked at that day, and the last of them. */
    final Map<String, List<String>> views = new LinkedHashMap<>();
    /** Payments opened for an order: order_no -> {payer id, pay type, paid ("1") or not}. */
    final Map<String, String[]> payments = new LinkedHashMap<>();

    Shared(StubServer s) {
        this.s = s;
    }

    /** A red packet: red_status 1 random / 2 fixed amounts, red_type 1 normal / 2 password, receive_type an index of the seed's limits. */
    static final class RedBag {
        String id, content, prompt, password;
        User sender;
        int kind, type, receive, num, money;
        final long time = System.currentTimeMillis() / 1000;
        /** Receiver id -> {coins, time (s)}, first come first. */
        final Map<String, long[]> takes = new LinkedHashMap<>();

        int left() {
            int taken = 0;
            for (long[] t : takes.values()) taken += t[0];
            return money - taken;
        }

        String best() {
            if (takes.size() < num) return "";
            String best = "";
            long most = -1;
            for (Map.Entry<String, long[]> e : takes.entrySet())
                if (e.getValue()[0] > most) {
                    most = e.getValue()[0];
                    best = e.getKey();
                }
            return best;
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> rules() {
        return (Map<String, Object>) s.seed.get("redPacket");
    }

    int rule(String k) {
        return ((Number) rules().get(k)).intValue();
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/opencallback/reduserall": {
                User u = s.auth(token);
                String id = p.getOrDefault("red_id", "");
                if (id.isEmpty()) {
                    Map<String, Object> m = new LinkedHashMap<>(rules());
                    m.remove("day_limit");
                    m.remove("grab_limit");
                    m.put("x_money", String.valueOf(u.coins));
                    return s.ok(m);
                }
                return s.ok(map("red_list", info(u, red(id))));
            }
            case "/v1/opencallback/redsendin":
                return send(s.auth(token), p);
            case "/v1/opencallback/openred":
                return open(s.auth(token), red(p.get("red_id")), p.getOrDefault("com_txt", ""));
            case "/v1/opencallback/lookredrecord": {
                User u = s.auth(token);
                RedBag r = red(p.get("red_id"));
                List<Object> list = new ArrayList<>();
                int taken = 0;
                for (Map.Entry<String, long[]> e : r.takes.entrySet()) {
                    Map<String, Object> row = person(s.byId(e.getKey()));
                    row.put("money", String.valueOf(e.getValue()[0]));
                    row.put("created_at", e.getValue()[1]);
                    row.put("updated_at", e.getValue()[1]);
                    list.add(row);
                    taken += e.getValue()[0];
                }
                return s.ok(map("receive_num", String.valueOf(r.takes.size()), "red_num", String.valueOf(r.num),
                        "receive_money", String.valueOf(taken), "best_uid", r.best(), "user_all", info(u, r), "list", list));
            }
            case "/v1/opencallback/redrecordlist":
                return s.ok(records(s.auth(token), num(p.get("red_type")) == 2));
            case "/v1/opencallback/redshowlist": {  // the packets still to claim, and those the viewer claimed
                User u = s.viewer(token);
                List<Object> list = new ArrayList<>();
                for (RedBag r : reds.values()) {
                    boolean mine = u != null && r.takes.containsKey(u.id);
                    if (!mine && r.takes.size() >= r.num) continue;
                    Map<String, Object> row = row(r);
                    row.put("is_ok", mine ? 1 : 0);
                    list.add(0, row);
                }
                return s.ok(map("red_list", list));
            }
            case "/v1/member/othersinfostr": {  // the unlock prompt's texts for the profile looked at last
                User u = s.auth(token);
                List<String> seen = views.get(u.id);
                if (seen == null || seen.size() < 2) throw new Fail(0, "没有浏览记录");
                int left = FREE_VIEWS - (seen.size() - 1);
                return s.ok(map("id_no", seen.get(seen.size() - 1), "strone", "今日还可免费查看" + left + "位用户的资料",
                        "strtwo", "开通VIP可无限查看", "strthree", "每位用户每天可免费查看" + FREE_VIEWS + "位用户的资料",
                        "price", "", "but_str", "解锁查看", "vip_but", "开通VIP", "stralert", "", "remaining_num", String.valueOf(left)));
            }
            case "/v1/site/paygoodsli":  // the coin packs to recharge (seed.json "coinGoods"; nothing can pay for them here) and u's coins
                return s.ok(map("x_money", String.valueOf(s.auth(token).coins), "goods_all", s.seed.get("coinGoods")));
            case "/v1/room/placeorderpay": {  // the order's payment page (nothing can pay here)
                User u = s.auth(token);
                String no = need(p.get("order_no"), "订单不存在");
                if (s.area(Orders.class).lapsed(no)) throw new Fail(103, "支付超时");
                int type = num(p.get("pay_type"));
                if (type != 1 && type != 2) throw new Fail(0, "请选择支付方式");
                payments.put(no, new String[]{u.id, String.valueOf(type), ""});
                return s.ok(map("pay_url", s.url() + "/hw/build/index.html#/pay/" + no));
            }
            case "/v1/news/payselectstatus": {  // 1 = paid; 102 for a payment this server never opened (the web app's pages make their own)
                User u = s.auth(token);
                String[] pay = payments.get(p.get("order_no"));
                if (pay == null || !pay[0].equals(u.id)) throw new Fail(102, "：支付订单不存在");
                return s.ok("1".equals(pay[2]) ? 1 : 0);
            }
            case "/v1/ranking/citying":
                return s.ok(cities(p.getOrDefault("serch_text", "")));
            case "/v1/center/headerversion": {
                s.auth(token);
                User o = s.byId(p.get("uid"));
                return s.ok(map("headerVersion", "", "nickname", o.nickname, "sex", o.sex));
            }
            default:
                return null;
        }
    }

    /**
     * u looks at o's profile (m, the UserDetail shape): a man without VIP may look at FREE_VIEWS people a day;
     * remaining_num tells how many more (-1: no limit); past them code 3341, the lock prompt's seven fields.
     */
    void viewProfile(User u, User o, Map<String, Object> m) {
        if (u == o || u.sex != 1 || u.vip > 0) {
            m.put("remaining_num", "-1");
            return;
        }
        String today = java.time.LocalDate.now().toString();
        List<String> seen = views.get(u.id);
        if (seen == null || !seen.get(0).equals(today)) views.put(u.id, seen = new ArrayList<>(List.of(today)));
        if (!seen.contains(o.id)) {
            if (seen.size() - 1 >= FREE_VIEWS)
                throw new Fail(3341, String.join("$", "今日免费查看次数已用完", "开通VIP可无限查看用户资料",
                        "每位用户每天可免费查看" + FREE_VIEWS + "位用户的资料", "", "解锁查看", "开通VIP", ""));
            seen.add(o.id);
        } else {
            seen.remove(o.id);
            seen.add(o.id);
        }
        m.put("remaining_num", String.valueOf(FREE_VIEWS - (seen.size() - 1)));
    }

    /** ShareModel: the seed's invitation texts and u's invitation page (its id is the invite code). */
    @SuppressWarnings("unchecked")
    Map<String, Object> shareModel(User u) {
        Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) s.seed.get("share"));
        m.put("link", s.url() + "/hw/share/index.html?id_no=" + u.id);
        return m;
    }

    RedBag red(String id) {
        RedBag r = reds.get(id);
        if (r == null) throw new Fail(0, "红包不存在");
        return r;
    }

    /** Sends a red packet paid in coins: the amount (random: the total; fixed: per bag) plus the service share red_bl. The answer. */
    Map<String, Object> send(User u, Map<String, String> p) {
        RedBag r = new RedBag();
        r.sender = u;
        r.kind = num(p.get("red_status"));
        r.type = num(p.get("red_type"));
        r.receive = num(p.get("receive_type"));
        r.num = num(p.get("red_num"));
        int amount = num(p.get("red_money"));
        if (r.kind != 1 && r.kind != 2 || r.type != 1 && r.type != 2) throw new Fail(0, "红包类型错误");
        if (r.receive < 0 || r.receive >= ((List<?>) rules().get("limit")).size()) throw new Fail(0, "请选择领取用户");
        if (r.num < 1 || r.num > rule("max_num")) throw new Fail(0, "一次最多发" + rule("max_num") + "个红包");
        r.money = r.kind == 2 ? amount * r.num : amount;
        if (amount < 1 || r.money < r.num * rule("min_coin")) throw new Fail(0, "单个红包不可低于" + rule("min_coin") + "金币");
        r.content = p.getOrDefault("content", "");
        if (r.content.isEmpty()) r.content = "恭喜发财，大吉大利";
        r.prompt = p.getOrDefault("com_prompt", "");
        r.password = p.getOrDefault("com_txt", "");
        if (r.type == 2 && r.password.isEmpty()) throw new Fail(0, "请输入口令");
        int sentToday = 0, bagsToday = 0;
        String today = java.time.LocalDate.now().toString();
        for (RedBag o : reds.values())
            if (o.sender == u && today.equals(day(o.time))) {
                sentToday += o.money;
                bagsToday++;
            }
        if (sentToday + r.money > rule("day_limit"))
            return fail(405, "今日发红包已达" + rule("day_limit") + "金币上限，如需提高额度请联系客服", "联系客服");
        if (bagsToday >= rule("day_num"))
            return fail(408, "今日发红包已达" + rule("day_num") + "次上限，如需继续发送请联系客服", "联系客服");
        int cost = r.money + (int) Math.ceil(r.money * ((Number) rules().get("red_bl")).doubleValue());
        if (u.coins < cost) throw new Fail(333, "金币不足，发红包需" + cost + "金币，请先充值");
        s.spend(u, cost, "发红包");
        r.id = String.valueOf(nextRed++);
        reds.put(r.id, r);
        return s.ok(map("red_id", r.id));
    }

    /**
     * u claims a share of r: the packet's receiver limit (the other sex, VIPs: 334, verified people: 336), its
     * password, a daily number of claims (407 past it), and 112 once all are handed out. The answer.
     */
    Map<String, Object> open(User u, RedBag r, String password) {
        if (r.takes.containsKey(u.id)) throw new Fail(0, "您已领过这个红包");
        if (r.takes.size() >= r.num) throw new Fail(112, "手慢了，红包派完了");
        switch (r.receive) {
            case 1:
                if (u.sex == r.sender.sex) throw new Fail(0, "该红包仅限异性领取");
                break;
            case 2:
                if (u.vip == 0) throw new Fail(334, "该红包仅限VIP会员领取，开通VIP即可领取");
                break;
            case 3:  // nobody is verified here
                throw new Fail(336, "该红包仅限真人认证用户领取，请先完成真人认证");
        }
        if (r.type == 2 && !r.password.equals(password)) throw new Fail(0, "口令错误");
        int claims = 0;
        String today = java.time.LocalDate.now().toString();
        for (RedBag o : reds.values())
            if (o.takes.containsKey(u.id) && today.equals(day(o.takes.get(u.id)[1]))) claims++;
        if (claims >= rule("grab_limit"))
            return fail(407, "今日领取红包次数过多，账号存在异常，请联系客服", "联系客服");
        int bagsLeft = r.num - r.takes.size(), left = r.left(), coins;
        if (r.kind == 2 || bagsLeft == 1) coins = r.kind == 2 ? r.money / r.num : left;
        else coins = 1 + s.rnd.nextInt(Math.max(1, Math.min(left - bagsLeft + 1, 2 * left / bagsLeft)));
        r.takes.put(u.id, new long[]{coins, System.currentTimeMillis() / 1000});
        s.spend(u, -coins, "领取红包");
        Map<String, Object> m = info(u, r);
        m.put("money", String.valueOf(coins));  // what the opener got (the detail screen shows it)
        return s.ok(m);
    }

    /** An answer with code and a button (the app shows message|but|code and the button leads to customer service). */
    Map<String, Object> fail(int code, String message, String but) {
        Map<String, Object> m = StubServer.envelope(code, null, "", message);
        m.put("but", but);
        return m;
    }

    static String day(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** Someone's head, name and badges (the red packets' person fields). */
    static Map<String, Object> person(User o) {
        return map("uid", o.id, "nickname", o.nickname, "header_version", "", "sex", o.sex, "is_vip", o.vip > 0 ? 1 : 0,
                "is_real", 0, "goddess_real", 0);
    }

    /** RedBagInfo.Info of r as u sees it: status 1 to open, 2 all handed out, 3 opened by u (my_money: u's share). */
    Map<String, Object> info(User u, RedBag r) {
        Map<String, Object> m = person(r.sender);
        long[] mine = r.takes.get(u.id);
        m.put("red_type", r.type);
        m.put("red_status", r.kind);
        m.put("status", mine != null ? 3 : r.takes.size() >= r.num ? 2 : 1);
        m.put("content", r.content);
        m.put("com_prompt", r.prompt);
        m.put("money", String.valueOf(r.money));
        m.put("my_money", mine == null ? "0" : String.valueOf(mine[0]));
        return m;
    }

    /** A row of the list at the top of the square (RedBagList.Item; also a sent record). */
    Map<String, Object> row(RedBag r) {
        Map<String, Object> m = person(r.sender);
        m.put("id", r.id);
        m.put("created_at", r.time);
        m.put("updated_at", r.time);
        m.put("money", String.valueOf(r.money));
        m.put("red_money", String.valueOf(r.money));
        m.put("red_num", r.num);
        m.put("receive_num", r.takes.size());
        m.put("status", r.takes.size() >= r.num ? 2 : 1);
        m.put("red_status", r.kind);
        m.put("red_type", r.type);
        m.put("content", r.content);
        return m;
    }

    /** RedBagRecord: the packets u received (the sender and u's share) or sent, latest first, with the totals. */
    Map<String, Object> records(User u, boolean sent) {
        List<Object> list = new ArrayList<>();
        int all = 0;
        for (RedBag r : reds.values()) {
            long[] mine = r.takes.get(u.id);
            if (sent ? r.sender != u : mine == null) continue;
            Map<String, Object> row = row(r);
            if (!sent) {
                row.put("money", String.valueOf(mine[0]));
                row.put("updated_at", mine[1]);
            }
            all += sent ? r.money : (int) mine[0];
            list.add(0, row);
        }
        return map("all_red_num", String.valueOf(list.size()), "all_red_money", String.valueOf(all),
                "receive_money", String.valueOf(all), "list", list);
    }

    /** CityListBean: the seed's cities whose names hold text, under their index letters; the hot cities. */
    @SuppressWarnings("unchecked")
    Map<String, Object> cities(String text) {
        List<Object> all = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) s.seed.get("cities")).entrySet()) {
            List<Object> rows = new ArrayList<>();
            for (Object c : (List<Object>) e.getValue())
                if (((String) c).contains(text)) rows.add(map("isHeader", false, "cs", c));
            if (!rows.isEmpty()) all.add(map("title", e.getKey(), "city", rows));
        }
        return map("city_all", all, "hot", s.seed.get("hotCities"));
    }
}
