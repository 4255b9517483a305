// Stub server, video calls (com.quarolix.trtc): the caller pays an answered call (answerdmoney: its first
// video_time seconds, then each minute), either side ends it (stopcall), a call nobody answers is dropped
// (videocallmsg), each side may rate the other once the call ended (evaluationsend with the call's order id; other order ids
// are Orders'), and the hint texts shown during calls come from seed.json ("videoHints"). Placing and
// answering a call (createusersig) is StubServer.videoCall.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Calls implements StubServer.Area {
    /** Minutes of coins left at which the payer is warned (answerdmoney's code 2 to 5). */
    static final int WARN_MINUTES = 4;

    /**
     * An answered call: who pays and who earns, the minutes paid, the coins that went from one to the other, the earner's
     * gift income when it began, who rated the other.
     */
    static final class Room {
        final String id;
        final User payer, earner;
        final Set<Integer> minutes = new HashSet<>();
        final Set<User> rated = new HashSet<>();
        final int giftsBefore;
        int coins;
        boolean ended;

        Room(String id, User payer, User earner, int giftsBefore) {
            this.id = id;
            this.payer = payer;
            this.earner = earner;
            this.giftsBefore = giftsBefore;
        }
    }

    private final StubServer s;
    private final Map<String, Room> rooms = new HashMap<>();

    Calls(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/index/answerdmoney":
                return s.ok(answer(s.auth(token), p));
            case "/v1/index/stopcall":
                return s.ok(stop(s.auth(token), p));
            case "/v1/ranking/videocallmsg": {  // the caller gave up waiting: the call can no longer be answered
                User u = s.auth(token);
                s.calls.remove(u.id + ">" + p.get("send_uid"));
                return s.ok("");
            }
            case "/v1/index/evaluationsend": {  // tags for the other side of a call (an order's rating is Orders')
                if (!s.rooms.containsKey(p.get("order_id"))) return null;
                User u = s.auth(token);
                Room r = room(u, p.get("order_id"));
                if (!r.ended) throw new StubServer.Fail(0, "通话结束后才能评价");
                if (!r.rated.add(u)) throw new StubServer.Fail(0, "你已评价过了");
                List<String> tags = s.area(Orders.class).tags.computeIfAbsent((u == r.payer ? r.earner : r.payer).id, k -> new ArrayList<>());
                for (String id : p.getOrDefault("lua_check", "").replaceAll("[\\[\\] ]", "").split(","))
                    if (!id.isEmpty()) tags.add(id);
                return s.ok("评价成功");
            }
            case "/v1/room/videohint":
                s.auth(token);
                return s.ok(s.seed.get("videoHints"));
            default:
                return null;
        }
    }

    /** The answered call orderid that u is in. */
    Room room(User u, String orderid) {
        Room r = rooms.get(orderid);
        String pair = s.rooms.get(orderid);
        if (r == null && pair != null) {
            String[] ids = pair.split(">");
            User earner = s.byId(ids[1]);
            rooms.put(orderid, r = new Room(orderid, s.byId(ids[0]), earner, gifts(earner)));
        }
        if (r == null || r.payer != u && r.earner != u) throw new StubServer.Fail(0, "通话不存在");
        return r;
    }

    /**
     * AnswerMoney for minute min of the call, paid by u once: code 1 when u's coins can't pay it (the call
     * ends), 2 to 5 when they pay fewer than WARN_MINUTES more minutes (2: none), else 0. A call the other
     * side already ended (stopcall) is refused with 406.
     */
    Map<String, Object> answer(User u, Map<String, String> p) {
        Room r = room(u, p.get("orderid"));
        if (r.payer != u) throw new StubServer.Fail(0, "对方付费的通话");
        if (r.ended) throw new StubServer.Fail(406, "对方已挂断，通话已结束");
        boolean paid = pay(r, StubServer.num(p.get("min")));
        int left = u.coins / StubServer.VIDEO_PRICE;
        int code = !paid ? 1 : left < WARN_MINUTES ? 2 + left : 0;
        return StubServer.map("x_money", String.valueOf(u.coins), "orderid", r.id, "code", code);
    }

    /** The coins u received in gifts so far (Messages). */
    int gifts(User u) {
        return s.area(Messages.class).giftIncome.getOrDefault(u.id, 0);
    }

    /**
     * Pays minute min of r (true when it is paid, now or before): minute 0 pays the first video_time seconds (seed.json), which
     * cover the minutes within them; each later minute is one minute's price.
     */
    boolean pay(Room r, int min) {
        int first = firstMinutes();
        if (min < first) min = 0;
        int price = StubServer.VIDEO_PRICE * (min == 0 ? first : 1);
        if (r.minutes.contains(min)) return true;
        if (r.payer.coins < price) return false;
        r.minutes.add(min);
        r.coins += price;
        s.spend(r.payer, price, "视频通话");
        s.spend(r.earner, -price, "视频通话收益");
        return true;
    }

    /** The minutes that a call's first report pays: video_time (seed.json) in whole minutes; placing a call needs their coins. */
    int firstMinutes() {
        return ((Number) s.seed.get("video_time")).intValue() / 60;
    }

    /** CallEnd for u: the call ends (an answered call costs its first video_time seconds at least); its coins, spent or earned. */
    Map<String, Object> stop(User u, Map<String, String> p) {
        Room r = room(u, p.get("orderid"));
        if (!r.ended && StubServer.num(p.get("duration")) > 0) pay(r, 0);
        r.ended = true;
        return StubServer.map("call_money", String.valueOf(r.coins), "gift_money", String.valueOf(gifts(r.earner) - r.giftsBefore), "is_back", 0, "is_text", "",
                "banned_message", null, "bean_ratio", null);
    }
}
