// Stub server: the message module's part of the API (chat gifts, social accounts and their prices, the likes list,
// granting an album request), from in-memory state the requests change. Gifts and the price choices are operator content: seed.json.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubServer.map;
import static stubs.server.StubServer.num;

final class Messages implements StubServer.Area {
    private final StubServer s;
    /** Coins each user received in gifts (the gift list's balance). */
    final Map<String, Integer> giftIncome = new HashMap<>();
    /** Whose social accounts each user unlocked: viewer id -> owner ids. */
    final Map<String, Set<String>> unlocked = new HashMap<>();

    Messages(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/site/giftlist":
                return s.ok(giftList(s.auth(token)));
            case "/v1/site/sendgift":
                return s.ok(sendGift(s.auth(token), p));
            case "/v1/site/obtainself":
                return s.ok(accounts(s.auth(token), p));
            case "/v1/opencallback/openuserdateil":  // own prices for the social accounts and red-packet photos, and what they rest on
                return s.ok(prices(s.auth(token)));
            case "/v1/opencallback/userinfosetkey":
                return s.ok(setPrices(s.auth(token), p.get("keys")));
            case "/v1/center/applylookimg":  // is_status 2: the owner grants man_uid's ask to see her album (Home keeps the asks)
                if (num(p.get("is_status")) != 2) return null;
                s.area(Home.class).answer(s.auth(token), p.get("man_uid"), true);
                return s.area(Home.class).route(path, p, token);
            case "/v1/room/likeuplist":
                return s.ok(map("like_list", likes(s.auth(token), num(p.get("page")))));
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> gifts() {
        return (List<Map<String, Object>>) s.seed.get("gifts");
    }

    /** GiftList: the gifts, u's coins and the coins u received in gifts. */
    Map<String, Object> giftList(User u) {
        return map("x_money", String.valueOf(u.coins), "balance", String.valueOf(giftIncome.getOrDefault(u.id, 0)),
                "gift_msg", "礼物将送达对方，对方可获得相应奖励", "gift_all", gifts(), "temporary", 0, "gifIndex", 0);
    }

    /** A gift from u to obj_uid, paid in coins (confirm / 333 as StubServer.confirm says); the GiftList with gift_send. */
    Map<String, Object> sendGift(User u, Map<String, String> p) {
        User o = s.byId(p.get("obj_uid"));
        if (o == u) throw new StubServer.Fail(0, "不能给自己送礼物");
        Map<String, Object> gift = null;
        for (Map<String, Object> g : gifts())
            if (String.valueOf(g.get("id")).equals(p.get("gift_id"))) gift = g;
        if (gift == null) throw new StubServer.Fail(0, "礼物不存在");
        int price = num(String.valueOf(gift.get("money")));
        Map<String, Object> out = s.charge(u, p, price, "赠送" + gift.get("gift_name") + "，消费" + price + "金币", "送礼物");
        giftIncome.merge(o.id, price, Integer::sum);
        out.putAll(giftList(u));
        out.put("gift_send", gift);
        return out;
    }

    /**
     * WeChatQQ: u's own accounts; someone else's when they show them (is_hidden 0) or u unlocked them before,
     * else u pays their social price first (confirm / 333); is_phone 1: their phone number (a call within an order).
     */
    Map<String, Object> accounts(User u, Map<String, String> p) {
        String id = p.get("obj_uid");
        User o = id == null || id.isEmpty() || id.equals(u.id) ? u : s.byId(id);
        if (num(p.get("is_phone")) == 1) return map("my_qq", "", "my_wechat", "", "tel", o.tel);
        Map<String, Object> out = new HashMap<>();
        if (o != u && o.isHidden != 0 && !unlocked(u, o)) {
            if (empty(o.wechat) && empty(o.qq)) throw new StubServer.Fail(0, "对方还没有填写社交账号");
            out = s.charge(u, p, o.socialMoney, null, "解锁社交账号");
            unlocked.computeIfAbsent(u.id, k -> new HashSet<>()).add(o.id);
        }
        out.put("my_qq", str(o.qq));
        out.put("my_wechat", str(o.wechat));
        out.put("tel", "");
        return out;
    }

    boolean unlocked(User u, User o) {
        return unlocked.getOrDefault(u.id, new HashSet<>()).contains(o.id);
    }

    /** The social-account fields of o's profile as u sees it (the accounts themselves only when u may see them). */
    void profile(User u, User o, Map<String, Object> m) {
        boolean shown = o == u || o.isHidden == 0 || unlocked(u, o);
        m.put("is_there_wechat", empty(o.wechat) ? 0 : 1);
        m.put("is_there_qq", empty(o.qq) ? 0 : 1);
        m.put("is_hidden_qq_wechat", o.isHidden == 0 ? 0 : 1);
        m.put("my_wechat", shown ? str(o.wechat) : "");
        m.put("my_qq", shown ? str(o.qq) : "");
    }

    /** SocialPhotoBean of u. */
    Map<String, Object> prices(User u) {
        return map("social_money", u.socialMoney, "photo_money", u.photoMoney, "social_money_list", s.seed.get("social_prices"),
                "photo_money_list", s.seed.get("photo_prices"), "is_real", 0, "is_goddess_real", 0, "is_red_photo", 0,
                "my_qq", str(u.qq), "my_wechat", str(u.wechat));
    }

    /** keys: a JSON object of prices to set ({"social_money":"20"}, {"photo_money":"10"}), each one of the seed's choices. */
    @SuppressWarnings("unchecked")
    String setPrices(User u, String keys) {
        Map<String, Object> m;
        try {
            m = s.gson.fromJson(StubServer.need(keys, "参数错误"), Map.class);
        } catch (RuntimeException e) {
            throw new StubServer.Fail(0, "参数错误");
        }
        for (Map.Entry<String, Object> e : m.entrySet()) {
            int v = num(String.valueOf(e.getValue()).replaceAll("\\.0$", ""));
            String list = e.getKey().equals("social_money") ? "social_prices" : e.getKey().equals("photo_money") ? "photo_prices" : null;
            if (list == null || !((List<Object>) s.seed.get(list)).contains((double) v)) throw new StubServer.Fail(0, "价格设置有误");
            if (list.equals("social_prices")) u.socialMoney = v;
            else u.photoMoney = v;
        }
        return "1";
    }

    /** DiyLikeList rows: the likes of u's posts by others, latest first, ten a page (page 0 or 1 first). */
    List<Object> likes(User u, int page) {
        List<Object[]> all = new ArrayList<>();
        for (StubServer.Post post : s.posts)
            if (post.author == u)
                for (Map.Entry<String, Long> e : post.likedAt.entrySet())
                    if (!e.getKey().equals(u.id) && post.likes.contains(e.getKey())) all.add(new Object[]{post, e.getKey(), e.getValue()});
        java.util.Collections.reverse(all);  // the later of two likes in one millisecond first
        all.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        List<Object> rows = new ArrayList<>();
        int from = (Math.max(1, page) - 1) * 10;
        for (Object[] like : all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()))) {
            StubServer.Post post = (StubServer.Post) like[0];
            User liker = s.byId((String) like[1]);
            Map<String, Object> row = liker.homeRow();
            row.put("uid", liker.id);
            row.put("created_at", (Long) like[2] / 1000);
            row.put("content", post.fields.getOrDefault("content", ""));
            row.put("img_video_li", post.media);
            row.put("dt_type", num(post.fields.get("dt_type")));
            rows.add(row);
        }
        return rows;
    }

    static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    static String str(String v) {
        return v == null ? "" : v;
    }
}
