// The stub server's part for the "Me" tab's own screens (com.quarolix.user): payment safety (pay password,
// real name), ... Each user's state here is kept in memory, keyed by user id.
package stubs.server;

import java.util.HashMap;
import java.util.Map;

import static stubs.server.StubServer.map;
import static stubs.server.StubServer.need;

final class Me implements StubServer.Area {
    private final StubServer s;

    /** What one user set up on these screens. */
    static final class Mine {
        /** Real name and ID-card number (null: not verified), and the day they were given. */
        String realName, idCard, realDate;
    }

    private final Map<String, Mine> mine = new HashMap<>();

    Me(StubServer s) {
        this.s = s;
    }

    Mine of(User u) {
        return mine.computeIfAbsent(u.id, k -> new Mine());
    }

    @Override
    public Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/v1/center/authpaydna": {  // PaySafety: real name, pay password, a bank card
                User u = s.auth(token);
                Mine m = of(u);
                return s.ok(map("is_real_auth", m.realName == null ? 0 : 1, "is_pay_status", u.payPassword == null ? 0 : 1,
                        "is_bank", 0));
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
            default:
                return null;
        }
    }
}
