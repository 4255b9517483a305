// Stub server: the home and find modules' paths beyond the lists (com.quarolix.home, .find) and the album of the
// "Me" tab (com.quarolix.user's PhotoAlbumActivity, PhotoActivity): everyone's photos and videos (upload, sort,
// delete, red-packet and burn-after-reading flags, album privacy, the real-person photo); someone else's album
// as a viewer sees it (othersphoto; buyphoto behind the coin payment; authphoto shows a burn-after-reading photo
// once); asking for album access with a selfie (photoapplyimg; the owner's look at it, applylookimg); blocking
// someone (/v1/room/block, User.blocked); the start-up alert banners (seed "alerts").
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.map;
import static stubs.server.StubServer.need;
import static stubs.server.StubServer.num;

final class Home implements StubServer.Area {
    /** Photos of an album the profile shows; past this many, the first PROFILE_MORE and a "more" tile. */
    static final int PROFILE_ALL = 8, PROFILE_MORE = 7;

    final StubServer s;

    /** A photo or video (type 2) of someone's album: status 1 open, 2 red-packet (paid), 3 burn after reading. */
    static final class Photo {
        final String id;
        final User owner;
        String key;
        int type, status = 1;
        /** The real-person photo: only replaced, never deleted. */
        boolean self;
        /** Who paid for it (status 2), who has seen it once (status 3). */
        final Set<String> bought = new HashSet<>(), burnt = new HashSet<>();

        Photo(String id, User owner, String key, int type) {
            this.id = id;
            this.owner = owner;
            this.key = key;
            this.type = type;
        }
    }

    /** Each owner's album (owner id -> photos in their order). */
    final Map<String, List<Photo>> albums = new HashMap<>();
    int nextPhoto = 1;

    /** An ask to see a locked album: the asker's selfie (an OSS key), granted or not yet, and whether the owner saw the selfie. */
    static final class Request {
        String selfie;
        boolean granted, looked;
    }

    /** Album access asked: owner id -> asker id -> the ask. */
    final Map<String, Map<String, Request>> requests = new HashMap<>();

