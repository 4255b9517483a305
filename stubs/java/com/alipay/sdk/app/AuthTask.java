// Stand-in for the Alipay SDK (not served here): sign-in. authV2 never signs in: it answers the
// "user cancelled" result (resultStatus 6001, no result_code) in the SDK's result-map format.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        return PayTask.cancelled();
    }
}
