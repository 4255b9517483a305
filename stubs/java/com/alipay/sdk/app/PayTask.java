// Stand-in for the Alipay SDK (not served here): billing. Nothing is paid: payV2 answers the
// "user cancelled" result (resultStatus 6001) in the SDK's result-map format.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return cancelled();
    }

    static Map<String, String> cancelled() {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", "6001");
        m.put("result", "");
        m.put("memo", "用户中途取消");
        return m;
    }
}