    Home(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/member/appalert": {  // the start-up banners (seed); a page their links open is put on this server's address
                s.auth(token);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> a : (List<Map<String, Object>>) s.seed.getOrDefault("alerts", new ArrayList<>()))
                    list.add(map("banner_url", a.get("banner_url"), "title", a.get("title"), "data", String.valueOf(a.get("data")).replace("\"/hw/", "\"" + s.url() + "/hw/")));
                return s.ok(map("list", list));
            }
            case "/v1/room/block": {
                User u = s.auth(token);
                User o = s.byId(p.get("b_uid"));
                if (o == u) throw new Fail(0, "不能拉黑自己");
                u.blocked.add(o.id);
                return s.ok(1);
            }
            case "/v1/room/sendmyphoto": {  // photo_img: a JSON list of uploaded OSS keys; type 2 = videos
                User u = s.auth(token);
                List<?> keys = s.gson.fromJson(need(p.get("photo_img"), "请选择照片"), List.class);
                for (Object k : keys)
                    album(u).add(new Photo(String.valueOf(nextPhoto++), u, k.toString(), num(p.get("type")) == 2 ? 2 : 1));
                return s.ok(map("photo_num", album(u).size(), "photo_val", shown(u, u, album(u))));
            }
            case "/v1/room/myphoto": {
                User u = s.auth(token);
                return s.ok(shown(u, u, album(u)));
            }
            case "/v1/site/myphotodelete": {  // answers the deleted photo's address (the app drops its OSS object)
                User u = s.auth(token);
                Photo ph = mine(u, p.get("photo_id"));
                if (ph.self) throw new Fail(0, "真人认证照片只能替换，不能删除");
                album(u).remove(ph);
                return s.ok(url(ph.key));
            }
            case "/v1/room/myphotoset": {  // photo_val: [{id, status}]
                User u = s.auth(token);
                for (Map<?, ?> e : entries(p.get("photo_val")))
                    mine(u, String.valueOf(e.get("id"))).status = status(e.get("status"));
                return s.ok(shown(u, u, album(u)));
            }
            case "/v1/room/myphotosetone": {
                User u = s.auth(token);
                Photo ph = mine(u, p.get("photo_id"));
                ph.status = status(p.get("status"));
                return s.ok(ph.status);
            }
            case "/v1/room/myphotosetsort": {  // photo_val: [{id, sorts}], sorts 1 first
                User u = s.auth(token);
                Map<Photo, Integer> sorts = new HashMap<>();
                for (Map<?, ?> e : entries(p.get("photo_val")))
                    sorts.put(mine(u, String.valueOf(e.get("id"))), num(String.valueOf(e.get("sorts")).replaceFirst("\\.0$", "")));
                album(u).sort((a, b) -> Integer.compare(sorts.getOrDefault(a, Integer.MAX_VALUE), sorts.getOrDefault(b, Integer.MAX_VALUE)));
                return s.ok(1);
            }
            case "/v1/site/privacyset":  // the album's privacy only (photo_lock 1: asking first); other keys are not this area's
                if (!"photo_lock".equals(p.get("key_name"))) return null;
                s.auth(token).photoLock = num(p.get("val")) == 1 ? 1 : 0;
                return s.ok(1);
            case "/v1/ranking/uprealimg": {  // a new picture for the real-person photo
                User u = s.auth(token);
                String key = need(p.get("real_img_url"), "请上传照片");
                Photo ph = album(u).stream().filter(o -> o.self).findFirst().orElseThrow(() -> new Fail(0, "请先完成真人认证"));
                ph.key = key;
                return s.ok(map("url", url(key)));
            }
            case "/v1/room/othersphoto": {
                User u = s.auth(token);
                User o = s.byId(p.get("uid"));
                if (locked(u, o)) throw new Fail(0, "她设置了限制，查看相册需要请求她的同意");
                return s.ok(map("is_user_vip", u.vip > 0 ? 1 : 0, "photo_num", album(o).size(), "data_val", shown(u, o, album(o)),
                        "is_pass", u.payPassword == null ? 0 : 1, "cost_money", "", "pay_success", 0));
            }
            case "/v1/site/buyphoto": {  // a red-packet photo: its owner's price in coins, confirmed and paid (StubServer.charge)
                User u = s.auth(token);
                Photo ph = photo(p.get("photo_id"));
                if (locked(u, ph.owner)) throw new Fail(0, "她设置了限制，查看相册需要请求她的同意");
                if (ph.status != 2 || ph.owner == u || ph.bought.contains(u.id)) throw new Fail(0, "无需解锁");
                int price = price(ph.owner);
                Map<String, Object> paySure = s.charge(u, p, price, "发红包" + price + "金币查看" + (ph.type == 2 ? "视频" : "照片") + "，是否继续？",
                        ph.type == 2 ? "解锁视频" : "解锁照片");
                s.spend(ph.owner, -price, "红包照片收入");
                ph.bought.add(u.id);
                return s.ok(paySure);
            }
            case "/v1/room/authphoto": {  // a burn-after-reading photo shows once to each viewer: "200" then, else "0"
                User u = s.auth(token);
                Photo ph = photo(p.get("photo_id"));
                if (locked(u, ph.owner)) throw new Fail(0, "她设置了限制，查看相册需要请求她的同意");
                return s.ok(ph.status != 3 || ph.owner == u || ph.burnt.add(u.id) ? "200" : "0");
            }
            case "/v1/center/photoapplyimg": {  // asks obj_uid to open its album, with a selfie (an OSS key)
                User u = s.auth(token);
                User o = s.byId(p.get("obj_uid"));
                Request r = new Request();
                r.selfie = need(p.get("self_img"), "请上传自拍照");
                requests.computeIfAbsent(o.id, k -> new LinkedHashMap<>()).put(u.id, r);
                return s.ok(1);
            }
            case "/v1/center/applylookimg": {  // the owner looks at man_uid's selfie (its OSS key); is_status 3: seen, so it is burnt
                User u = s.auth(token);
                Request r = requests.getOrDefault(u.id, new HashMap<>()).get(p.get("man_uid"));
                if (r == null) throw new Fail(0, "申请不存在");
                Map<String, Object> look = map("url", r.selfie, "is_look", r.looked ? 1 : 0);
                if (num(p.get("is_status")) == 3) r.looked = true;
                return s.ok(look);
            }
            default:
                return null;
        }
    }

    /** The album fields of o's profile as u sees it (othersinfo, infouser): is_applys 1 when the album is locked to u, photo_lock 2 when u's ask waits. */
    void profile(User u, User o, Map<String, Object> m) {
        boolean locked = locked(u, o);
        List<Photo> photos = album(o);
        m.put("photo_num", photos.size());
        m.put("photo_val", locked ? new ArrayList<>() : shown(u, o, photos.size() > PROFILE_ALL ? photos.subList(0, PROFILE_MORE) : photos));
        m.put("is_applys", locked ? 1 : 0);
        Request r = requests.getOrDefault(o.id, new HashMap<>()).get(u.id);
        m.put("photo_lock", locked && r != null ? 2 : o.photoLock);
    }

    /** o's album is closed to u: o asks first (photo_lock 1) and has not granted u's ask. */
    boolean locked(User u, User o) {
        if (u == o || o.photoLock != 1) return false;
        Request r = requests.getOrDefault(o.id, new HashMap<>()).get(u.id);
        return r == null || !r.granted;
    }

    /** The owner grants (or declines: the ask is dropped) asker's ask to see its album. */
    void answer(User owner, String asker, boolean grant) {
        Map<String, Request> asks = requests.getOrDefault(owner.id, new HashMap<>());
        Request r = asks.get(asker);
        if (r == null) throw new Fail(0, "申请不存在");
        if (grant) r.granted = true;
        else asks.remove(asker);
    }

    List<Photo> album(User u) {
        return albums.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The Photo shape of each, as u sees them: is_red once paid for (or u's own), is_fire once seen. */
    List<Object> shown(User u, User owner, List<Photo> photos) {
        List<Object> out = new ArrayList<>();
        for (Photo ph : photos)
            out.add(map("id", ph.id, "uid", owner.id, "photo_img", url(ph.key), "money", String.valueOf(price(owner)),
                    "type", ph.type, "status", ph.status, "is_self", ph.self ? 1 : -1,
                    "is_red", u == owner || ph.bought.contains(u.id) ? 1 : 0, "is_fire", u != owner && ph.burnt.contains(u.id) ? 1 : 0));
        return out;
    }

    /** Coins one of o's red-packet photos costs (o's own price, userinfosetkey). */
    static int price(User o) {
        return o.photoMoney;
    }

    Photo photo(String id) {
        for (List<Photo> a : albums.values())
            for (Photo ph : a)
                if (ph.id.equals(id)) return ph;
        throw new Fail(0, "照片不存在");
    }

    Photo mine(User u, String id) {
        Photo ph = photo(id);
        if (ph.owner != u) throw new Fail(0, "照片不存在");
        return ph;
    }

    static int status(Object v) {
        int st = num(String.valueOf(v).replaceFirst("\\.0$", ""));
        if (st < 1 || st > 3) throw new Fail(0, "状态错误");
        return st;
    }

    List<Map<?, ?>> entries(String json) {
        List<Map<?, ?>> out = new ArrayList<>();
        try {
            for (Object o : s.gson.fromJson(need(json, "参数错误"), List.class)) out.add((Map<?, ?>) o);
        } catch (RuntimeException e) {
            throw new Fail(0, "参数错误");
        }
        return out;
    }

    /** An OSS key's address on the store. */
    String url(String key) {
        return s.url() + "/" + key.replaceFirst("^/+", "");
    }
}
