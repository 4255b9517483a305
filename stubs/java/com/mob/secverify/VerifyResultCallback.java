// Stand-in for MobTech SecVerify (not served here).
package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;

public abstract class VerifyResultCallback extends ResultCallback<VerifyResult> {
    @Override
    public final void initCallback(Callback<VerifyResult> callback) {
        initCallback((VerifyCallCallback) callback);
    }

    public abstract void initCallback(VerifyCallCallback callback);

    public static class VerifyCallCallback extends Callback<VerifyResult> {
    }
}
