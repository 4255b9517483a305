// Stand-in for the Megvii ID-card OCR SDK (not served here): verification needs Megvii's service
// and the device camera, so init reports failure 4200 "MOBILE_PHONE_NOT_SUPPORT" and detection
// reports failure 6000 "DEVICE_NOT_SUPPORT", on the main thread. Nothing is ever verified.
package com.megvii.faceidiol.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IDCardManager {
    private static final IDCardManager INSTANCE = new IDCardManager();
    private IDCardDetectListener listener;

    public static IDCardManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String sign, String signVersion, UserDetectConfig config, InitCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.initFailed(4200, "MOBILE_PHONE_NOT_SUPPORT"));
    }

    public void setIdCardDetectListener(IDCardDetectListener listener) {
        this.listener = listener;
    }

    public void startDetect(Context context, String bizToken, String language) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onIdCardDetectFinish(new IDCardResult(6000, "DEVICE_NOT_SUPPORT"));
        });
    }

    public interface InitCallBack {
        void initSuccess(String bizToken);

        void initFailed(int resultCode, String resultMessage);
    }
}
