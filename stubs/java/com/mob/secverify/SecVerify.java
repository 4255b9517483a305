// Stand-in for MobTech SecVerify (not served here): one-tap carrier login needs the carrier's
// network, so preVerify and verify always report failure (code -1, "一键登录不可用") on the main
// thread; nobody is ever signed in.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;

public class SecVerify {
    public static void setTimeOut(int millis) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setUiSettings(UiSettings settings) {
    }

    public static void finishOAuthPage() {
    }

    public static void preVerify(ResultCallback<Void> callback) {
        ResultCallback.Callback<Void> c = new ResultCallback.Callback<>();
        callback.initCallback(c);
        fail(c);
    }

    public static void verify(VerifyResultCallback callback) {
        VerifyResultCallback.VerifyCallCallback c = new VerifyResultCallback.VerifyCallCallback();
        callback.initCallback(c);
        fail(c);
    }

    private static void fail(ResultCallback.Callback<?> c) {
        new Handler(Looper.getMainLooper()).post(() -> c.fail(new VerifyException(-1, "一键登录不可用")));
    }
}
