// Stand-in for Tencent TUIKit (not served here): toasts.
package com.tencent.qcloud.tim.uikit.utils;

import com.blankj.utilcode.util.ToastUtils;

public class ToastUtil {
    public static void toastLongMessage(String message) {
        ToastUtils.showLong(message);
    }

    public static void toastShortMessage(String message) {
        ToastUtils.showShort(message);
    }
}
