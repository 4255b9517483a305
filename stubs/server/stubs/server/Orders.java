// Stub server: the order paths (com.quarolix.order and the feed's order posts). A man publishes a date
// order (placeorder) or a video-call order (videoplace); women sign up (acceptorder); he picks from the
// applicants (applylist, confirmorder); then the date runs (status 2) until he completes it (status 4) and
// both sides rate it. Status codes as the screens read them: 1 open, 2 in progress, 3 cancelled,
// 4 completed; right_pay 1 while a payment is due (out_time 1: an open order past its sign-up time).
// Money (yuan) is paid on the payment page, which never succeeds here: paid(order_no) is what a payment
// notice would do (tests call it through StubServer.paid). Themes, price lists, evaluation tags and the
// order settings are operator content: seed.json ("themes", "prices", "evaluation_tags", "order").
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Orders implements StubServer.Area {
    final StubServer s;
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Reports of posts, orders and people: {dt_id, report_type, report_text, img, info, by}. */
    final List<Map<String, String>> reports = new ArrayList<>();
    /** Evaluation tags each user got: user id to tag ids. */
    final Map<String, List<String>> tags = new LinkedHashMap<>();
    int nextOrder = 1, nextPay = 1;
    /** Payments (order_no) whose time ran out unpaid. */
    final Set<String> lapsed = new HashSet<>();
    /** Seconds the server's clock was moved on. */
    static volatile long skipped;

    Orders(StubServer s) {
        this.s = s;
    }

    static final class Order {
        String id, proTxt = "", poiId, poiCity, addressNote = "", price, payNo;
        User owner, target;
        int proType, duration, sexType, number, demand, anonymous, status = 1, rightPay, isPrePay, addTime;
        long start, end, created, payOut;
        double due;
        List<Map<String, Object>> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        final Map<String, Long> applied = new LinkedHashMap<>();
        final List<User> chosen = new ArrayList<>();
        final Set<String> signed = new HashSet<>(), rated = new HashSet<>();
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> conf() {
        return (Map<String, Object>) s.seed.get("order");
    }

    double conf(String k) {
        return ((Number) conf().get(k)).doubleValue();
    }

    /** The server's clock (s), moved on by StubServer.later. */
    static long now() {
        return System.currentTimeMillis() / 1000 + skipped;
    }

    /** Whether the payment payNo lapsed unpaid. */
    boolean lapsed(String payNo) {
        for (Order o : orders.values())
            if (payNo.equals(o.payNo)) tick(o);
        return lapsed.contains(payNo);
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/member/projectlist":
                return s.ok(StubServer.map("vip_level", s.auth(token).vip, "rate", conf("rate"), "pro_list", s.seed.get("themes")));
            case "/v1/index/propricelist": {
                s.auth(token);
                Object list = ((Map<?, ?>) s.seed.get("prices")).get(StubServer.num(p.get("pro_type")) + (StubServer.num(p.get("is_drink")) == 1 ? "d" : ""));
                return s.ok(list == null ? new ArrayList<>() : list);
            }
            case "/v1/site/historycomorder": {
                User u = s.auth(token);
                return s.ok(list(u, o -> o.owner == u && o.proType == 0));
            }
            case "/v1/room/placeorder":
                return s.ok(place(s.auth(token), p));
            case "/v1/room/videoplace":
                return s.ok(video(s.auth(token), p));
            case "/v1/site/selectorder": {
                User u = s.auth(token);
                Map<String, Object> m = page(u, new ArrayList<>(), 1);
                m.put("orderInfo", info(u, order(p.get("orderid"))));
                return s.ok(m);
            }
            case "/v1/room/myorderlist": {  // a guest has none of these lists but the open orders
                User u = s.viewer(token);
                int st = StubServer.num(p.get("status"));
                return s.ok(page(u, list(u, o -> mine(u, o) && (st == 0 || o.status == st)), st, p));
            }
            case "/v1/room/ongoinglist": {
                User u = s.viewer(token);
                return s.ok(page(u, list(u, o -> ongoing(u, o)), -1, p));
            }
            case "/v1/room/myinvite": {
                User u = s.viewer(token);
                int st = StubServer.num(p.get("status"));
                return s.ok(page(u, list(u, o -> st == -2 ? u != null && open(o) && o.target == u : st == -3 ? open(o) && o.applied.containsKey(id(u))
                        : canApply(u, o)), st, p));
            }
            case "/v1/opencallback/ingoorderdata": {
                User u = s.auth(token);
                return s.ok(StubServer.map("ongoingnum", list(u, o -> ongoing(u, o)).size(), "newnum", list(u, o -> canApply(u, o)).size()));
            }
            case "/v1/opencallback/tagorderongoing": {  // the people u has a date running with
                User u = s.auth(token);
                Set<String> ids = new java.util.LinkedHashSet<>();
                for (Order o : orders.values())
                    if (tick(o).status == 2 && party(u, o)) ids.addAll(others(u, o).stream().map(x -> x.id).collect(Collectors.toList()));
                return s.ok(new ArrayList<>(ids));
            }
            case "/v1/room/acceptorder":
                return s.ok(accept(s.auth(token), order(p.get("order_id"))));
            case "/v1/room/uncancel":
                return s.ok(cancel(s.auth(token), order(p.get("order_id")), StubServer.num(p.get("is_call")) == 1));
            case "/v1/room/applylist":
                return s.ok(applyList(s.auth(token), order(p.get("order_id")), p));
            case "/v1/room/confirmorder":
                return s.ok(confirm(s.auth(token), order(p.get("order_id")), p));
            case "/v1/news/immediately": {
                User u = s.auth(token);
                Order o = order(p.get("order_id"));
                if (o.owner != u || o.rightPay != 1) throw new StubServer.Fail(0, "该订单无需支付");
                return s.ok(payInfo(o, StubServer.map("is_pass", 0, "cost_money", money(o.due), "cost_string", "", "pay_success", 0)));
            }
            case "/v1/room/signin": {
                User u = s.auth(token);
                Order o = order(p.get("order_id"));
                if (o.status != 2 || !party(u, o)) throw new StubServer.Fail(0, "约会未开始，无法签到");
                o.signed.add(u.id);
                return s.ok("签到成功");
            }
            case "/v1/room/ordercomplete": {
                User u = s.auth(token);
                Order o = order(p.get("order_id"));
                if (o.owner != u || o.status != 2) throw new StubServer.Fail(0, "订单状态已变更");
                o.status = 4;
                return s.ok("订单已完成");
            }
            case "/v1/site/changeorderdate": {
                User u = s.auth(token);
                Order o = order(p.get("orderid"));
                long start = Long.parseLong(StubServer.need(p.get("start_time"), "请选择时间"));
                if (o.owner != u || o.status > 2 || o.status == 2 && System.currentTimeMillis() > o.start)
                    throw new StubServer.Fail(0, "约会已开始，不能变更时间");
                o.end = start + o.end - o.start;
                o.start = start;
                return s.ok("约会时间已变更");
            }
            case "/v1/site/continueorder":
                return s.ok(extend(s.auth(token), order(p.get("orderid")), p));
            case "/v1/index/evaluationlist":
                s.auth(token);
                return s.ok(s.seed.get("evaluation_tags"));
            case "/v1/index/evaluationsend":
                return s.ok(rate(s.auth(token), order(p.get("order_id")), p.getOrDefault("lua_check", "")));
            case "/v1/room/sendreportarticle": {  // a post (report_type 0), an order (2) or a person reported
                User u = s.auth(token);
                StubServer.need(p.get("dt_id"), "举报对象不存在");
                StubServer.need(p.get("report_text"), "请选择举报原因");
                Map<String, String> r = new LinkedHashMap<>(p);
                r.remove("access-token");
                r.put("by", u.id);
                reports.add(r);
                return s.ok("举报成功");
            }
            default:
                return null;
        }
    }

    Order order(String id) {
        Order o = orders.get(id == null ? "" : id);
        if (o == null) throw new StubServer.Fail(0, "订单不存在");
        return tick(o);
    }

    /** Time passing: an unpaid payment lapses (the order is cancelled, or the picks are dropped). */
    Order tick(Order o) {
        if (o.rightPay == 1 && now() > o.payOut) {
            lapsed.add(o.payNo);
            o.rightPay = 0;
            if (o.chosen.isEmpty() || o.target != null) o.status = 3;
            else o.chosen.clear();
        }
        return o;
    }

    boolean expired(Order o) {
        return o.status == 1 && o.chosen.isEmpty() && now() > o.created + (long) conf("out_date");
    }

    /** Published (paid as needed) and still taking sign-ups. */
    boolean open(Order o) {
        return tick(o).status == 1 && o.rightPay == 0 && o.chosen.isEmpty() && !expired(o);
    }

    boolean canApply(User u, Order o) {
        return open(o) && o.owner != u && (u == null ? o.target == null : o.sexType == u.sex && (o.target == null || o.target == u));
    }

    /** u's id ("" for a guest). */
    static String id(User u) {
        return u == null ? "" : u.id;
    }

    boolean party(User u, Order o) {
        return o.owner == u || o.chosen.contains(u);
    }

    /** The other side(s) of an order as u sees it. */
    List<User> others(User u, Order o) {
        return o.owner == u ? o.chosen : new ArrayList<>(Arrays.asList(o.owner));
    }

    boolean mine(User u, Order o) {
        return u != null && (o.owner == u || o.chosen.contains(u) || o.applied.containsKey(u.id) && o.status != 2 && o.status != 4);
    }

    boolean ongoing(User u, Order o) {
        tick(o);
        return u != null && (o.status == 2 && party(u, o) || o.status == 1 && !expired(o) && (o.owner == u || o.applied.containsKey(u.id)));
    }

    List<Map<String, Object>> list(User u, Predicate<Order> which) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        java.util.Collections.reverse(all);
        for (Order o : all)
            if (which.test(tick(o)) && (o.rightPay == 0 || o.owner == u)) rows.add(info(u, o));
        return rows;
    }

    Map<String, Object> page(User u, List<Map<String, Object>> rows, int status, Map<String, String> p) {
        int page = Math.max(1, StubServer.num(p.get("page")));
        return page(u, StubServer.page(rows, page), status);
    }

    /** The OrderList shape: times in seconds, orders as u sees them. */
    Map<String, Object> page(User u, List<Map<String, Object>> rows, int status) {
        return StubServer.map("status", status, "out_date", (int) conf("out_date"), "out_sign_time", 0,
                "serverdate", now(), "rate", conf("rate"), "orderList", rows);
    }

    /** The TargetUser shape of a person. */
    static Map<String, Object> person(User x) {
        return StubServer.map("uid", x.id, "header_version", "", "age", x.age(), "sex", x.sex, "weight", x.weight,
                "height", x.height, "nickname", x.nickname, "experience", "100", "server_level", 0, "vip_level", x.vip,
                "lat_lon", x.latLon, "goddess_real", 0);
    }

    /** The OrderInfo shape of o as u sees it (times in ms but created_at and pay_out_time in s). */
    Map<String, Object> info(User u, Order o) {
        tick(o);
        List<Object> users = new ArrayList<>();
        String me = id(u);
        if (o.owner == u || o.chosen.contains(u) || o.status == 1 || o.applied.containsKey(me) && o.status == 3)
            for (User x : others(u, o)) users.add(person(x));
        List<Object> items = new ArrayList<>(o.items);
        while (items.size() < 3) items.add(null);
        Map<String, Object> m = StubServer.map("id", o.id, "pro_type", o.proType, "out_time", expired(o) ? 1 : 0,
                "created_at", o.created, "is_sign", o.signed.contains(me) ? 1 : 0, "is_eva", o.rated.contains(me) ? 1 : 0,
                "is_apply", o.applied.containsKey(me) ? 1 : 0, "apply_count", o.applied.size(), "user_type", 1,
                "sender", person(o.owner), "user_uid", o.owner.id,
                "object_uid", o.chosen.stream().map(x -> x.id).collect(Collectors.joining(",")),
                "items", items, "item", o.names, "pro_txt", o.proTxt, "poiid", o.poiId, "address_note", o.addressNote);
        m.putAll(StubServer.map("start_time", o.start, "end_time", o.end, "duration", o.duration, "pay_out_time", o.payOut,
                "sex_type", o.sexType, "number", o.number, "demand", o.demand, "anonymous", o.anonymous,
                "reward_price", o.price, "types", o.target == null ? 0 : 1, "right_pay", o.rightPay, "status", o.status,
                "user_all", users, "rich", 0, "bd_txt", ""));
        return m;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> theme(String obId) {
        for (Object t : (List<Object>) s.seed.get("themes"))
            if (obId.equals(((Map<String, Object>) t).get("ob_id"))) return (Map<String, Object>) t;
        return null;
    }

    /** The per-person price of a price level (OrderPrice.star_level) in the list of pro_type (d: with drinks). */
    @SuppressWarnings("unchecked")
    String price(String key, String level) {
        for (Object x : (List<Object>) ((Map<?, ?>) s.seed.get("prices")).get(key)) {
            Map<String, Object> m = (Map<String, Object>) x;
            if (m.get("star_level").equals(level)) return (String) m.get("video_price");
        }
        throw new StubServer.Fail(0, "请选择打赏金额");
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    Order add(User u, int proType) {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.owner = u;
        o.proType = proType;
        o.sexType = 3 - u.sex;
        o.created = now();
        orders.put(o.id, o);
        return o;
    }

    /**
     * placeorder: a date order (themes as "[ob_id, ...]", place, time, people, reward level). Without
     * pay_sign the price to confirm (119): a VIP's open order asks nothing; others prepay part of it
     * (the "prepay" share), an order for one person pays it all. With the sign the order is kept: what is
     * due goes to the payment page (pay_info) and the order waits for it (right_pay 1). Answers PaySure
     * with pay_success = the new order's id (the screens open its detail from it).
     */
    Map<String, Object> place(User u, Map<String, String> p) {
        noneRunning(u);
        List<String> ids = new ArrayList<>();
        for (String x : StubServer.need(p.get("item"), "请选择约会主题").replaceAll("[\\[\\] ]", "").split(","))
            if (theme(x) != null) ids.add(x);
        if (ids.isEmpty()) throw new StubServer.Fail(0, "请选择约会主题");
        User target = p.getOrDefault("object_uid", "").isEmpty() ? null : s.byId(p.get("object_uid"));
        long start = Long.parseLong(p.getOrDefault("start_time", "0")), end = Long.parseLong(p.getOrDefault("end_time", "0"));
        int number = target != null ? 1 : StubServer.num(p.get("number"));
        StubServer.need(p.get("poiId"), "请选择约会地点");
        if (start <= System.currentTimeMillis() || end <= start || number < 1) throw new StubServer.Fail(0, "请完善约会信息");
        if (StubServer.num(p.get("anonymous")) == 1 && u.vip == 0) throw new StubServer.Fail(334, "开通VIP即可匿名发布");
        String each = price("0" + (StubServer.num(p.get("demand")) == 1 && prices("0d") ? "d" : ""), StubServer.need(p.get("star_level"), "请选择打赏金额"));
        int duration = StubServer.num(p.get("duration"));
        double total = Double.parseDouble(each) * number * (1 + conf("rate")) * (ids.contains("9") ? duration / 60.0 : 1);
        double due = target != null ? Math.round(total) : u.vip > 0 ? 0 : Math.round(total * conf("prepay"));
        Map<String, Object> paySure = StubServer.map("is_pass", u.payPassword == null ? 0 : 1, "cost_money", money(due),
                "cost_string", target != null ? "约会费用" + money(due) + "元，发布约会" : (int) Math.round(conf("prepay") * 100) + "%", "pay_success", 0);
        if (due > 0) sign(u, p, paySure);
        Order o = add(u, 0);
        o.target = target;
        for (String x : ids) {
            o.items.add(theme(x));
            o.names.add("9".equals(x) && !p.getOrDefault("diy_name", "").isEmpty() ? p.get("diy_name") : (String) theme(x).get("pro_name"));
        }
        o.proTxt = p.getOrDefault("pro_txt", "");
        o.poiId = p.get("poiId");
        o.poiCity = p.get("poi_city");
        o.addressNote = p.getOrDefault("address_note", "");
        o.start = start;
        o.end = end;
        o.duration = duration;
        o.number = number;
        o.demand = StubServer.num(p.get("demand"));
        o.anonymous = StubServer.num(p.get("anonymous"));
        o.price = each;
        o.isPrePay = target != null ? 2 : due > 0 ? 1 : 0;
        paySure.put("pay_success", Integer.parseInt(o.id));
        if (due > 0) return payInfo(bill(o, due), paySure);
        published(o);
        return paySure;
    }

    /** The price in paySure to confirm first (119, as confirm() asks), then the pay sign checked as confirm() does. */
    void sign(User u, Map<String, String> p, Map<String, Object> paySure) {
        if (p.getOrDefault("pay_sign", "").isEmpty()) throw new StubServer.Fail(119, "需确认扣费", paySure);
        s.confirm(u, p, 0, "");
    }

    boolean prices(String key) {
        return ((Map<?, ?>) s.seed.get("prices")).containsKey(key);
    }

    /** An order is published while none of u's dates runs; else 109, which leads to the running ones. */
    void noneRunning(User u) {
        if (running(u)) throw new StubServer.Fail(109, "你有一个正在进行中的约会，请先完成后再发布");
    }

    /** Whether one of u's dates runs (status 2), as the running-order float and 我的订单 show it (inlogin's is_go_order). */
    boolean running(User u) {
        for (Order o : orders.values())
            if (tick(o).status == 2 && party(u, o)) return true;
        return false;
    }

    /** The open orders each woman was told of by inlogin's isneworder. */
    final Map<String, Set<String>> told = new java.util.HashMap<>();

    /** inlogin's isneworder: 1 for a woman when open orders she may sign up for (not yet signed up) were not told of before. */
    int newOrders(User u) {
        Set<String> seen = told.computeIfAbsent(u.id, k -> new HashSet<>());
        int fresh = 0;
        for (Order o : orders.values())
            if (u.sex == 2 && canApply(u, o) && !o.applied.containsKey(u.id) && seen.add(o.id)) fresh = 1;
        return fresh;
    }

    /** videoplace: a video-call order (price in coins a minute), open at once; answers its id. */
    String video(User u, Map<String, String> p) {
        noneRunning(u);
        if (StubServer.num(p.get("anonymous")) == 1 && u.vip == 0) throw new StubServer.Fail(334, "开通VIP即可匿名发布");
        Order o = add(u, 1);
        o.items.add(theme("6"));
        o.names.add((String) theme("6").get("pro_name"));
        o.poiCity = p.getOrDefault("address", "");
        o.price = String.valueOf(StubServer.num(StubServer.need(p.get("reward_price"), "请选择打赏金额")));
        o.anonymous = StubServer.num(p.get("anonymous"));
        o.start = System.currentTimeMillis();
        o.number = 1;
        published(o);
        return o.id;
    }

    /** An open order shows in the find feed as a post of its owner (dt_type 3). */
    void published(Order o) {
        o.created = now();
        if (o.target != null) return;
        Map<String, String> f = new java.util.HashMap<>();
        f.put("dt_type", "3");
        f.put("order_id", o.id);
        f.put("content", "");
        s.posts.add(new StubServer.Post(String.valueOf(s.nextPost++), o.owner, f, new ArrayList<>()));
    }

    /** A payment of due for o on the payment page, good for the configured time. */
    Order bill(Order o, double due) {
        o.due = due;
        o.payNo = "P" + o.id + "-" + nextPay++;
        o.rightPay = 1;
        o.payOut = now() + (long) conf("pay_time");
        return o;
    }

    Map<String, Object> payInfo(Order o, Map<String, Object> paySure) {
        paySure.put("pay_info", StubServer.map("order_no", o.payNo, "order_money", o.due, "balance", 0));
        return paySure;
    }

    /** What a payment notice for order_no does: an order published, picks confirmed, or an extension added. */
    void paid(String orderNo) {
        for (Order o : orders.values()) {
            if (o.rightPay != 1 || !orderNo.equals(o.payNo)) continue;
            o.rightPay = 0;
            if (o.addTime > 0) {
                o.end += o.addTime * 60_000L;
                o.duration += o.addTime;
                o.addTime = 0;
            } else if (o.chosen.isEmpty()) published(o);
            else o.status = 2;
            return;
        }
        throw new StubServer.Fail(0, "支付订单不存在");
    }

    /** acceptorder: the one an order asks for accepts it; anyone else of the sex it asks for signs up. */
    String accept(User u, Order o) {
        if (o.target == u && o.status == 1 && o.rightPay == 0 && o.chosen.isEmpty()) {
            o.chosen.add(u);
            o.applied.put(u.id, now());
            o.status = 2;
            return "已接单";
        }
        if (o.applied.containsKey(u.id)) throw new StubServer.Fail(0, "你已报名该订单");
        if (!canApply(u, o)) throw new StubServer.Fail(0, o.sexType != u.sex || o.owner == u ? "该订单不接受你的报名" : "订单已失效");
        o.applied.put(u.id, now());
        return "报名成功";
    }

    /**
     * uncancel: is_call 0 asks first (the answer is the question, as an error); is_call 1 does it. The
     * owner cancels the order; one who signed up withdraws (or, for an order made for her, declines it).
     */
    Object cancel(User u, Order o, boolean sure) {
        boolean owner = o.owner == u;
        if (!owner && !o.applied.containsKey(u.id)) throw new StubServer.Fail(0, "你未报名该订单");
        if (o.status > 2 || o.status == 2 && !owner && o.target != u) throw new StubServer.Fail(0, "订单状态已变更，无法取消");
        if (!sure) throw new StubServer.Fail(0, owner ? (o.applied.isEmpty() ? "确定要取消这个约会吗？"
                : "已有" + o.applied.size() + "位女生报名，确定要取消约会吗？") : o.target == u ? "确定要拒绝这个约会邀请吗？" : "确定要取消报名吗？");
        if (owner || o.target == u) {
            o.status = 3;
            o.rightPay = 0;
        } else {
            o.applied.remove(u.id);
        }
        return "已取消";
    }

    /**
     * applylist: the people who signed up for the owner's order, ten a page; the next pages ("换一批") take
     * the pay sign (119 first). vip_num is how many the owner may keep on the reserve list.
     */
    Map<String, Object> applyList(User u, Order o, Map<String, String> p) {
        if (o.owner != u) throw new StubServer.Fail(0, "只有发布者可以查看报名");
        int page = Math.max(1, StubServer.num(p.get("page")));
        if (page > 1) s.confirm(u, p, 0, "查看更多报名的女生");
        List<Object> rows = new ArrayList<>();
        for (String id : o.applied.keySet()) {
            Map<String, Object> m = person(s.byId(id));
            m.put("time_rate", 100);
            m.put("good_high", (tags.getOrDefault(id, new ArrayList<>())).size());
            rows.add(m);
        }
        List<?> vipNum = (List<?>) conf().get("vip_num");
        return StubServer.map("page", page, "apply_count", o.applied.size(), "is_free", page == 1 ? 1 : 0,
                "out_date", (int) conf("out_date"), "vip_num", ((Number) vipNum.get(Math.min(u.vip, vipNum.size() - 1))).intValue(),
                "vip_level", u.vip, "data_all", StubServer.page(rows, page),
                "items", StubServer.map("created_at", o.created, "reward_price", StubServer.num(o.price), "number", o.number,
                        "pro_type", o.proType, "pay_type", 1, "pro_id", o.id, "rate", conf("rate"), "isPrePay", o.isPrePay,
                        "object_uid", o.chosen.stream().map(x -> x.id).collect(Collectors.joining(","))));
    }

    /**
     * confirmorder: the owner picks from those who signed up (uids "a,b,", with the pay sign). A video order
     * runs at once (the call is next); a date order's rest is paid on the payment page first.
     */
    Map<String, Object> confirm(User u, Order o, Map<String, String> p) {
        if (o.owner != u) throw new StubServer.Fail(0, "只有发布者可以选择");
        s.confirm(u, p, 0, "确认约会对象");
        if (!open(o) && !(o.status == 1 && o.rightPay == 0 && o.chosen.isEmpty())) throw new StubServer.Fail(0, "订单状态已变更");
        List<User> picked = new ArrayList<>();
        for (String id : StubServer.need(p.get("confirm_uid"), "请选择约会对象").split(","))
            if (!id.trim().isEmpty() && o.applied.containsKey(id.trim())) picked.add(s.byId(id.trim()));
        if (picked.isEmpty()) throw new StubServer.Fail(0, "请选择约会对象");
        if (picked.size() > o.number) throw new StubServer.Fail(0, "选择的人数超过了需求人数");
        o.chosen.addAll(picked);
        Map<String, Object> m = StubServer.map("themes", o.names, "poiId", o.poiId == null ? "" : o.poiId, "start_time", o.start,
                "end_time", o.end, "duration", o.duration, "orderID", o.id, "price", o.price, "confirm_uid", picked.get(0).id,
                "pro_type", o.proType, "is_pass", 0, "cost_money", "0", "cost_string", "", "pay_success", 1, "pay_info", null);
        double rest = Double.parseDouble(o.price) * picked.size() * (1 + conf("rate")) - (o.isPrePay == 1 ? o.due : 0);
        if (o.proType == 0 && o.isPrePay != 2 && rest > 0) {
            bill(o, Math.round(rest));
            m.put("cost_money", money(o.due));
            m.put("pay_success", 0);
            return payInfo(o, m);
        }
        o.status = 2;
        return m;
    }

    /** continueorder: the owner adds add_time minutes to a running date at the level's price (119, then the payment page). */
    Map<String, Object> extend(User u, Order o, Map<String, String> p) {
        if (o.owner != u || o.status != 2) throw new StubServer.Fail(0, "只有进行中的约会可以续单");
        int add = StubServer.num(p.get("add_time"));
        if (add <= 0) throw new StubServer.Fail(0, "请选择续单时长");
        double due = Math.round(Double.parseDouble(price("0", StubServer.need(p.get("star_level"), "请选择打赏金额")))
                * o.chosen.size() * (1 + conf("rate")) * add / 60.0);
        Map<String, Object> paySure = StubServer.map("is_pass", u.payPassword == null ? 0 : 1, "cost_money", money(due),
                "cost_string", "续单" + add + "分钟，费用" + money(due) + "元", "pay_success", 0);
        sign(u, p, paySure);
        o.addTime = add;
        return payInfo(bill(o, due), paySure);
    }

    /** evaluationsend: one side of a completed order rates the other with a tag ("[id, null, null]"). */
    String rate(User u, Order o, String check) {
        if (o.status != 4 || !party(u, o)) throw new StubServer.Fail(0, "订单完成后才能评价");
        if (!o.rated.add(u.id)) throw new StubServer.Fail(0, "你已评价过了");
        for (String id : check.replaceAll("[\\[\\] ]", "").split(","))
            if (!id.isEmpty() && !"null".equals(id))
                for (User x : others(u, o)) tags.computeIfAbsent(x.id, k -> new ArrayList<>()).add(id);
        return "评价成功";
    }
}
