// Stand-in for the Megvii MegLive face-liveness SDK (not served here): liveness needs Megvii's
// service and the device camera, so preDetect and startDetect report failure 4200
// "MOBILE_PHONE_NOT_SUPPORT" on the main thread. Nothing is ever verified.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {
    private static final MegLiveManager INSTANCE = new MegLiveManager();

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void setManifestPack(Context context, String packageName) {
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        callback.onPreStart();
        new Handler(Looper.getMainLooper()).post(() -> callback.onPreFinish(bizToken, 4200, "MOBILE_PHONE_NOT_SUPPORT"));
    }

    public void startDetect(DetectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onDetectFinish(null, 4200, "MOBILE_PHONE_NOT_SUPPORT", null));
    }
}
