package stubs.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

/** One account of the stub server, kept in memory. */
public final class User {
    final String id;
    String tel, nickname, header, birth, work, address, aboutPurpose, aboutObject, annualIncome, userInfo, qq, wechat;
    String unionid, alUnionid, inviter, token, sig, orderNo;
    int sex, height, weight, isHidden = 1;
    /** Profile completed by /v1/member/userinformation. */
    boolean registered;
    /** Registration paid: no request sets it (tests may). */
    public volatile boolean paid;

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
    private String age() {
        try {
            String[] d = birth.split("\\D+");
            LocalDate b = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return String.valueOf(Period.between(b, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
