// Stand-in for the Huawei HMS agent (not served here).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
