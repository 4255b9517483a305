// Stand-in for the Tencent IM SDK (not served here): told when the IM server ends this login.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
