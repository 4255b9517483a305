/*
 * Parses the map returned by the Alipay auth call into three status fields, plus three values
 * taken from the result string. The constructor does all the work, and the getters only return
 * what it stored. A null map leaves every field null. Keys other than the three known ones are
 * ignored.
 */
package com.quarolix.base.bean.pay;

import java.util.Map;

/**
 * Result of an Alipay sign-in (AuthTask.authV2): resultStatus "9000" with resultCode "200" =
 * granted; result is "k=v&k=v" holding result_code, auth_code and alipay_open_id.
 */
public class AuthResult {
    private final String resultStatus;
    private final String result;
    private final String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
        if (result == null) return;
        // For example, "result_code=200&auth_code=abc" gives resultCode "200" and authCode "abc".
        // A piece without '=' is skipped, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            // Only the first '=' splits the pair, so a value that itself contains '=' stays whole.
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1);
            // removeBrackets strips the quotes some SDK versions put around values
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            switch (key) {
                case "result_code": resultCode = value; break;
                case "auth_code": authCode = value; break;
                case "alipay_open_id": alipayOpenId = value; break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
