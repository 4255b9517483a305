// Stand-in for the Megvii MegLive SDK (not served here): tips shown during liveness detection.
package com.megvii.meglive_sdk.tip;

public class TipMessages {
    public static String getTip(int step) {
        return step == 2 ? "请保持不动" : "请正对屏幕";
    }
}
