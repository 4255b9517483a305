// Stand-in for the Huawei HMS agent (not served here): there are no HMS services, so connect and
// getToken report failure (-1) on the main thread and no push token is ever issued.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static void connect(Activity activity, ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onConnect(-1));
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(() -> handler.onResult(-1));
        }
    }
}
