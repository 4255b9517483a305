// Stand-in for Tencent TUIKit (not served here): shows a pop-up window at a point.
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopWindowUtil {
    public static PopupWindow popupWindow(View content, View parent, int x, int y) {
        PopupWindow w = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        w.setBackgroundDrawable(new ColorDrawable());
        w.setOutsideTouchable(true);
        w.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        return w;
    }
}
