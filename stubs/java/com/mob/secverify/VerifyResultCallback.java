// Stand-in for MobTech SecVerify (not served here).
package com.mob.secverify;

public abstract class VerifyResultCallback extends ResultCallback<Void> {
    @Override
    public final void initCallback(Callback<Void> callback) {
        initCallback((VerifyCallCallback) callback);
    }

    public abstract void initCallback(VerifyCallCallback callback);

    public static class VerifyCallCallback extends Callback<Void> {
    }
}
