/*
 * Copies the status, result and memo strings out of the Alipay payment result map. A null map, or
 * a missing key, leaves the matching field null.
 */
package com.quarolix.base.bean.pay;

import java.util.Map;

/**
 * Result of an Alipay payment (PayTask.payV2): resultStatus "9000" = paid, "6001" = cancelled.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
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
}
