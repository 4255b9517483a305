// Stand-in for MobTech SecVerify (not served here): the caller registers its handlers on the
// Callback given to initCallback.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public abstract class ResultCallback<R> {
    public abstract void initCallback(Callback<R> callback);

    public static class Callback<R> {
        CompleteCallback<R> complete;
        ErrorCallback error;

        public void onComplete(CompleteCallback<R> complete) {
            this.complete = complete;
        }

        public void onFailure(ErrorCallback error) {
            this.error = error;
        }

        void fail(VerifyException e) {
            if (error != null) error.handle(e);
        }
    }

    public abstract static class CompleteCallback<R> {
        public abstract void handle(R data);
    }

    public abstract static class ErrorCallback {
        public abstract void handle(VerifyException e);
    }
}
